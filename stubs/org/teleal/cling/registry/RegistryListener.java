// Plain stand-in for Cling 1.x (not the real UPnP stack): only what the app calls.
package org.teleal.cling.registry;

import org.teleal.cling.model.meta.LocalDevice;

/**
 * Told when a device joins the registry (and by ControlPoint.search()).
 */
public interface RegistryListener {
	/**
	 * Only callback here; Cling's interface also has remote-device and removal callbacks.
	 */
	void localDeviceAdded(Registry registry, LocalDevice device);
}
