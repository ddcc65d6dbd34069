// Plain stand-in for Cling 1.x (not the real UPnP stack): only what the app calls.
package org.teleal.cling.android;

import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.registry.Registry;

/**
 * What the binder of AndroidUpnpServiceImpl offers.
 */
public interface AndroidUpnpService {
	Registry getRegistry();

	ControlPoint getControlPoint();
}
