/*
 * Launches MainActivity as a splash and follows it to the next activity. On a first run that is
 * the WhatsNew guide; once the isShowCategories preference is true it is the categories.
 * categories() sets that preference and is the way the other test classes reach DlnaActivity. The
 * remaining tests cover the help button, the options menu and leaving with back.
 */
package com.velrevio.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.KeyEvent;

import com.velrevio.share.activity.DlnaActivity;
import com.velrevio.share.activity.MainActivity;
import com.velrevio.share.activity.R;
import com.velrevio.share.activity.whatnews.WhatsNewActivity;
import com.velrevio.share.start.Host;
import com.velrevio.share.tools.SavePreferencesData;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.fakes.RoboMenuItem;

/** The launch: splash, guide on a first run, the categories, and leaving them. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Before
	public void setUp() throws Exception {
		Host.setUp();
	}

	@After
	public void tearDown() {
		Host.tearDown();
	}

	private static Activity launch() throws Exception {
		// Host.next waits up to 10 s for the activity the splash starts, and by then the splash
		// must be finishing.
		Activity splash = Host.start(Robolectric.buildActivity(MainActivity.class));
		assertNotNull(splash.findViewById(android.R.id.content));
		Activity next = Host.next(10000);
		assertTrue(splash.isFinishing());
		return next;
	}

	static DlnaActivity categories() throws Exception {
		// With the flag true the guide is skipped, so launch returns DlnaActivity.
		new SavePreferencesData(RuntimeEnvironment.getApplication()).putBooleanData("isShowCategories", true);
		return (DlnaActivity) launch();
	}

	@Test
	public void firstLaunchShowsTheGuideWhoseStartOpensTheCategories() throws Exception {
		Activity guide = launch();
		assertTrue(guide instanceof WhatsNewActivity);
		guide.findViewById(R.id.start).performClick();
		// Start stores the flag, so a later launch goes straight to the categories.
		assertTrue(new SavePreferencesData(guide).getBooleanData("isShowCategories"));
		Activity dlna = Host.next(1000);
		assertTrue(dlna instanceof DlnaActivity);
		assertNotNull(dlna.findViewById(R.id.music));
	}

	@Test
	public void laterLaunchGoesStraightToTheCategoriesAndHelpOpensTheGuide() throws Exception {
		DlnaActivity dlna = categories();
		assertNotNull(dlna.findViewById(R.id.folder));
		dlna.findViewById(R.id.help).performClick();
		assertTrue(Host.next(1000) instanceof WhatsNewActivity);
	}

	@Test
	public void optionsMenuShowsAboutAndExits() throws Exception {
		DlnaActivity dlna = categories();
		// Item id 0 opens the about dialog titled iPlayShare; id 1 finishes the activity.
		dlna.onOptionsItemSelected(new RoboMenuItem(0));
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(about.isShowing());
		assertEquals("iPlayShare", shadowOf(about).getTitle().toString());
		assertFalse(dlna.isFinishing());
		dlna.onOptionsItemSelected(new RoboMenuItem(1));
		assertTrue(dlna.isFinishing());
	}

	@Test
	public void backTwiceWithinTwoSecondsLeaves() throws Exception {
		DlnaActivity dlna = categories();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		dlna.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(dlna.getString(R.string.press_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(dlna.isFinishing());
		// 2100 ms passes the two-second window, so the next back counts as a first press again;
		// only the third, inside the window, leaves.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		dlna.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(dlna.isFinishing());
		dlna.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(dlna.isFinishing());
	}
}
