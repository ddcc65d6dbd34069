/*
 * Runs the Cling UPnP stack as an Android service, using the default Android configuration built
 * from the given WifiManager.
 */
package com.velrevio.share.service;

import android.net.wifi.WifiManager;

import org.teleal.cling.android.AndroidUpnpServiceConfiguration;
import org.teleal.cling.android.AndroidUpnpServiceImpl;

/**
 * DLNA UPnp 协议栈服务
 */
public class MusicUpnpService extends AndroidUpnpServiceImpl {

	@Override
	protected AndroidUpnpServiceConfiguration createConfiguration(
			WifiManager wifiManager) {
		return new AndroidUpnpServiceConfiguration(wifiManager) {
		};
	}

}
