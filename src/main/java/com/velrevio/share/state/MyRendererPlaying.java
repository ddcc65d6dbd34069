package com.velrevio.share.state;

/**
 * 渲染器状态: playing. Named by MyRendererStateMachine's @States; nothing runs it.
 */
public class MyRendererPlaying {
}
