// Plain stand-in for Cling 1.x (not the real UPnP stack): only what the app calls.
package org.teleal.cling.android;

import android.net.wifi.WifiManager;

/**
 * The stack's settings; the stand-in only keeps the Wi-Fi manager it was made with.
 */
public class AndroidUpnpServiceConfiguration {
	protected final WifiManager wifiManager;

	public AndroidUpnpServiceConfiguration(WifiManager wifiManager) {
		this.wifiManager = wifiManager;
	}
}
