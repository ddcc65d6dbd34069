// Plain stand-in for Cling 1.x (not the real UPnP stack): only what the app calls.
package org.teleal.cling.support.avtransport.impl;

/**
 * The transport state machine type; its states are named by a @States annotation.
 */
public interface AVTransportStateMachine {
}
