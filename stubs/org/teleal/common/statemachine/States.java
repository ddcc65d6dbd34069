// Plain stand-in for Cling 1.x (not the real UPnP stack): only what the app calls.
package org.teleal.common.statemachine;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the state classes of a state machine interface.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface States {
	Class<?>[] value();
}
