/*
 * Collects the devices that the Cling registry announces into an insertion-ordered map keyed by
 * device. The registry calls in from its own threads, so each change is posted to the UI thread,
 * where the map is read.
 */
package com.velrevio.share.listener;

import com.velrevio.share.activity.DlnaActivity;
import com.velrevio.share.base.DeviceItem;

import java.util.LinkedHashMap;
import java.util.Map;

import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.registry.Registry;
import org.teleal.cling.registry.RegistryListener;

/**
 * 设备列表监听: keeps a DeviceItem for each device the registry reports, on the UI thread. A
 * device reported twice (added, then found by a search) is kept once.
 */
public class DeviceListRegistryListener implements RegistryListener {
	private final DlnaActivity activity;
	/**
	 * LinkedHashMap keeps devices in arrival order; a put for a device already present replaces
	 * its item but keeps its place.
	 */
	private final Map<Device, DeviceItem> devices = new LinkedHashMap<Device, DeviceItem>();

	public DeviceListRegistryListener(DlnaActivity activity) {
		this.activity = activity;
	}

	public void localDeviceAdded(Registry registry, final LocalDevice device) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				devices.put(device, new DeviceItem(device, null));
			}
		});
	}
}
