// Plain stand-in for Cling 1.x (not the real UPnP stack): only what the app calls.
package org.teleal.cling.model.types;

/**
 * A device type of the UPnP forum's namespace, e.g. MediaServer.
 */
public class UDADeviceType extends DeviceType {
	public UDADeviceType(String type, int version) {
		super("schemas-upnp-org", type, version);
	}
}
