/*
 * Static helpers used across the app: a fixed extension to mime type table, storage paths and
 * media store queries, and formatting of dates, sizes and play times. It also covers the Wi-Fi
 * address and media server setup, a GBK repair for wrongly decoded text, and small wrappers over
 * the library's page parser and FTP listings. getAddress gives null until a MediaServer has
 * started, and prepareMediaServer must have run for its requests to find files. Several calls
 * block on the network, which beforeInit's thread policy allows on the UI thread.
 */
package com.velrevio.share.tools;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;

import com.lanrefen.airmboiutils.base.DlnaItem;
import com.velrevio.share.activity.R;
import com.velrevio.share.base.Constants;
import com.velrevio.share.base.MusicBean;
import com.velrevio.share.custom.adapter.UpAndDownProgressAdapter;
import com.velrevio.share.custom.dialog.UpAndDownLoadDialog;

import it.sauronsoftware.ftp4j.FTPFile;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Util {
	// Extension, mime type pairs; the host's MimeTypeMap may be empty, so the app keeps its own.
	private static final String[] MIME_TYPES = {
		"jpg", "image/jpeg", "jpeg", "image/jpeg", "png", "image/png", "gif", "image/gif",
		"bmp", "image/bmp",
		"mp3", "audio/mpeg", "wav", "audio/x-wav", "ogg", "audio/ogg", "m4a", "audio/mp4",
		"flac", "audio/flac", "aac", "audio/aac", "wma", "audio/x-ms-wma",
		"mp4", "video/mp4", "avi", "video/x-msvideo", "mkv", "video/x-matroska", "3gp", "video/3gpp",
		"wmv", "video/x-ms-wmv", "rmvb", "video/vnd.rn-realvideo", "flv", "video/x-flv",
		"mov", "video/quicktime", "mpg", "video/mpeg", "mpeg", "video/mpeg",
		"txt", "text/plain", "htm", "text/html", "html", "text/html", "pdf", "application/pdf",
		"doc", "application/msword", "docx", "application/msword",
		"xls", "application/vnd.ms-excel", "xlsx", "application/vnd.ms-excel",
		"ppt", "application/vnd.ms-powerpoint", "pptx", "application/vnd.ms-powerpoint",
		"wps", "application/vnd.ms-works"
	};

	/**
	 * Runs before super.onCreate: lets the UI thread use the network.
	 */
	public static void beforeInit() {
		// permitAll lifts every thread check, not only the network one, for the calling thread.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
	}

	/**
	 * Has the media store scan the download folder.
	 */
	public static void mountSDcard(Context context) {
		// Only the folder's top level is listed; listFiles gives null when the folder is missing,
		// and then nothing is scanned.
		File[] files = new File(getSDCardPath() + Constants.workSpace).listFiles();
		if (files == null) {
			return;
		}
		String[] paths = new String[files.length];
		for (int i = 0; i < files.length; i++) {
			paths[i] = files[i].getAbsolutePath();
		}
		MediaScannerConnection.scanFile(context, paths, null, null);
	}

	/**
	 * Releases the decoded bitmaps held in the cache.
	 */
	public static void destroy() {
		BitmapCache.getInstance().clearCache();
	}

	public static String getSDCardPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	// Never null: any type when the extension is unknown.
	public static String getMimeTypeByFileName(String name) {
		// "Song.MP3" gives "mp3" and then "audio/mpeg"; a name with no dot is looked up as a
		// whole.
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
		// Even indexes hold extensions and odd ones their types.
		for (int i = 0; i < MIME_TYPES.length; i += 2) {
			if (MIME_TYPES[i].equals(ext)) {
				return MIME_TYPES[i + 1];
			}
		}
		return "*/*";
	}

	/**
	 * True when the url answers 200.
	 */
	public static boolean isAvailableUri(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Each timeout is three seconds, so a dead host costs up to about six; any
			// IOException, a malformed url included, gives false.
			conn.setConnectTimeout(3000);
			conn.setReadTimeout(3000);
			return conn.getResponseCode() == HttpURLConnection.HTTP_OK;
		} catch (IOException e) {
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public static List<DlnaItem> parseHtmlByUrl(String url) throws IOException {
		return com.lanrefen.airmboiutils.utils.Util.parseHtmlByUrl(url);
	}

	/**
	 * The res urls of the same page.
	 */
	public static List<String> parseResUrlsByUrl(String url) throws IOException {
		List<String> urls = new ArrayList<String>();
		for (DlnaItem item : parseHtmlByUrl(url)) {
			urls.add(item.getResUrl());
		}
		return urls;
	}

	public static String formatDate(long time) {
		// A new formatter per call, since SimpleDateFormat is not thread-safe; the default time
		// zone applies.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(time));
	}

	/**
	 * An FTP listing's date; a listing without one gives "".
	 */
	public static String formatDate(Date date) {
		return date == null ? "" : formatDate(date.getTime());
	}

	public static String sizeintTosizeM(long size) {
		DecimalFormat df = new DecimalFormat("0.00");
		// 1023 gives "1023B" and 1536 gives "1.50K"; the decimal mark follows the default locale.
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024L * 1024) {
			return df.format(size / 1024.0) + "K";
		} else if (size < 1024L * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + "M";
		}
		return df.format(size / (1024.0 * 1024 * 1024)) + "G";
	}

	/**
	 * Milliseconds as "mm:ss".
	 */
	public static String long2DateString(long time) {
		long seconds = time / 1000;
		// 125000 gives "02:05"; minutes do not wrap at an hour, so 3723000 gives "62:03".
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}

	/**
	 * The media store's row for that file, or null.
	 */
	public static MusicBean getMusicBean(Context context, File file) {
		Cursor c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ALBUM_ID,
						MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
						MediaStore.Audio.Media.DATA },
				MediaStore.Audio.Media.DATA + "=?", new String[] { file.getAbsolutePath() }, null);
		if (c == null) {
			return null;
		}
		MusicBean bean = null;
		// DATA must match the absolute path exactly; only the first row is used, and the column
		// order matches MusicBean's constructor.
		if (c.moveToFirst()) {
			bean = new MusicBean(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4));
		}
		c.close();
		return bean;
	}

	/**
	 * Text whose GB bytes were read as ISO-8859-1 gets them read as GBK; text that is already
	 * decoded (a char above 0xFF) stays as it is.
	 */
	public static String TranEncodeTOGB(String text) {
		for (int i = 0; i < text.length(); i++) {
			// A char above 0xFF cannot come from ISO-8859-1 decoding, so such text is returned
			// untouched.
			if (text.charAt(i) > 0xFF) {
				return text;
			}
		}
		try {
			// ISO-8859-1 maps each char back to exactly one byte, so the original bytes come back
			// before being decoded as GBK.
			return new String(text.getBytes("ISO-8859-1"), "GBK");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}

	/**
	 * The phone's Wi-Fi address.
	 */
	public static InetAddress getLocalIpAddress(Context context) throws UnknownHostException {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		int ip = wifi.getConnectionInfo().getIpAddress();
		// Little-endian: the low byte is the first part.
		return InetAddress.getByAddress(new byte[] { (byte) ip, (byte) (ip >> 8),
				(byte) (ip >> 16), (byte) (ip >> 24) });
	}

	/**
	 * "ip:port" of the phone's media server.
	 */
	public static String getAddress(Context context) {
		// The context is not used; the value is null until a MediaServer starts and again after it
		// stops.
		return MediaServer.getHttpAddress();
	}

	/**
	 * Hands the media store's audio to the media server.
	 */
	public static void prepareMediaServer(Context context) {
		Cursor c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA }, null, null, null);
		if (c == null) {
			return;
		}
		while (c.moveToNext()) {
			// Column 0 is the id the server's /audio-item- paths use and column 1 the file path;
			// an id seen again is overwritten.
			MediaServer.addAudio(c.getString(0), c.getString(1));
		}
		c.close();
	}

	public static void showDownAndUploadProgress(Context context) {
		UpAndDownLoadDialog dialog = new UpAndDownLoadDialog(context, R.style.progress_dialog);
		dialog.show();
		// FTPUtil must already exist; the adapter is handed FTPUtil's own queue list.
		dialog.setAdapter(new UpAndDownProgressAdapter(context, FTPUtil.getInstance().getmQueue()));
	}

	/**
	 * Sorts the list itself by name, ignoring case.
	 */
	public static void orderFtpFileByName(List<FTPFile> files) {
		Collections.sort(files, new Comparator<FTPFile>() {
			@Override
			public int compare(FTPFile a, FTPFile b) {
				// Folders and files are sorted together, not grouped.
				return a.getName().compareToIgnoreCase(b.getName());
			}
		});
	}
}
