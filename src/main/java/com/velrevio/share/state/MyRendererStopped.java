package com.velrevio.share.state;

/**
 * 渲染器状态: media set, not playing. Named by MyRendererStateMachine's @States; nothing runs it.
 */
public class MyRendererStopped {
}
