/*
 * Plays the phone's side for the app under Robolectric. setUp makes the Wi-Fi report the loopback
 * address as both the phone's address and its gateway, registers the media store stub, wires the
 * app's UPnP service binding to a binder built here, and lets the shadow player take song lengths
 * from WAV headers. After that, start builds an activity and records its controller. next idles
 * the main looper until the app fires an activity intent and then builds that activity. tearDown
 * destroys every recorded controller. Work that background threads post to the UI thread runs only
 * while idle or next drains the paused main looper.
 */
package com.velrevio.share.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWifiInfo;

import com.velrevio.share.service.MusicUpnpService;
import com.velrevio.share.stub.MediaStoreProvider;

/**
 * Plays the host's part for the app under Robolectric: the phone's Wi-Fi (its address and the
 * gateway are this machine), the media store and the player, and Android's start of each
 * activity that the app asks for. The start and the tests join the app through it.
 */
public final class Host {
	/** The BSSID of the home Wi-Fi that the phone reports. */
	public static final String BSSID = "02:00:00:00:00:01";

	/**
	 * Newest first, because start inserts at index 0. tearDown walks the list in that order and
	 * then clears it, so a later test starts with none.
	 */
	private static final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

	private Host() {
	}

	/**
	 * Run this before start and next, so that the first activity already finds the Wi-Fi, DHCP,
	 * media store and service binding set here.
	 */
	public static void setUp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		InetAddress here = InetAddress.getLoopbackAddress();
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		ShadowWifiInfo wifiInfo = shadowOf(info);
		wifiInfo.setInetAddress(here);
		wifiInfo.setBSSID(BSSID);
		shadowOf(wifi).setConnectionInfo(info);
		DhcpInfo dhcp = new DhcpInfo();
		byte[] b = here.getAddress();
		dhcp.gateway = (b[0] & 0xff) | (b[1] & 0xff) << 8 | (b[2] & 0xff) << 16 | (b[3] & 0xff) << 24;
		// The phone's own address gets the same value, so the phone and its gateway are one
		// machine.
		dhcp.ipAddress = dhcp.gateway;
		shadowOf(wifi).setDhcpInfo(dhcp);
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		// Android binds the app's UPnP service: the binder that the service itself returns.
		Intent upnp = new Intent(app, MusicUpnpService.class);
		// create() runs the service's onCreate before onBind is asked for the binder that later
		// bindService calls will receive.
		IBinder binder = Robolectric.buildService(MusicUpnpService.class, upnp).create().get().onBind(upnp);
		// From here on, a bindService with an intent equal to upnp connects with this binder
		// instead of starting a service.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(upnp, upnp.getComponent(), binder);
		// The shadow player keys each source by a DataSource object. Its dataSource field holds
		// the path or URL string that mediaInfo parses.
		ShadowMediaPlayer.setMediaInfoProvider(source -> mediaInfo(org.robolectric.util.ReflectionHelpers.getField(source, "dataSource")));
	}

	/**
	 * The song's length in ms from its WAV header, wherever it is: a file, or an http URL (the
	 * box's MediaItems, the phone's MediaServer) whose first 64 KiB are read. A song that cannot
	 * be had gets none (null), so the player fails to load it as a phone's does. Formats that this
	 * stand-in cannot read (not WAV) play for a default three minutes.
	 */
	static ShadowMediaPlayer.MediaInfo mediaInfo(String source) {
		File file = new File(source.startsWith("file://") ? source.substring(7) : source);
		boolean fetched = source.startsWith("http://");
		try {
			if (fetched) {
				file = File.createTempFile("song", ".wav");
				URLConnection connection = new URL(source).openConnection();
				connection.setConnectTimeout(3000);
				connection.setReadTimeout(3000);
				try (InputStream in = connection.getInputStream()) {
					// wavDuration needs only the fmt and data chunk headers, not the samples, so
					// 64 KiB is enough when those headers come early. A shorter body is written as
					// it is.
					Files.write(file.toPath(), in.readNBytes(65536));
				}
			} else if (!file.isFile()) {
				// A missing local file gives null rather than the default length.
				return null;
			}
			long ms = MediaStoreProvider.wavDuration(file);
			// wavDuration returns 0 for anything it cannot parse, and that becomes 180000 ms. For
			// example, 1764000 data bytes at 176400 bytes/s gives 10000 ms.
			return new ShadowMediaPlayer.MediaInfo(ms > 0 ? (int) ms : 180000, 0);
		} catch (IOException e) {
			// wavDuration catches its own IOException, so this catches only a failed fetch or a
			// failed temp file.
			return null;
		} finally {
			if (fetched) {
				// The temp copy is deleted even when the fetch fails. A local song is never
				// deleted, since fetched is false for it.
				file.delete();
			}
		}
	}

	/** Runs the UI thread's queue until the app starts an activity, then builds that one. */
	public static Activity next(long timeoutMs) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		long end = System.currentTimeMillis() + timeoutMs;
		Intent intent;
		// getNextStartedActivity removes the intent it returns, so each started activity is handed
		// out once.
		while ((intent = shadowOf(app).getNextStartedActivity()) == null) {
			if (System.currentTimeMillis() > end) {
				// A timeout returns null instead of throwing, so callers must check the result.
				return null;
			}
			idle(100);
		}
		// Only explicit intents are handled, since the component's class is loaded by name. A
		// class that is not an Activity fails asSubclass with ClassCastException.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// The intent is passed on, so the new activity's getIntent sees the extras the app sent.
		return start(Robolectric.buildActivity(type, intent));
	}

	/** Creates, starts and resumes an activity, and keeps it for tearDown. */
	public static <T extends Activity> T start(ActivityController<T> controller) {
		started.add(0, controller);
		// setup runs create, start, postCreate, resume and visible. The returned activity has
		// therefore laid out its views and can be drawn by saveScreen.
		return controller.setup().get();
	}

	/** Destroys the activities that were started, newest first, as Android would on leaving. */
	public static void tearDown() {
		for (ActivityController<?> controller : started) {
			controller.pause().stop().destroy();
		}
		started.clear();
	}

	/** Lets the UI thread run what background threads posted to it, for about ms. */
	public static void idle(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		// At least one pass runs even when ms is 0. idle(4000) makes roughly 200 passes of 20 ms
		// each.
		do {
			shadowOf(Looper.getMainLooper()).idle();
			// The sleep gives background threads wall-clock time in which to post. The paused main
			// looper runs their work only when it is idled here.
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
		// A last drain after the deadline runs whatever arrived during the final sleep.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Saves what the activity shows as a PNG. */
	public static File saveScreen(Activity activity, String name) throws Exception {
		View v = activity.getWindow().getDecorView();
		// The decor view must already be laid out. A width or height of 0 makes createBitmap throw
		// IllegalArgumentException.
		Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(bitmap));
		// The PNG goes into target relative to the working directory. That folder is not created
		// here, so it must already exist.
		File file = new File("target", name + ".png");
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
