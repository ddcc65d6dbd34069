// Plain stand-in for Cling 1.x (not the real UPnP stack): only what the app calls.
package org.teleal.cling.model.meta;

import org.teleal.cling.model.types.DeviceType;

/**
 * A device this phone offers itself.
 */
public class LocalDevice extends Device {
	public LocalDevice(DeviceIdentity identity, DeviceType type, DeviceDetails details) {
		// No validation here; Cling's LocalDevice constructor can throw ValidationException.
		super(identity, type, details);
	}
}
