/*
 * Names the three state classes, no media present, stopped and playing, over which the cling AV
 * transport state machine runs.
 */
package com.velrevio.share.state;

import org.teleal.cling.support.avtransport.impl.AVTransportStateMachine;
import org.teleal.common.statemachine.States;

/**
 * @function: 接受进入状态的动作指令
 **/
@States({
  MyRendererNoMediaPresent.class,
  MyRendererStopped.class,
  MyRendererPlaying.class
})
public interface MyRendererStateMachine extends AVTransportStateMachine{

}
