// Plain stand-in for Cling 1.x (not the real UPnP stack): only what the app calls.
package org.teleal.cling.registry;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.model.meta.LocalDevice;

/**
 * Keeps the devices added and tells its listeners about them.
 */
public class Registry {
	private final List<LocalDevice> devices = new ArrayList<LocalDevice>();
	private final List<RegistryListener> listeners = new ArrayList<RegistryListener>();

	public synchronized void addDevice(LocalDevice device) {
		devices.add(device);
		for (RegistryListener listener : listeners) {
			// Listeners run on the caller's thread under this lock; Cling hands registry events to
			// its executor instead.
			listener.localDeviceAdded(this, device);
		}
	}

	public synchronized void addListener(RegistryListener listener) {
		listeners.add(listener);
	}

	public synchronized void removeListener(RegistryListener listener) {
		listeners.remove(listener);
	}

	public synchronized List<LocalDevice> getLocalDevices() {
		return new ArrayList<LocalDevice>(devices);
	}

	public synchronized List<RegistryListener> getListeners() {
		return new ArrayList<RegistryListener>(listeners);
	}
}
