// Plain stand-in for Cling 1.x (not the real UPnP stack): only what the app calls.
package org.teleal.cling.model.meta;

import org.teleal.cling.model.types.DeviceType;

/**
 * A UPnP device: who it is, its kind and its details.
 */
public abstract class Device {
	private final DeviceIdentity identity;
	private final DeviceType type;
	private final DeviceDetails details;

	protected Device(DeviceIdentity identity, DeviceType type, DeviceDetails details) {
		this.identity = identity;
		this.type = type;
		this.details = details;
	}

	public DeviceDetails getDetails() {
		return details;
	}
}
