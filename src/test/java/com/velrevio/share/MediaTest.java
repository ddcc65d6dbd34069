/*
 * Starts a local media box over files written to a temporary folder, launches the app to a
 * category, and checks what the lists, grid and photo viewer show and do. The tests cover paging
 * by 60 for a 2.0 box and whole lists for an empty version, taps that view or download, and
 * long-press and grid downloads. They also cover the document size limit, the bitmap cache against
 * a small local HTTP server, and the parsing and MIME rules the lists rest on. Touch helpers send
 * real MotionEvents so the pull view and long-press timing react as they would to a finger.
 * downloading() watches the progress dialog to tell when a download ends.
 */
package com.velrevio.share;

import static com.velrevio.share.DiscoveryTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrefen.airmboiutils.base.DlnaItem;
import com.lanrefen.airmboiutils.base.ServerInfo;
import com.velrevio.share.activity.DlnaActivity;
import com.velrevio.share.activity.ImageShowActivity;
import com.velrevio.share.activity.R;
import com.velrevio.share.box.MediaBox;
import com.velrevio.share.custom.PullToRefreshView;
import com.velrevio.share.custom.dialog.DownloadProgressDialog;
import com.velrevio.share.start.Host;
import com.velrevio.share.tools.BitmapCache;
import com.velrevio.share.tools.Util;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Browsing the box's lists and photos, viewing, opening and downloading them. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();
	private File media;
	private DlnaActivity dlna;

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		// The full class name is needed because Util in this file is the app's tools Util.
		com.lanrefen.airmboiutils.utils.Util.info = new ServerInfo(null, null);
		media = dir.newFolder("media");
	}

	@After
	public void tearDown() throws Exception {
		Host.tearDown();
		MediaBox.stop();
	}

	private void file(String name, long length) throws Exception {
		// setLength gives a file of that length without writing it, so files of 10 MiB and more
		// cost nothing to make.
		try (RandomAccessFile f = new RandomAccessFile(new File(media, name), "rw")) {
			f.setLength(length);
		}
	}

	private void photos(int n) throws Exception {
		for (int i = 0; i < n; i++) {
			// Each photo is a 4x4 PNG named p00, p01 and so on, so names sort in creation order.
			ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", new File(media, String.format("p%02d.png", i)));
		}
	}

	/** The box of that version over the media, the app at its categories once logged in, then that category. */
	private <T extends View> T open(String version, int category, int view) throws Exception {
		// An unnamed new folder serves as the FTP root, because only the media folder matters to
		// these tests.
		MediaBox.start(media, dir.newFolder(), version);
		dlna = LaunchTest.categories();
		assertTrue(until(DiscoveryTest::loggedIn, 10000));
		dlna.findViewById(category).performClick();
		Host.idle(100);
		return dlna.findViewById(view);
	}

	/** Pulls the list past its end as a finger would and waits until the pull is over. */
	private static void pullUp(AdapterView<?> list) throws Exception {
		// The list's parent is the PullToRefreshView that takes the gesture; selecting the last
		// row first puts the list at its end.
		PullToRefreshView pull = (PullToRefreshView) list.getParent();
		list.setSelection(list.getCount() - 1);
		Host.idle(100);
		long t = SystemClock.uptimeMillis();
		// The finger goes from y 600 to 300, an upward pull of 300 pixels, with every event at one
		// timestamp.
		for (int[] e : new int[][] { { 0, 600 }, { 2, 580 }, { 2, 300 }, { 1, 300 } }) { // down, move, move, up
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
		}
		// Child 2 of the pull view is the footer; it goes back to GONE when the load ends,
		// whatever it brought.
		View footer = pull.getChildAt(2);
		assertTrue(until(() -> footer.getVisibility() == View.GONE, 5000));
		Host.idle(100);
	}

	/** Holds a finger on that row past the long press, then lifts it. */
	private static void longPress(AdapterView<?> list, int row) throws Exception {
		View v = list.getChildAt(row);
		float x = v.getLeft() + v.getWidth() / 2f, y = v.getTop() + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Idling past the tap timeout plus the long-press timeout lets the long press fire before
		// the lift; the extra 100 ms is margin.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100));
		// The lift comes at the same point, so it is not taken as a move.
		list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		Host.idle(100);
	}

	private static int icon(View row) {
		// The drawable's resource id shows which type icon the row chose.
		return shadowOf(((ImageView) row.findViewById(R.id.ftpfile_image)).getDrawable()).getCreatedFromResId();
	}

	private static File downloaded(String name) {
		return new File(Util.getSDCardPath() + "/iPlayShare/download/" + name);
	}

	private static boolean downloading() {
		Dialog d = ShadowDialog.getLatestDialog();
		// False once the progress dialog closes, or once another dialog is the latest.
		return d instanceof DownloadProgressDialog && d.isShowing();
	}

	@Test
	public void videosComeByPagesAsFooterPullsAskUntilTheLast() throws Exception {
		// 61 eight-byte videos: page one holds 60 and page two the last one.
		for (int i = 0; i < 61; i++) {
			file(String.format("v%02d.mp4", i), 8);
		}
		AdapterView<?> list = open("2.0", R.id.video, R.id.contents_listview);
		assertEquals(R.drawable.video_icon, icon(list.getChildAt(0)));
		pullUp(list);
		assertEquals(61, list.getCount());
		pullUp(list); // past the last page: nothing twice
		assertEquals(61, list.getCount());
		// The 61st item, appended at index 60, is v60.mp4, so the second page came in order.
		assertEquals("v60.mp4", ((DlnaItem) list.getItemAtPosition(60)).getFileName());
	}

	@Test
	public void anOlderBoxsListsComeWholeAndSyncReloadsThem() throws Exception {
		file("a.txt", 1);
		photos(2);
		AdapterView<?> list = open("", R.id.image, R.id.contents_listview); // photos as a list
		// Tapping row 1 opens the gallery on all photos, with that one selected.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Gallery gallery = Host.next(1000).findViewById(R.id.gallery);
		assertEquals(2, gallery.getCount());
		assertEquals(1, gallery.getSelectedItemPosition());
		dlna.findViewById(R.id.back_up).performClick();
		// The same list view now holds the text category, which has only a.txt.
		dlna.findViewById(R.id.text).performClick();
		TextView sync = dlna.sync;
		assertEquals(dlna.getString(R.string.refresh), sync.getText().toString());
		file("b.txt", 1);
		pullUp(list); // a whole list has no next page
		assertEquals(1, list.getCount());
		// Refresh reloads the whole list from the box, which now has two files.
		sync.performClick();
		assertTrue(until(() -> list.getCount() == 2, 5000));
		// With the box stopped, a refresh fails with a toast and keeps the old rows.
		MediaBox.stop();
		sync.performClick();
		assertTrue(until(() -> "Refresh failed".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertEquals(2, list.getCount());
	}

	@Test
	public void photosComeAsAGridOfThumbnailsAndTheViewerLoadsTheNextPageAtTheLastOfSixty() throws Exception {
		photos(61);
		AdapterView<?> grid = open("2.0", R.id.image, R.id.image_grid);
		// With 61 photos the grid shows the first page of 60.
		assertEquals(60, grid.getCount());
		ImageView thumb = grid.getChildAt(0).findViewById(R.id.imageitem);
		assertTrue(until(() -> thumb.getDrawable() instanceof BitmapDrawable, 5000));
		// The 4-pixel photo comes back as a thumbnail 80 pixels wide.
		assertEquals(80, ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth());
		grid.setSelection(59);
		Host.idle(100);
		// Row 59 is the last of the first page; only drawn rows are children, so the child index
		// subtracts the first visible position.
		grid.performItemClick(grid.getChildAt(59 - grid.getFirstVisiblePosition()), 59, 59);
		Gallery gallery = Host.next(1000).findViewById(R.id.gallery);
		assertEquals(59, gallery.getSelectedItemPosition());
		assertTrue(until(() -> gallery.getCount() == 61, 5000)); // the last of a full page shown
		// The grid loads its own second page on a pull and reaches 61.
		pullUp(grid);
		assertEquals(61, grid.getCount());
	}

	@Test
	public void aDocumentTapDownloadsAndOpensItUpToTenMiB() throws Exception {
		// 10 << 20 is 10,485,760 bytes, exactly 10 MiB, which is accepted; b.txt is one byte over.
		file("a.txt", 10 << 20);
		file("b.txt", (10 << 20) + 1);
		file("c.txt", 22);
		AdapterView<?> list = open("2.0", R.id.text, R.id.contents_listview);
		assertEquals(R.drawable.text_icon, icon(list.getChildAt(0)));
		list.performItemClick(list.getChildAt(0), 0, 0);
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(until(() -> !downloading(), 10000));
		// The closed dialog can still be read, and it ended at 100%.
		assertEquals("100%", ((TextView) progress.findViewById(R.id.percentage)).getText().toString());
		Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The copy is opened with a plain ACTION_VIEW of type text/plain on the saved file.
		assertEquals("text/plain", view.getType());
		assertEquals(downloaded("a.txt").getPath(), view.getData().getPath());
		assertEquals(10 << 20, downloaded("a.txt").length());
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertTrue(until(() -> !downloading(), 10000));
		// Over the limit the tap shows open_message, saves nothing and starts nothing.
		assertEquals(dlna.getString(R.string.open_message), ShadowToast.getTextOfLatestToast());
		assertFalse(downloaded("b.txt").exists());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		list.performItemClick(list.getChildAt(2), 2, 2); // the box still serves after a refused file
		assertTrue(until(() -> !downloading(), 10000));
		assertEquals(downloaded("c.txt").getPath(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData().getPath());
	}

	@Test
	public void aVideoTapOpensItsUrlInAViewer() throws Exception {
		file("v.mp4", 8);
		AdapterView<?> list = open("2.0", R.id.video, R.id.contents_listview);
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("video/mp4", view.getType());
		// Videos are not downloaded: the viewer gets the box's HTTP URL itself.
		assertEquals(((DlnaItem) list.getItemAtPosition(0)).getResUrl(), view.getDataString());
	}

	@Test
	public void longPressDownloadsAnItemAndTheGridDownloadsTheMarkedPhotos() throws Exception {
		file("v.mp4", 8);
		photos(3);
		AdapterView<?> list = open("2.0", R.id.video, R.id.contents_listview);
		// A long press on the video row shows an item dialog whose item 0 downloads the video.
		longPress(list, 0);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()); // and no tap on lifting
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertTrue(until(() -> !downloading(), 5000));
		// The 8 bytes arrive whole.
		assertEquals(8, downloaded("v.mp4").length());
		dlna.findViewById(R.id.back_up).performClick();
		dlna.findViewById(R.id.image).performClick();
		AdapterView<?> grid = dlna.findViewById(R.id.image_grid);
		TextView sync = dlna.sync;
		// In the grid, sync reads edit, and pressing it starts marking photos.
		assertEquals(dlna.getString(R.string.edit), sync.getText().toString());
		sync.performClick();
		// Taps on 0, 1, 2 and then 1 again: a second tap unmarks, so 0 and 2 stay marked, shown by
		// their overlays.
		for (int i : new int[] { 0, 1, 2, 1 }) {
			grid.performItemClick(grid.getChildAt(i), i, i);
		}
		Host.idle(100);
		assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.overlay).getVisibility());
		assertEquals(View.GONE, grid.getChildAt(1).findViewById(R.id.overlay).getVisibility());
		// Back ends marking, clears every overlay and restores edit.
		dlna.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Host.idle(100);
		assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.overlay).getVisibility());
		assertEquals(dlna.getString(R.string.edit), sync.getText().toString());
		sync.performClick();
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		// Pressed while marking, sync downloads the marked photos, p00 and p02, and leaves p01.
		sync.performClick();
		assertTrue(until(() -> !downloading(), 5000));
		assertEquals(new File(media, "p02.png").length(), downloaded("p02.png").length());
		assertTrue(downloaded("p00.png").exists());
		assertFalse(downloaded("p01.png").exists());
		assertEquals(dlna.getString(R.string.edit), sync.getText().toString());
		grid.performItemClick(grid.getChildAt(1), 1, 1); // selection is over: a tap shows the photo
		assertTrue(Host.next(1000) instanceof ImageShowActivity);
	}

	@Test
	public void theImageCacheKeepsEachAddressApartAndNoBrokenDownload() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
			new Thread(() -> { // answers each path with itself; /broken/ breaks off in its first chunk
				while (true) {
					try (Socket s = server.accept()) {
						BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
						// The request path is the second word of the request line, and the headers
						// are skipped up to the blank line.
						String path = in.readLine().split(" ")[1];
						while (!in.readLine().isEmpty()) {
						}
						String head = "HTTP/1.1 200 OK\r\nConnection: close\r\n";
						// Other paths are sent back as the body, which ends when the connection
						// closes; the broken answer announces a 9-byte chunk, sends 3 bytes and
						// closes.
						s.getOutputStream().write((path.startsWith("/broken/") ? head + "Transfer-Encoding: chunked\r\n\r\n9\r\nbro" : head + "\r\n" + path).getBytes());
					} catch (IOException e) {
						// Any IOException ends the thread, including accept failing once the
						// server socket is closed at the end of the test.
						return;
					}
				}
			}).start();
			String at = "http://127.0.0.1:" + server.getLocalPort();
			// The cache folder is made before any download, so the cached files have a folder to
			// go in.
			new File(Util.getSDCardPath() + "/iPlayShare/cache").mkdirs();
			BitmapCache cache = BitmapCache.getInstance();
			// The same file name sits under two folders, and each read must return its own path,
			// so the cache keys on the whole address.
			for (String path : new String[] { "/a/p.png", "/b/p.png" }) {
				try (InputStream in = cache.downCache(at + path, false)) {
					assertEquals(path, new String(in.readAllBytes()));
				}
			}
			try {
				cache.downCache(at + "/broken/p.png", false).close();
				fail();
			} catch (IOException e) {
				// A failed download must leave no cached file for that address.
				assertFalse(cache.getDownFile(at + "/broken/p.png", false).exists());
			}
		}
	}

	@Test
	public void theRulesTheListsRestOn() throws Exception {
		// The &, < and > in the name check that parsing turns the page's HTML escapes back into
		// the plain name.
		file("R&D <1>.txt", 1);
		MediaBox.start(media, dir.newFolder(), "");
		List<DlnaItem> page = Util.parseHtmlByUrl("http://127.0.0.1:8200/Text0");
		assertEquals("R&D <1>.txt", page.get(0).getFileName());
		String url = page.get(0).getResUrl();
		assertTrue(url.matches("http://127\\.0\\.0\\.1:8200/MediaItems/\\w+\\.txt"));
		// The ushare page on port 50000 lists the same resource URL.
		assertEquals(url, Util.parseResUrlsByUrl("http://127.0.0.1:50000/web/text/ushare.html").get(0));
		// Text1 is the page after the only one, so it is empty.
		assertTrue(Util.parseHtmlByUrl("http://127.0.0.1:8200/Text1").isEmpty());
		assertTrue(Util.isAvailableUri(url));
		// A path the box does not serve and, below, a stopped box both count as unavailable.
		assertFalse(Util.isAvailableUri(url.replace("MediaItems/", "MediaItems/0")));
		MediaBox.stop();
		assertFalse(Util.isAvailableUri(url));
		String[] types = { "A.JPG", "image/jpeg", "b.mp3", "audio/mpeg", "c.mkv", "video/x-matroska",
				"d.docx", "application/msword", "e.tar.gz", "*/*", "noext", "*/*" };
		for (int i = 0; i < types.length; i += 2) {
			assertEquals(types[i + 1], Util.getMimeTypeByFileName(types[i]));
		}
	}
}
