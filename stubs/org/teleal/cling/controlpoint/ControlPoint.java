// Plain stand-in for Cling 1.x (not the real UPnP stack): only what the app calls.
package org.teleal.cling.controlpoint;

import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.registry.Registry;
import org.teleal.cling.registry.RegistryListener;

/**
 * Searches for devices: the stand-in has no network discovery, so a search reports the
 * registry's devices to its listeners.
 */
public class ControlPoint {
	private final Registry registry;

	public ControlPoint(Registry registry) {
		this.registry = registry;
	}

	public void search() {
		for (LocalDevice device : registry.getLocalDevices()) {
			for (RegistryListener listener : registry.getListeners()) {
				// Runs listeners on the caller's thread; Cling's search only sends a multicast
				// query and returns.
				listener.localDeviceAdded(registry, device);
			}
		}
	}
}
