package com.velrevio.share.state;

/**
 * 渲染器状态: no media is set. Named by MyRendererStateMachine's @States; nothing runs it.
 */
public class MyRendererNoMediaPresent {
}
