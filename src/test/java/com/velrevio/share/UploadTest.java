/*
 * Covers backing up files to the box's FTP folder: picking files in a browser of external storage,
 * picking a target folder on the box, and the upload itself. setUp creates a.txt (3 bytes) at the
 * storage root, docs/b.txt (40000 zero bytes), and an FTP root holding backup/old. chooseFiles
 * walks the file picker and returns the UploadActivity it opens. choosePath opens the folder
 * picker, whose result the test feeds back by hand with receiveResult. Tests with a box wait for
 * login first, so FTP uploads can reach the temporary folder.
 */
package com.velrevio.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrefen.airmboiutils.base.ServerInfo;
import com.lanrefen.airmboiutils.utils.Util;
import com.velrevio.share.activity.R;
import com.velrevio.share.activity.SelectFileActivity;
import com.velrevio.share.activity.SelectUploadPathActivity;
import com.velrevio.share.activity.UploadActivity;
import com.velrevio.share.box.MediaBox;
import com.velrevio.share.custom.dialog.UpAndDownLoadDialog;
import com.velrevio.share.start.Host;
import com.velrevio.share.tools.FTPUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Backing local files up to the box's FTP folder: choosing them, choosing the path, the upload. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();
	private File sd, a, b, ftp;

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		// Clears the server info a previous test may have left in the shared static.
		Util.info = new ServerInfo(null, null);
		sd = Environment.getExternalStorageDirectory();
		new File(sd, "docs").mkdirs();
		a = new File(sd, "a.txt");
		b = new File(sd, "docs/b.txt");
		Files.write(a.toPath(), "aaa".getBytes());
		Files.write(b.toPath(), new byte[40000]);
		ftp = dir.newFolder("ftp");
		// Gives the box's FTP root one folder, backup, with one subfolder, old, for the path
		// chooser to walk.
		new File(ftp, "backup/old").mkdirs();
	}

	@After
	public void tearDown() throws Exception {
		Host.tearDown();
		MediaBox.stop();
	}

	private static void tap(ListView list, String name) throws Exception {
		for (int i = 0; i < list.getCount(); i++) {
			// Rows are matched by a suffix of their string form, so only a path ending in /name
			// counts. A missing name fails the test instead of clicking nothing.
			if (list.getAdapter().getItem(i).toString().endsWith("/" + name)) {
				list.performItemClick(list.getChildAt(i), i, i);
				Host.idle(50);
				return;
			}
		}
		throw new AssertionError(name);
	}

	private static void check(ListView list, String name) throws Exception {
		Host.idle(50);
		for (int i = 0; i < list.getCount(); i++) {
			if (((File) list.getAdapter().getItem(i)).getName().equals(name)) {
				// Ticks the row's checkbox rather than clicking the row, which would open a folder
				// instead of selecting it.
				list.getChildAt(i).findViewById(R.id.checkFile).performClick();
				return;
			}
		}
		throw new AssertionError(name);
	}

	/** From the categories, with the box when box is true: backup, select_file, b then a checked, continue. */
	private UploadActivity chooseFiles(boolean box) throws Exception {
		if (box) {
			MediaBox.start(dir.newFolder("media"), ftp, "2.0");
		}
		Activity dlna = LaunchTest.categories();
		if (box) {
			assertTrue(DiscoveryTest.until(DiscoveryTest::loggedIn, 10000));
		}
		dlna.findViewById(R.id.backup).performClick();
		dlna.findViewById(R.id.select_file).performClick();
		SelectFileActivity select = (SelectFileActivity) Host.next(1000);
		ListView list = (ListView) select.findViewById(R.id.file_list);
		TextView header = (TextView) select.findViewById(R.id.uploadfile_header);
		// The header shows the current folder with a leading space; clicking it goes up one level.
		assertEquals(" /", header.getText().toString());
		tap(list, "docs");
		assertEquals(" /docs", header.getText().toString());
		check(list, "b.txt");
		header.performClick();
		Host.idle(50);
		// Reopening docs must not add b a second time; the extra lists b and then a, in the order
		// they were checked.
		tap(list, "docs"); // b stays checked, once
		header.performClick();
		check(list, "a.txt");
		select.findViewById(R.id.continue_next).performClick();
		UploadActivity upload = (UploadActivity) Host.next(1000);
		assertEquals(Arrays.asList(b.getPath(), a.getPath()), upload.getIntent().getStringArrayListExtra("list"));
		// The picker's back button finishes it, while the upload screen it started stays.
		select.findViewById(R.id.back).performClick();
		assertTrue(select.isFinishing());
		return upload;
	}

	@Test
	public void chosenFilesGoToUpload() throws Exception {
		UploadActivity upload = chooseFiles(false);
		ListView list = (ListView) upload.findViewById(R.id.uploadfile_listview);
		// The list holds the two chosen files plus a footer row for the path, so its count is 3;
		// row 0 is a.
		assertEquals(3, list.getCount()); // two files and the path footer
		assertEquals(a, list.getItemAtPosition(0));
	}

	/** Opens the path chooser, which lists the box's one folder. */
	private SelectUploadPathActivity choosePath(UploadActivity upload) throws Exception {
		upload.findViewById(R.id.change_uploadpath).performClick();
		SelectUploadPathActivity path = (SelectUploadPathActivity) Host.next(1000);
		ListView list = (ListView) path.findViewById(R.id.file_list);
		Host.idle(50);
		// The box's FTP root holds only backup, so the chooser lists one folder.
		assertEquals(1, list.getCount());
		return path;
	}

	@Test
	public void filesAreUploadedIntoTheChosenFolder() throws Exception {
		UploadActivity upload = chooseFiles(true);
		EditText field = (EditText) upload.findViewById(R.id.upload_path);
		// back leaves the field as it was
		field.setText("/backup");
		SelectUploadPathActivity path = choosePath(upload);
		path.findViewById(R.id.back).performClick();
		// Robolectric does not return results by itself, so the chooser's result is passed to the
		// upload screen by hand.
		shadowOf(upload).receiveResult(path.getIntent(), shadowOf(path).getResultCode(), shadowOf(path).getResultIntent());
		assertEquals("/backup", field.getText().toString());
		field.setText("");
		// open backup, open old, up, up, open backup, sure
		path = choosePath(upload);
		ListView list = (ListView) path.findViewById(R.id.file_list);
		// The first click opens backup and the second opens old, both at row 0, since each folder
		// holds only one entry.
		list.performItemClick(list.getChildAt(0), 0, 0);
		list.performItemClick(list.getChildAt(0), 0, 0);
		TextView header = (TextView) path.findViewById(R.id.uploadfile_header);
		assertEquals(" /backup/old", header.getText().toString());
		header.performClick();
		assertEquals(" /backup", header.getText().toString());
		header.performClick();
		// Going up twice returns to the root; row 0 there is backup again, and continue_next
		// returns /backup.
		assertEquals(" /", header.getText().toString()); // the root, as on entry
		list.performItemClick(list.getChildAt(0), 0, 0);
		path.findViewById(R.id.continue_next).performClick();
		shadowOf(upload).receiveResult(path.getIntent(), shadowOf(path).getResultCode(), shadowOf(path).getResultIntent());
		assertEquals("/backup", field.getText().toString());

		upload.findViewById(R.id.upload).performClick();
		// Uploading shows the progress dialog, and the screen finishes once the queue has been
		// sent.
		assertTrue(ShadowDialog.getLatestDialog() instanceof UpAndDownLoadDialog);
		assertTrue(DiscoveryTest.until(upload::isFinishing, 10000));
		// Both files land directly in /backup, with their sizes and contents unchanged.
		assertEquals(40000, new File(ftp, "backup/b.txt").length());
		assertEquals("aaa", new String(Files.readAllBytes(new File(ftp, "backup/a.txt").toPath())));
		assertTrue(FTPUtil.getInstance().getmQueue().isEmpty());
	}

	@Test
	public void anEmptyPathQueuesNothingAndNoConnectionCloses() throws Exception {
		UploadActivity upload = chooseFiles(true);
		// The path field was never set, so the upload is refused with a toast; nothing is queued,
		// no dialog opens, and the screen stays.
		upload.findViewById(R.id.upload).performClick();
		assertEquals(upload.getString(R.string.path_error), ShadowToast.getTextOfLatestToast());
		assertTrue(FTPUtil.getInstance().getmQueue().isEmpty());
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(upload.isFinishing());
		// Disconnecting the FTP client first makes the next upload click close the screen without
		// queuing anything.
		FTPUtil.getInstance().getFtpClient().disconnect(true);
		upload.findViewById(R.id.upload).performClick();
		assertTrue(upload.isFinishing());
		assertTrue(FTPUtil.getInstance().getmQueue().isEmpty());
	}
}
