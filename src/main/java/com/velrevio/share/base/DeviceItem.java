/*
 * Pairs a Cling Device with a Bitmap icon for one list row; the icon may be null, and nothing here
 * loads or checks it.
 */
package com.velrevio.share.base;

import org.teleal.cling.model.meta.Device;

import android.graphics.Bitmap;

/**
 * One UPnP device of the device list, with its icon when it has one.
 */
public class DeviceItem {
	private Device device;
	private Bitmap icon;

	public DeviceItem(Device device, Bitmap icon) {
		this.device = device;
		this.icon = icon;
	}

	public Device getDevice() {
		return device;
	}

	public Bitmap getIcon() {
		return icon;
	}
}
