// Plain stand-in for Cling 1.x (not the real UPnP stack): only what the app calls.
package org.teleal.cling.android;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.IBinder;

import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.registry.Registry;

/**
 * The UPnP service: one registry and a control point over it, handed out by its binder.
 */
public class AndroidUpnpServiceImpl extends Service {
	protected AndroidUpnpServiceConfiguration configuration;
	protected Registry registry;
	protected ControlPoint controlPoint;
	private final IBinder binder = new Binder();

	@Override
	public void onCreate() {
		super.onCreate();
		configuration = createConfiguration((WifiManager) getSystemService(Context.WIFI_SERVICE));
		// Unlike Cling, no UPnP network stack starts here, so the registry only ever holds devices
		// added in this process.
		registry = new Registry();
		controlPoint = new ControlPoint(registry);
	}

	protected AndroidUpnpServiceConfiguration createConfiguration(WifiManager wifiManager) {
		return new AndroidUpnpServiceConfiguration(wifiManager);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	protected class Binder extends android.os.Binder implements AndroidUpnpService {
		public Registry getRegistry() {
			return registry;
		}

		public ControlPoint getControlPoint() {
			return controlPoint;
		}
	}
}
