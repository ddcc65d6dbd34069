/*
 * Drives the music screens end to end under Robolectric: the categories list, the full player, the
 * mini bar on the list screen, handing a song to the box and back, the phone's UPnP media server,
 * and pausing for calls. setUp writes three short WAVs (a 2 s, b 3 s, c 4 s) into the external
 * Music folder, so the phone's music category always lists a, b, c. Tests that need the box start
 * MediaBox with a media folder and wait for login. They then read its state by reflection through
 * box(). tearDown stops the host and the box and waits for the player service to go away, so no
 * test inherits a playing song.
 */
package com.velrevio.share;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaPlayer.State.IDLE;
import static org.robolectric.shadows.ShadowMediaPlayer.State.PAUSED;
import static org.robolectric.shadows.ShadowMediaPlayer.State.STARTED;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanrefen.airmboiutils.base.DlnaItem;
import com.lanrefen.airmboiutils.base.ServerInfo;
import com.lanrefen.airmboiutils.utils.Util;
import com.velrevio.share.activity.DlnaActivity;
import com.velrevio.share.activity.MusicPlayerActivity;
import com.velrevio.share.activity.R;
import com.velrevio.share.base.MusicBean;
import com.velrevio.share.box.MediaBox;
import com.velrevio.share.listener.OrderCallback;
import com.velrevio.share.service.MediaPlayerService;
import com.velrevio.share.start.Host;
import com.velrevio.share.tools.OrderUtil;

import java.io.File;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.registry.Registry;

/** Music: its categories, the player, the mini bar, playing on the box, the phone's media server, calls. */
@RunWith(RobolectricTestRunner.class)
public class MusicTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();
	private final Application app = RuntimeEnvironment.getApplication();
	private File music;

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		// Replaces the shared static server info before each test, so a box found by an earlier
		// test does not carry over.
		Util.info = new ServerInfo(null, null);
		music = new File(Environment.getExternalStorageDirectory(), "Music");
		wav(music, "a.wav", 2);
		wav(music, "b.wav", 3);
		wav(music, "c.wav", 4);
	}

	@After
	public void tearDown() throws Exception {
		Host.tearDown();
		MediaBox.stop();
		// The next setUp must not find the previous test's MediaPlayerService still alive; this
		// waits up to 3 s for getInstance to return null.
		DiscoveryTest.until(() -> service() == null, 3000);
	}

	/** A WAV of that many seconds: 8 kHz, 8 bits, mono. */
	static File wav(File folder, String name, int seconds) throws Exception {
		// Builds a standard PCM WAV header followed by n silent samples. It writes a fmt chunk of
		// 16 bytes (format 1, one channel, 8000 Hz, 8000 bytes per second, block align 1, 8 bits)
		// and a data chunk of n bytes. The RIFF size is written as placeholder text first, then
		// overwritten at offset 4 with 36 + n. For seconds = 2: n = 16000, the file is 16044
		// bytes, and the RIFF size is 16036. One byte per sample at 8000 Hz makes n bytes last
		// exactly the given number of seconds.
		folder.mkdirs();
		int n = 8000 * seconds;
		ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFFxxxxWAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000)
				.putInt(8000).putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(n);
		File f = new File(folder, name);
		Files.write(f.toPath(), b.putInt(4, 36 + n).array());
		return f;
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static int res(Drawable d) {
		// Gives the resource id the drawable was inflated from, so a test can tell which icon a
		// button shows.
		return shadowOf(d).getCreatedFromResId();
	}

	static void click(Activity a, int id) throws Exception {
		a.findViewById(id).performClick();
		// Lets the click's posted work and any started activity settle before the caller asserts.
		Host.idle(100);
	}

	/** Seeks as a drag of that bar ends. */
	static void drag(SeekBar bar, int progress) throws Exception {
		bar.setProgress(progress);
		// Setting the progress alone does not seek; the player acts when the touch ends, so that
		// callback is fired by hand.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		Host.idle(100);
	}

	static Object box(String field) {
		// Reads a field such as playing, paused, position, volume or length from the static box
		// instance inside MediaBox.
		return ReflectionHelpers.getField(ReflectionHelpers.getStaticField(MediaBox.class, "box"), field);
	}

	/** Plays on the box (0) or on the phone (1). */
	static void choose(Activity player, int device) throws Exception {
		click(player, R.id.device_select);
		// The device button opens an AlertDialog, and its row is picked by index.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(device);
		Host.idle(100);
	}

	/** Stops the box, once its orders port refuses. */
	static void stopBox() throws Exception {
		MediaBox.stop();
		// Waits up to 2 s for OrderUtil to see the box gone, so that later orders fail instead of
		// racing the shutdown.
		assertTrue(DiscoveryTest.until(() -> !OrderUtil.isIplayInNetwork(), 2000));
	}

	static MediaPlayerService service() {
		return MediaPlayerService.getInstance();
	}

	static ShadowMediaPlayer phone() {
		return shadowOf(service().getMediaPlayer());
	}

	Notification notification() {
		// The player posts its notification under id 0x10; this reads it back from the shadow
		// NotificationManager.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0x10);
	}

	String notified() {
		// Inflates the notification's RemoteViews to read the song name it shows.
		return text(notification().contentView.apply(app, null), R.id.music_name);
	}

	private DlnaActivity categories(File media) throws Exception {
		// Starts a box serving that media folder with a fresh FTP folder, then waits up to 10 s
		// for the app to log in before opening music.
		MediaBox.start(media, dir.newFolder("ftp"), "2.0");
		DlnaActivity dlna = LaunchTest.categories();
		assertTrue(DiscoveryTest.until(DiscoveryTest::loggedIn, 10000));
		dlna.findViewById(R.id.music).performClick();
		return dlna;
	}

	/** Music's category of that row, once its list has come. */
	static ListView category(DlnaActivity dlna, int row) throws Exception {
		ListView list = (ListView) dlna.findViewById(R.id.contents_listview);
		// The row is passed as both position and id; the adapter then loads asynchronously, so the
		// list is only returned once it has items.
		list.performItemClick(null, row, row);
		assertTrue(DiscoveryTest.until(() -> list.getAdapter().getCount() > 0, 3000));
		return list;
	}

	static ListView localMusic() throws Exception {
		// No box is started here, so row 1, the phone's own music, lists the three WAVs from
		// setUp.
		DlnaActivity dlna = LaunchTest.categories();
		dlna.findViewById(R.id.music).performClick();
		return category(dlna, 1);
	}

	static MusicPlayerActivity play(ListView list, int position) throws Exception {
		list.performItemClick(null, position, position);
		// Takes the activity the click started, then idles so playback has begun before the caller
		// checks state.
		MusicPlayerActivity player = (MusicPlayerActivity) Host.next(2000);
		Host.idle(300);
		return player;
	}

	@Test
	public void musicShowsTheBoxsMusicAPageAtATimeAndThePhonesMusic() throws Exception {
		File media = dir.newFolder("media");
		// Writes 61 files, one more than a page, so the box's music category must stop at 60.
		for (int i = 0; i < 61; i++) {
			Files.write(new File(media, "s" + i + ".mp3").toPath(), new byte[8]);
		}
		DlnaActivity dlna = categories(media);
		String[] musics = dlna.getResources().getStringArray(R.array.musics);
		ListView list = (ListView) dlna.findViewById(R.id.contents_listview);
		assertEquals(musics[1], list.getAdapter().getItem(1));
		// Row 0 is the box's music; only its first page of 60 items is listed.
		assertEquals(60, category(dlna, 0).getAdapter().getCount());
		assertEquals(musics[0], text(dlna, R.id.folder_name));
		// Going back up and opening music again returns to the categories before row 1 is chosen.
		dlna.findViewById(R.id.back_up).performClick();
		dlna.findViewById(R.id.music).performClick();
		assertEquals(3, category(dlna, 1).getAdapter().getCount());
		assertEquals("a", ((MusicBean) list.getAdapter().getItem(0)).getName());
		assertEquals(musics[1], text(dlna, R.id.folder_name));
	}

	@Test
	public void aSongPlaysInThePlayerWhoseButtonsDriveIt() throws Exception {
		// Position 1 of the sorted phone list is b, whose 3 s length shows as 00:03.
		MusicPlayerActivity player = play(localMusic(), 1);
		assertEquals("b", text(player, R.id.song_name));
		assertEquals("<unknown>", text(player, R.id.singer));
		assertEquals("00:03", text(player, R.id.count_time));
		assertEquals(R.drawable.album_picture, res(((ImageView) player.findViewById(R.id.album_picture)).getDrawable()));
		// A phone song with no box around hides the device chooser.
		assertEquals(View.GONE, player.findViewById(R.id.device_select).getVisibility());
		assertEquals("b", notified());
		assertEquals(STARTED, phone().getState());
		click(player, R.id.play);
		assertEquals(PAUSED, phone().getState());
		assertEquals(R.drawable.pause_selector, res(player.findViewById(R.id.play).getBackground()));
		click(player, R.id.play);
		assertEquals(STARTED, phone().getState());
		// Dragging to 1500 ms seeks the media player directly; the shown time then rounds down to
		// 00:01 once the progress updater runs.
		drag((SeekBar) player.findViewById(R.id.play_progress), 1500);
		assertEquals(1500, service().getMediaPlayer().getCurrentPosition());
		assertTrue(DiscoveryTest.until(() -> "00:01".equals(text(player, R.id.curren_time)), 3000));
		// next and prev wrap round the list; the notification follows
		for (String song : new String[] { "c", "a" }) {
			click(player, R.id.next);
			assertEquals(song, text(player, R.id.song_name));
			assertEquals(song, notified());
		}
		// From a, prev wraps back to the last song, c.
		click(player, R.id.prev);
		assertEquals("c", text(player, R.id.song_name));
		// the mode cycles loop, random, single, loop
		for (int mode : new int[] { R.string.random, R.string.single, R.string.loop }) {
			click(player, R.id.play_mode);
			assertEquals(player.getString(mode), ((TextView) ShadowToast.getLatestToast().getView()).getText());
		}
		click(player, R.id.sounds_button);
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		((SeekBar) popup.getContentView().findViewById(R.id.sounds_progress)).setProgress(4);
		// The volume popup's bar writes straight to the music stream, so progress 4 becomes stream
		// volume 4.
		assertEquals(4, ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));
		// leaving, then the notification's tap reopens the player on the playing song
		click(player, R.id.backtolist);
		assertTrue(player.isFinishing());
		// Rebuilds the player from the intent saved in the notification's PendingIntent, as a tap
		// on the notification would.
		Activity again = Host.start(Robolectric.buildActivity(MusicPlayerActivity.class, shadowOf(notification().contentIntent).getSavedIntent()));
		assertEquals("c", text(again, R.id.song_name));
		assertEquals("00:04", text(again, R.id.count_time));
	}

	@Test
	public void nextSkipsGoneSongsRandomPicksAnyAndSingleKeepsTheSong() throws Exception {
		MusicPlayerActivity player = play(localMusic(), 0);
		// b is deleted while a plays, so next from a must skip the missing file and land on c.
		assertTrue(new File(music, "b.wav").delete());
		click(player, R.id.next);
		assertEquals("c", text(player, R.id.song_name));
		// One mode click moves from loop to random; eight random nexts never choose the deleted b.
		click(player, R.id.play_mode);
		for (int i = 0; i < 8; i++) {
			click(player, R.id.next);
			assertNotEquals("b", text(player, R.id.song_name));
		}
		// A second click moves to single, so next and then prev both keep the current song.
		click(player, R.id.play_mode);
		String song = text(player, R.id.song_name);
		click(player, R.id.next);
		click(player, R.id.prev);
		assertEquals(song, text(player, R.id.song_name));
	}

	@Test
	public void theMiniBarDrivesThePlayingSongAndOpensThePlayer() throws Exception {
		ListView list = localMusic();
		DlnaActivity dlna = (DlnaActivity) list.getContext();
		click(dlna, R.id.album_picture_mini); // nothing plays yet: the player closes
		// With no song loaded, the player opened from the mini bar finishes itself at once.
		assertTrue(Host.next(1000).isFinishing());
		click(play(list, 0), R.id.backtolist);
		new Instrumentation().callActivityOnResume(dlna); // Android shows the list again
		View bar = dlna.findViewById(R.id.statusbar);
		// The status bar now mirrors the song left playing in the player.
		assertEquals("a", text(bar, R.id.music_name));
		click(dlna, R.id.next);
		assertEquals("b", text(bar, R.id.music_name));
		click(dlna, R.id.prev);
		assertEquals("a", text(bar, R.id.music_name));
		click(dlna, R.id.play);
		assertEquals(PAUSED, phone().getState());
		// The mini bar's seek bar seeks the same service player as the full player.
		drag((SeekBar) dlna.findViewById(R.id.play_progress), 800);
		assertEquals(800, service().getMediaPlayer().getCurrentPosition());
		click(dlna, R.id.album_picture_mini);
		Activity player = Host.next(1000);
		assertEquals("a", text(player, R.id.song_name));
		// The paused state carries over: the player opens with pause_selector, the icon shown
		// after a pause.
		assertEquals(R.drawable.pause_selector, res(player.findViewById(R.id.play).getBackground()));
		// a new list screen, as Android makes on rotation, shows its categories while the song plays
		assertTrue(Host.start(Robolectric.buildActivity(DlnaActivity.class)).findViewById(R.id.music).isShown());
	}

	@Test
	public void aDownloadedSongPlaysAndCallsPauseIt() throws Exception {
		File download = new File(Environment.getExternalStorageDirectory(), "iPlayShare/download");
		wav(download, "d.wav", 2);
		// A directory named like a song tests that the download list ignores what the media store
		// has no song for.
		new File(download, "c.wav").mkdirs(); // a folder, which the media store has no song of
		DlnaActivity dlna = LaunchTest.categories();
		dlna.findViewById(R.id.download).performClick();
		MusicPlayerActivity player = play((ListView) dlna.findViewById(R.id.contents_listview), 1);
		assertEquals("d", text(player, R.id.song_name));
		// An outgoing call broadcast alone is enough to pause playback.
		app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL));
		Host.idle(100);
		assertEquals(PAUSED, phone().getState());
		click(player, R.id.play);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
		// Ringing is set before the state-change broadcast, so the receiver reads RINGING and
		// pauses; going back to IDLE then resumes through the call-state listener.
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		Host.idle(100);
		assertEquals(PAUSED, phone().getState());
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertEquals(STARTED, phone().getState());
		// that call's listener is gone: paused by the user, a later call leaves the song paused
		click(player, R.id.play);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertEquals(PAUSED, phone().getState());
	}

	@Test
	public void thePhonesMediaServerServesItsSongsWhileTheCategoriesLive() throws Exception {
		DlnaActivity dlna = LaunchTest.categories();
		Host.idle(200);
		// Takes the UPnP registry from the activity's private service and checks that its first
		// listener has recorded the local media server device.
		Registry registry = ReflectionHelpers.<AndroidUpnpService>getField(dlna, "upnpService").getRegistry();
		LocalDevice device = registry.getLocalDevices().get(0);
		assertTrue(((Map<?, ?>) ReflectionHelpers.getField(registry.getListeners().get(0), "devices")).containsKey(device));
		File a = new File(music, "a.wav");
		// The served URL is built from the same bean id the app gives a.wav, at the app's own
		// address.
		MusicBean bean = com.velrevio.share.tools.Util.getMusicBean(dlna, a);
		String at = "http://" + com.velrevio.share.tools.Util.getAddress(dlna) + "/audio-item-";
		assertTrue(at.matches("http://127\\.0\\.0\\.1:\\d+/audio-item-")); // on the Wi-Fi address
		// The server may still be starting, so this waits up to 3 s for a 200 before reading the
		// body.
		assertTrue(DiscoveryTest.until(() -> status(at + bean.getId() + ".wav") == 200, 3000));
		try (InputStream in = new URL(at + bean.getId() + ".wav").openStream()) {
			assertArrayEquals(Files.readAllBytes(a.toPath()), in.readAllBytes());
		}
		// An id that no song has gets 404.
		assertEquals(404, status(at + "1.wav"));
		Host.tearDown();
		// Once the host is torn down, the connection itself fails, and status reports -1.
		assertEquals(-1, status(at + bean.getId() + ".wav"));
	}

	static int status(String url) {
		try {
			// Returns the HTTP status, or -1 when anything throws, such as a refused connection;
			// callers tell "no server" from a 404 this way.
			return ((HttpURLConnection) new URL(url).openConnection()).getResponseCode();
		} catch (Exception e) {
			return -1;
		}
	}

	@Test
	public void aBoxSongPlaysOnTheBoxAndComesBackToThePhone() throws Exception {
		File media = dir.newFolder("media");
		// x lasts 2 s so that the box reaches its end within the test; y lasts 60 s so that a seek
		// to 30 s is possible.
		wav(media, "x.wav", 2);
		wav(media, "y.wav", 60);
		ListView list = category(categories(media), 0);
		String y = ((DlnaItem) list.getAdapter().getItem(1)).getResUrl();
		MusicPlayerActivity player = play(list, 0);
		assertEquals("x.wav", text(player, R.id.song_name));
		// A box song still gets its length and the unknow singer text; unlike a phone song, it
		// shows the device chooser.
		assertEquals("00:02", text(player, R.id.count_time)); // its own length, read on the phone
		assertEquals(player.getString(R.string.unknow), text(player, R.id.singer));
		assertEquals(View.VISIBLE, player.findViewById(R.id.device_select).getVisibility());
		// Choosing the box sends x's resource URL there and pauses the phone's player.
		choose(player, 0);
		assertEquals(((DlnaItem) list.getAdapter().getItem(0)).getResUrl(), box("playing"));
		assertEquals("00:02", text(player, R.id.count_time));
		assertEquals(PAUSED, phone().getState());
		SeekBar progress = (SeekBar) player.findViewById(R.id.play_progress);
		assertTrue(DiscoveryTest.until(() -> progress.getProgress() > 0, 3000));
		// at the end the box plays the next
		assertTrue(DiscoveryTest.until(() -> y.equals(box("playing")), 4000));
		assertTrue(DiscoveryTest.until(() -> "y.wav".equals(text(player, R.id.song_name)), 1000));
		click(player, R.id.play);
		assertEquals(true, box("paused"));
		click(player, R.id.play);
		assertEquals(false, box("paused"));
		// Dragging to 30500 ms reaches the box as about 30 s.
		drag(progress, 30500);
		assertEquals(30, (int) box("position"), 1); // a second may have passed
		// the volume: 10 of 0..30 at first, the keys step 5 within 0..30, the bar sets it
		assertEquals(-20, box("volume"));
		for (int i = 0; i < 5; i++) {
			player.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, null);
		}
		assertEquals(0, box("volume"));
		for (int i = 0; i < 7; i++) {
			player.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, null);
		}
		assertEquals(-30, box("volume"));
		click(player, R.id.sounds_button);
		SeekBar volume = (SeekBar) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.sounds_progress);
		assertEquals(30, volume.getMax());
		drag(volume, 12);
		assertEquals(-18, box("volume"));
		// back on the phone from where the box was
		assertTrue(DiscoveryTest.until(() -> OrderCallback.serverPlayerCurrenPlayPosition > 30000, 2000));
		choose(player, 1);
		// Going back to the phone clears the box's playing URL and starts the phone past 30000 ms.
		assertNull(box("playing"));
		assertEquals(STARTED, phone().getState());
		assertTrue(service().getMediaPlayer().getCurrentPosition() > 30000);
		// with the box gone, prev tries each of its songs once and leaves the phone's player idle
		stopBox();
		// With no box to answer, prev ends with the phone's player idle rather than playing.
		click(player, R.id.prev);
		assertEquals(IDLE, phone().getState());
	}

	@Test
	public void aPhoneSongGoesToTheBoxByTheMediaServerAndFailuresOfferRetryOrThePhone() throws Exception {
		// A fourth phone song, e, sorts after a, b and c, so it sits at position 3; its 60 s
		// length is checked on the box.
		wav(music, "e.wav", 60);
		File media = dir.newFolder("media");
		DlnaActivity dlna = categories(media);
		MusicPlayerActivity player = play(category(dlna, 1), 3);
		choose(player, 0);
		// A phone song reaches the box as a media-server URL for its audio item, and the box reads
		// its 60 s length.
		assertTrue(((String) box("playing")).matches("http://127\\.0\\.0\\.1:\\d+/audio-item-\\d+\\.wav"));
		assertEquals(60, box("length"));
		// a failing order offers a retry
		stopBox();
		// With the box down, a volume key's order fails, and the failure dialog appears.
		player.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, null);
		AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(player.getString(R.string.prompt), shadowOf(failed).getTitle());
		assertEquals(player.getString(R.string.failure), shadowOf(failed).getMessage());
		// The box is back before retry is pressed, so the resent volume step arrives and the
		// volume reads -25.
		MediaBox.start(media, dir.getRoot(), "2.0");
		failed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle(100);
		assertEquals(-25, box("volume"));
		// its cancel plays on the phone
		stopBox();
		player.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, null);
		// Cancelling the failure dialog ends remote play, restarts the phone player and resets the
		// device icon.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Host.idle(100);
		assertFalse(service().isRemotePlaying());
		assertEquals(STARTED, phone().getState());
		assertEquals(R.drawable.device_play_icon, res(player.findViewById(R.id.device_select).getBackground()));
		// and so does the box's @onBreak
		MediaBox.start(media, dir.getRoot(), "2.0");
		choose(player, 0);
		assertEquals(PAUSED, phone().getState());
		// Sends the box's @onBreak report as a UDP datagram to port 12566 on loopback; the app
		// then drops remote play and resumes on the phone.
		byte[] report = "@onBreak|0".getBytes();
		try (DatagramSocket s = new DatagramSocket()) {
			s.send(new DatagramPacket(report, report.length, InetAddress.getLoopbackAddress(), 12566));
		}
		assertTrue(DiscoveryTest.until(() -> !service().isRemotePlaying(), 2000));
		assertEquals(STARTED, phone().getState());
	}

	@Test
	public void theParsersReadTheBoxsRepliesAndReports() throws Exception {
		MusicPlayerActivity player = play(localMusic(), 0);
		// The countTime of 7 becomes 7000 ms; the empty order at @@ stops parsing, so the 9 after
		// it is ignored. A success reply raises no dialog.
		OrderUtil.parseAndExecOrder("@isSuccess|0@countTime|7@@countTime|9", "@url", "u", player);
		assertEquals(7000, service().getCountTime()); // an empty order ends the reply
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// A reply of -1 to a play order opens the failure dialog.
		OrderUtil.parseAndExecOrder("@isSuccess|-1", "@play", "0", player);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		OrderCallback.getInstance(player).parserOrder("@currenPlayPosition|12");
		// A position report without the | separator is ignored, so the position stays 12000 from
		// the first report.
		OrderCallback.getInstance(player).parserOrder("@currenPlayPosition 13");
		assertEquals(12000, OrderCallback.serverPlayerCurrenPlayPosition);
		// a listener whose port is taken (here by the first) ends at once
		OrderCallback first = ReflectionHelpers.getStaticField(OrderCallback.class, "callback");
		ReflectionHelpers.setStaticField(OrderCallback.class, "callback", null);
		OrderCallback second = OrderCallback.getInstance(player);
		ReflectionHelpers.setStaticField(OrderCallback.class, "callback", first);
		second.start();
		assertTrue(DiscoveryTest.until(() -> !second.isAlive(), 2000));
	}
}
