/*
 * Drives the folder category against a box started in setUp with a known FTP tree: sub/deep, a
 * 3000-byte b.txt and a 10-byte A.jpg. The tests check listing and navigation, the long-press
 * menu, deleting checked files, the transfer queue and the phone's download folder. Helpers read
 * row names whether the rows hold local Files or FTPFiles, long-press a row and pick a menu row,
 * and answer the latest text prompt. Tests that must see queued transfers before they run do their
 * work inside a block synchronized on the FTP client, then wait for the queue to drain after
 * leaving it.
 */
package com.velrevio.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velrevio.share.activity.DlnaActivity;
import com.velrevio.share.activity.ImageShowActivity;
import com.velrevio.share.activity.R;
import com.velrevio.share.base.Constants;
import com.velrevio.share.base.ServerFile;
import com.velrevio.share.box.MediaBox;
import com.velrevio.share.custom.adapter.FtpContentsAdapter;
import com.velrevio.share.db.ServerFileDBUtil;
import com.velrevio.share.start.Host;
import com.velrevio.share.tools.FTPUtil;
import com.velrevio.share.tools.Util;

import it.sauronsoftware.ftp4j.FTPFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The box's FTP folder from the folder category, the transfer queue, and the local downloads. */
@RunWith(RobolectricTestRunner.class)
public class FtpTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();
	/**
	 * ftp is the box's FTP root on disk; down is the phone's download folder that transfers land
	 * in.
	 */
	private File ftp, down;
	private DlnaActivity dlna;

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		ftp = dir.newFolder("ftp");
		new File(ftp, "sub/deep").mkdirs();
		Files.write(new File(ftp, "b.txt").toPath(), new byte[3000]);
		Files.write(new File(ftp, "A.jpg").toPath(), new byte[10]);
		MediaBox.start(dir.newFolder("media"), ftp, "2.0");
		dlna = LaunchTest.categories();
		assertTrue(DiscoveryTest.until(DiscoveryTest::loggedIn, 10000));
		// Built from the same SD card path the app uses, so the tests read exactly what the app
		// saved.
		down = new File(Util.getSDCardPath() + "/iPlayShare/download/");
	}

	@After
	public void tearDown() throws Exception {
		Host.tearDown();
		MediaBox.stop();
	}

	private ListView list() {
		return (ListView) dlna.findViewById(R.id.contents_listview);
	}

	/**
	 * Box rows hold FTPFile and download rows hold File, so the name is taken from whichever type
	 * the row has.
	 */
	private List<String> names() {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list().getCount(); i++) {
			Object item = list().getItemAtPosition(i);
			names.add(item instanceof File ? ((File) item).getName() : ((FTPFile) item).getName());
		}
		return names;
	}

	/**
	 * folder.list() gives no fixed order, so the names are sorted before they are compared with
	 * expected lists.
	 */
	private static List<String> files(File folder) {
		List<String> names = Arrays.asList(folder.list());
		Collections.sort(names);
		return names;
	}

	/**
	 * The idle after the click lets work that the click posts run before the next lookup.
	 */
	private void click(int id) throws Exception {
		dlna.findViewById(id).performClick();
		Host.idle(50);
	}

	/**
	 * The row is found by name, and its position is also passed as the id.
	 */
	private void tap(String name) {
		int row = names().indexOf(name);
		list().performItemClick(null, row, row);
	}

	/** Long-presses that row and picks that row of SelectFileDialog (none if -1); the dialog shown last. */
	private Dialog press(String name, int operate) {
		// The long-click listener is called directly, with the row found by name as in tap.
		int row = names().indexOf(name);
		list().getOnItemLongClickListener().onItemLongClick(list(), null, row, row);
		if (operate >= 0) {
			((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.operate_list)).performItemClick(null, operate, operate);
		}
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Types into the prompt's text field and presses OK; rename and new folder both ask this way.
	 */
	private static void answer(String text) throws Exception {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(text);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle(50);
	}

	/**
	 * getChildAt counts drawn rows, so i is a visible row and not an adapter position.
	 */
	private static View row(Dialog queue, int i) {
		return ((ListView) queue.findViewById(R.id.upanddownload_list)).getChildAt(i);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Each call takes the next started activity off the queue, so successive calls see successive
	 * intents.
	 */
	private Intent started() {
		return shadowOf(dlna.getApplication()).getNextStartedActivity();
	}

	@Test
	public void theFolderListsByNameOpensFoldersAndGoesBackUp() throws Exception {
		click(R.id.folder);
		assertEquals(Arrays.asList("A.jpg", "b.txt", "sub"), names());
		// 3000 bytes show as 3000 / 1024 ≈ 2.93K, followed by the file's date and time.
		assertTrue(text(list().getChildAt(1), R.id.file_info).matches("2\\.93K , \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		tap("sub");
		tap("deep");
		// Opening two folders builds the absolute path /sub/deep, which the title shows as well.
		assertEquals("/sub/deep", dlna.getCurrenAbsolutePath());
		assertEquals("/sub/deep", text(dlna.getWindow().getDecorView(), R.id.folder_name));
		click(R.id.back_up);
		assertEquals("/sub", dlna.getCurrenAbsolutePath());
		assertEquals(Arrays.asList("deep"), names());
		click(R.id.back_up);
		// At the root the title is a single slash.
		assertEquals("/", text(dlna.getWindow().getDecorView(), R.id.folder_name));
		assertEquals(Arrays.asList("A.jpg", "b.txt", "sub"), names());
		// One more back_up from the root leaves the folder view and shows the categories again.
		click(R.id.back_up);
		assertTrue(dlna.findViewById(R.id.folder).isShown());
	}

	@Test
	public void longPressOperationsActOnTheBoxFolder() throws Exception {
		click(R.id.folder);
		// On a file the menu rows are 0 delete, 1 rename, 2 new folder, 3 cut, 4 paste and 5
		// properties, as the steps of these tests show.
		press("b.txt", 5);
		String property = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		// The properties message gives the name, the MIME type, the size as 2.93K and the date.
		assertTrue(property, property.matches("Name: b.txt\nType: text/plain\nSize: 2.93K\nDate: \\d{4}-.+"));
		press("b.txt", 1);
		answer("c.txt");
		press("sub", 2);
		answer("new");
		// A new folder made from the row of sub lands in the current folder, the root, and not
		// inside sub.
		assertTrue(new File(ftp, "new").isDirectory());
		// Delete removes a folder together with its subfolder deep, as well as a plain file.
		press("sub", 0);
		press("A.jpg", 0);
		assertEquals(Arrays.asList("c.txt", "new"), names());
		assertEquals(Arrays.asList("c.txt", "new"), files(ftp));
	}

	@Test
	public void cutThenPasteMovesAndPasteWithNothingCutDoesNothing() throws Exception {
		click(R.id.folder);
		// Row 3 cuts b.txt; nothing moves until a paste.
		press("b.txt", 3);
		Dialog menu = press("sub", 6); // paste into
		assertEquals("Paste into", ((ListView) menu.findViewById(R.id.operate_list)).getItemAtPosition(6));
		// The cut file now sits inside sub and has left the root listing.
		assertTrue(new File(ftp, "sub/b.txt").exists());
		assertEquals(Arrays.asList("A.jpg", "sub"), names());
		tap("sub");
		press("b.txt", 3);
		click(R.id.back_up);
		// Row 4 pastes into the current folder whatever row was pressed, so b.txt returns to the
		// root.
		press("A.jpg", 4);
		assertTrue(new File(ftp, "b.txt").exists());
		// A second paste has nothing cut, so the root listing and sub stay as they were.
		press("A.jpg", 4);
		assertEquals(Arrays.asList("A.jpg", "b.txt", "sub"), names());
		assertEquals(Arrays.asList("deep"), files(new File(ftp, "sub")));
	}

	@Test
	public void checkedFilesAreDeletedTogetherAndTheChecksCleared() throws Exception {
		// A fourth file makes rows 0 to 2 A.jpg, b.txt and c.txt, and leaves sub unchecked.
		Files.write(new File(ftp, "c.txt").toPath(), new byte[1]);
		click(R.id.folder);
		for (int i = 0; i < 3; i++) {
			list().getChildAt(i).findViewById(R.id.checkFile).performClick();
		}
		press("sub", 2); // a new folder: the rows are drawn again, each one down
		answer("a0");
		// a0 sorts in at row 1, so c.txt moves from row 2 to row 3; its check has to follow the
		// file, not the row.
		assertEquals(Arrays.asList("A.jpg", "a0", "b.txt", "c.txt", "sub"), names());
		list().getChildAt(3).findViewById(R.id.checkFile).performClick(); // c.txt unchecked
		// With checks set, the sync button reads Delete and removes every checked file in one go.
		assertEquals("Delete", text(dlna.getWindow().getDecorView(), R.id.sync));
		click(R.id.sync);
		// A.jpg and b.txt were the two files still checked, so only they are gone.
		assertEquals(Arrays.asList("a0", "c.txt", "sub"), names());
		assertEquals(Arrays.asList("a0", "c.txt", "sub"), files(ftp));
		assertTrue(((FtpContentsAdapter) list().getAdapter()).getSelectedList().isEmpty());
	}

	@Test
	public void theQueueRunsOneAtATimeShowsItsRowsAndDropsADeletedOne() throws Exception {
		click(R.id.folder);
		Dialog first, second, busy;
		synchronized (FTPUtil.getInstance().getFtpClient()) { // holding the connection keeps the transfers waiting
			// Row 6 on a file queues a download and shows the queue dialog; the second press shows
			// both waiting entries.
			first = press("b.txt", 6);
			second = press("A.jpg", 6);
			Host.idle(50);
			assertEquals("A.jpg", text(row(second, 1), R.id.down_or_upload_filename));
			// A.jpg's 10 bytes show as 10B, with the download icon.
			assertEquals("10B", text(row(second, 1), R.id.upload_size));
			assertEquals(R.drawable.download_icon, shadowOf(((ImageView) row(second, 1).findViewById(R.id.type_icon)).getDrawable()).getCreatedFromResId());
			((ListView) second.findViewById(R.id.upanddownload_list)).performItemClick(row(second, 1), 1, 1);
			Host.idle(50);
			// Selecting the row and pressing its delete takes the waiting A.jpg out of the queue.
			row(second, 1).findViewById(R.id.delete).performClick();
			Host.idle(50);
			assertEquals(1, ((ListView) second.findViewById(R.id.upanddownload_list)).getCount());
			// Back, pressed down then released, closes the queue dialog but leaves the transfer
			// waiting.
			second.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			second.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			assertFalse(second.isShowing());
			// Pressing folder while a transfer waits opens a fresh queue dialog, not the listing;
			// its row 0 is read below.
			click(R.id.folder);
			busy = ShadowDialog.getLatestDialog();
			assertNotSame(second, busy);
			assertTrue(busy.isShowing());
		}
		// Once the block ends and the lock is released, both dialogs close as the queue empties.
		assertTrue(DiscoveryTest.until(() -> !busy.isShowing() && !first.isShowing(), 5000));
		SeekBar bar = (SeekBar) row(busy, 0).findViewById(R.id.progress);
		// Under a gigabyte the bar counts bytes, so a finished 3000-byte file gives max and
		// progress 3000.
		assertEquals(3000, bar.getMax());
		assertEquals(3000, bar.getProgress());
		assertEquals("2.93K/2.93K", text(row(busy, 0), R.id.upload_size));
		File got = new File(down, "b.txt");
		// Only b.txt arrives, because A.jpg was taken out of the queue before it ran.
		assertEquals(Arrays.asList("b.txt"), files(down));
		assertEquals(3000, got.length());
		ServerFile record = new ServerFileDBUtil(dlna).queryByLocalPath(got.getAbsolutePath()).get(0);
		// The record for the saved file keeps the file's last-modified time as text.
		assertEquals(String.valueOf(got.lastModified()), record.getModificationOnServer());
	}

	@Test
	public void progressPastAGigabyteIsInThousandsAndAFailedDownloadLeavesTheQueue() throws Exception {
		File big = new File(ftp, "big.mkv");
		try (RandomAccessFile out = new RandomAccessFile(big, "rw")) {
			// setLength makes a 3,000,000,000-byte file without writing its bytes.
			out.setLength(3000000000L);
		}
		click(R.id.folder);
		Dialog queue;
		synchronized (FTPUtil.getInstance().getFtpClient()) {
			queue = press("big.mkv", 6);
			Host.idle(50);
			SeekBar bar = (SeekBar) row(queue, 0).findViewById(R.id.progress);
			// Past a gigabyte the bar counts thousands of bytes: 3,000,000,000 / 1000 gives
			// 3000000.
			assertEquals(3000000, bar.getMax());
			// A progress broadcast with flag false and increaseProgress 2500000 moves the bar to
			// 2500000.
			dlna.sendBroadcast(new Intent(Constants.ON_PROGRESS_CHANGED).putExtra("increaseProgress", "2500000").putExtra("flag", false));
			Host.idle(50);
			assertEquals(2500000, bar.getProgress());
			// The text shows size, then progress, in binary gigabytes: 3,000,000,000 / 1024³ ≈
			// 2.79G and 2,500,000,000 / 1024³ ≈ 2.33G.
			assertEquals("2.79G/2.33G", text(row(queue, 0), R.id.upload_size));
			big.delete(); // the box loses the file before it is sent
		}
		// The failed transfer leaves the queue, so its dialog closes, and no partial file stays in
		// the download folder.
		assertTrue(DiscoveryTest.until(() -> !queue.isShowing(), 5000));
		assertEquals(0, down.list().length);
	}

	@Test
	public void theDownloadsOpenByKindAndAreSharedOrDeleted() throws Exception {
		File png = new File(down, "a.png"), wav = new File(down, "b.wav"), txt = new File(down, "c.txt");
		// A real 2x2 PNG is written rather than empty bytes.
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Files.write(wav.toPath(), new byte[44]);
		Files.write(txt.toPath(), "notes".getBytes());
		// download shows the phone's download folder, where the rows are local Files.
		click(R.id.download);
		assertEquals(Arrays.asList("a.png", "b.wav", "c.txt"), names());
		// The 5 bytes of notes show as 5B.
		assertTrue(text(list().getChildAt(2), R.id.ftpfile_info).startsWith("5B , "));
		tap("a.png");
		Intent intent = started();
		// Images open in ImageShowActivity with a urls list holding just that path.
		assertEquals(ImageShowActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(Arrays.asList(png.getAbsolutePath()), intent.getStringArrayListExtra("urls"));
		tap("b.wav");
		intent = started();
		// Audio passes the file path as playURI, with isDownload set.
		assertEquals(wav.getAbsolutePath(), intent.getStringExtra("playURI"));
		assertTrue(intent.getBooleanExtra("isDownload", false));
		tap("c.txt");
		intent = started();
		// Other kinds go to a plain ACTION_VIEW with the file Uri.
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.fromFile(txt), intent.getData());
		// -1 picks no menu row; on a download the long press shows an item list where 0 shares and
		// 1 deletes.
		press("c.txt", -1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		intent = started();
		// Share sends a chooser that wraps an ACTION_SEND of type text/plain, with the file as its
		// stream.
		assertEquals(Intent.ACTION_CHOOSER, intent.getAction());
		Intent send = intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals(Uri.fromFile(txt), send.getParcelableExtra(Intent.EXTRA_STREAM));
		press("c.txt", -1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertFalse(txt.exists());
		assertEquals(Arrays.asList("a.png", "b.wav"), names());
	}

	@Test
	public void syncUploadsChangedDownloadsOnlyAndAStartDropsRecordsOfGoneFiles() throws Exception {
		click(R.id.folder);
		// Both files are downloaded first, so each has a record that sync can compare against.
		press("b.txt", 6);
		Dialog queue = press("A.jpg", 6);
		assertTrue(DiscoveryTest.until(() -> !queue.isShowing(), 5000));
		// Now the phone's b.txt differs from what was fetched, and the box's A.jpg differs from
		// the phone's copy.
		Files.write(new File(down, "b.txt").toPath(), "edited".getBytes());
		Files.write(new File(ftp, "A.jpg").toPath(), "box".getBytes());
		click(R.id.back_up);
		click(R.id.download);
		// Sync from the download view uploads b.txt, the only file changed on the phone; A.jpg on
		// the box keeps its new content.
		click(R.id.sync);
		Dialog sync = ShadowDialog.getLatestDialog();
		assertTrue(DiscoveryTest.until(() -> !sync.isShowing(), 5000));
		assertEquals("edited", new String(Files.readAllBytes(new File(ftp, "b.txt").toPath())));
		assertEquals("box", new String(Files.readAllBytes(new File(ftp, "A.jpg").toPath())));
		Files.write(new File(ftp, "b.txt").toPath(), "box".getBytes()); // the box's copy changes; the phone's does not
		// Inside this block nothing drains the queue, so an empty queue right after sync shows
		// that a change on the box alone queues nothing.
		synchronized (FTPUtil.getInstance().getFtpClient()) {
			click(R.id.sync);
			assertTrue(FTPUtil.getInstance().getmQueue().isEmpty());
		}
		Host.idle(200);
		assertEquals("box", new String(Files.readAllBytes(new File(ftp, "b.txt").toPath())));
		// A fresh launch drops the record whose local file is gone; the null query then returns
		// only b.txt's record.
		new File(down, "A.jpg").delete();
		LaunchTest.categories();
		List<ServerFile> records = new ServerFileDBUtil(dlna).queryByLocalPath(null);
		assertEquals(1, records.size());
		assertEquals(new File(down, "b.txt").getAbsolutePath(), records.get(0).getLocalPath());
	}
}
