/*
 * Runs the app's launch under Robolectric from the splash to its categories and saves a PNG of
 * each screen. Host stands in for the phone, so Host.setUp must run before the first activity is
 * built. Each later screen is built from the intent that the screen before it started.
 */
package com.velrevio.share.start;

import android.app.Activity;

import com.velrevio.share.activity.DlnaActivity;
import com.velrevio.share.activity.MainActivity;
import com.velrevio.share.activity.R;
import com.velrevio.share.activity.whatnews.WhatsNewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as the phone would: the splash, then the guide on a first launch (its start
 * button is tapped as a person would), then the categories, saved as target/dlna.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		Host.setUp();
		Activity splash = Host.start(Robolectric.buildActivity(MainActivity.class));
		Host.saveScreen(splash, "splash");
		// Host.next returns null if no activity starts within 10 s. A null is not the guide, so it
		// reaches the check below and fails there.
		Activity next = Host.next(10000);
		if (next instanceof WhatsNewActivity) {
			Host.saveScreen(next, "guide");
			// The click only queues the start of the next activity. Host.next then picks up that
			// intent and builds the activity.
			next.findViewById(R.id.start).performClick();
			next = Host.next(10000);
		}
		if (!(next instanceof DlnaActivity)) {
			throw new IllegalStateException("the app did not reach its categories: " + next);
		}
		Host.idle(4000); // discovery waits 3 s for the box, then the FTP login
		com.lanrefen.airmboiutils.base.ServerInfo box = com.lanrefen.airmboiutils.utils.Util.info;
		System.out.println(box.getIp() == null ? "no box found" : "box found at " + box.getIp() + ", version \"" + box.getVersion() + "\"");
		System.out.println("saved " + Host.saveScreen(next, "dlna").getAbsolutePath());
	}
}
