package com.velrevio.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrefen.airmboiutils.base.DlnaItem;
import com.lanrefen.airmboiutils.base.ServerInfo;
import com.lanrefen.airmboiutils.utils.Util;
import com.velrevio.share.activity.DlnaActivity;
import com.velrevio.share.activity.R;
import com.velrevio.share.box.MediaBox;
import com.velrevio.share.start.Host;
import com.velrevio.share.tools.FTPUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Finding the box from the app's start, its FTP login, and its video list, for each kind of box and none. */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		Util.info = new ServerInfo(null, null); // as the app starts: no box found yet
	}

	@After
	public void tearDown() throws Exception {
		Host.tearDown();
		MediaBox.stop();
	}

	/**
	 * Checks done, then calls Host.idle(100) and checks again, until done holds or ms of
	 * wall-clock time has passed. The last reading is returned, so a condition that turns true on
	 * the final idle still counts.
	 */
	static boolean until(BooleanSupplier done, long ms) throws Exception {
		for (long end = System.currentTimeMillis() + ms; !done.getAsBoolean() && System.currentTimeMillis() < end;) {
			Host.idle(100);
		}
		return done.getAsBoolean();
	}

	/**
	 * True only when FTPUtil has an instance whose client exists and is connected; the null checks
	 * make it answer false rather than throw before login.
	 */
	static boolean loggedIn() {
		FTPUtil ftp = FTPUtil.getInstance();
		return ftp != null && ftp.getFtpClient() != null && ftp.getFtpClient().isConnected();
	}

	/** A box of that version with 61 videos, a song and a text; the app launched until it logged in; its videos opened. */
	private ListView videosOf(String version) throws Exception {
		// 61 videos are one more than a page of 60, so a paged box needs two pages; the song and
		// the text check that only videos reach the video list.
		File media = dir.newFolder("media");
		for (int i = 0; i < 61; i++) {
			Files.write(new File(media, String.format("clip%02d.mp4", i)).toPath(), new byte[16]);
		}
		Files.write(new File(media, "song.mp3").toPath(), new byte[44]);
		Files.write(new File(media, "notes.txt").toPath(), "notes".getBytes());
		MediaBox.start(media, dir.newFolder("ftp"), version);
		DlnaActivity dlna = LaunchTest.categories();
		// Discovery must finish before Util.info holds the box's address and version.
		assertTrue(until(DiscoveryTest::loggedIn, 10000));
		assertEquals("127.0.0.1", Util.info.getIp());
		assertEquals(version, Util.info.getVersion());
		dlna.findViewById(R.id.video).performClick();
		ListView list = (ListView) dlna.findViewById(R.id.contents_listview);
		DlnaItem first = (DlnaItem) list.getAdapter().getItem(0);
		assertEquals("clip00.mp4", first.getFileName());
		// The item must point at the box's own HTTP link on port 8200, under MediaItems, with the
		// .mp4 extension kept.
		assertTrue(first.getResUrl().matches("http://127\\.0\\.0\\.1:8200/MediaItems/\\w+\\.mp4"));
		return list;
	}

	@Test
	public void aNewBoxIsFoundAndItsVideosComeAPageAtATime() throws Exception {
		ListView list = videosOf("2.0");
		assertEquals(60, list.getAdapter().getCount()); // page 0 of two
		assertEquals(View.GONE, ((DlnaActivity) list.getContext()).findViewById(R.id.sync).getVisibility());
	}

	@Test
	public void anOlderBoxIsFoundAndItsVideosComeWhole() throws Exception {
		// An empty version stands for an older box, which sends the list whole and makes the sync
		// button a refresh.
		ListView list = videosOf("");
		assertEquals(61, list.getAdapter().getCount());
		TextView sync = (TextView) ((DlnaActivity) list.getContext()).findViewById(R.id.sync);
		assertEquals(list.getContext().getString(R.string.refresh), sync.getText().toString());
	}

	@Test
	public void withNoBoxNothingIsFoundAndTheVideosAreEmpty() throws Exception {
		DlnaActivity dlna = LaunchTest.categories();
		Host.idle(3500); // discovery waits 3 s for an answer
		assertNull(Util.info.getIp());
		assertFalse(loggedIn());
		dlna.findViewById(R.id.video).performClick();
		// With no box, the list stays empty and no error dialog is shown.
		assertEquals(0, ((ListView) dlna.findViewById(R.id.contents_listview)).getAdapter().getCount());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
