// Stand-in for Android's media store provider (authority MediaStore.AUTHORITY, "media"), which
// the host lacks: it answers the MediaStore.Audio.Media queries the app makes from the audio
// files found under the external storage folder, and has no album art. Register it with
// Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY).
package com.velrevio.share.stub;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore.Audio.Media;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {
	private static final String[] COLUMNS = { Media._ID, Media.TITLE, Media.ARTIST, Media.ALBUM,
			Media.ALBUM_ID, Media.DATA, Media.DURATION };
	private static final List<String> AUDIO = Arrays.asList("mp3", "wav", "ogg", "m4a", "flac",
			"aac", "wma", "amr");

	@Override
	public boolean onCreate() {
		return true;
	}

	/**
	 * Every audio file is a row (any uri). A selection on DATA ("_data=?" with the path as
	 * argument, or "_data='path'") keeps that file only; other selections and the order are not read.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		String path = null;
		if (selection != null && selection.contains(Media.DATA)) {
			int quote = selection.indexOf('\'');
			path = quote < 0 ? selectionArgs[0] : selection.substring(quote + 1, selection.lastIndexOf('\''));
			path = new File(path).getAbsolutePath();
		}
		String[] columns = projection != null ? projection : COLUMNS;
		MatrixCursor cursor = new MatrixCursor(columns);
		List<File> files = new ArrayList<File>();
		// Unlike the real media store's database, which is filled by a scan, the folder is walked
		// on every query, so new files show at once.
		findAudio(Environment.getExternalStorageDirectory(), files);
		for (File file : files) {
			if (path != null && !path.equals(file.getAbsolutePath())) {
				continue;
			}
			Object[] row = new Object[columns.length];
			for (int i = 0; i < columns.length; i++) {
				row[i] = value(columns[i], file);
			}
			cursor.addRow(row);
		}
		return cursor;
	}

	/** Album art and every other file: none. */
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		throw new FileNotFoundException("no album art: " + uri);
	}

	@Override
	public String getType(Uri uri) {
		// The real media store gives a type per URI, with a single audio row being
		// vnd.android.cursor.item/audio. This stub gives the directory type for every URI.
		return "vnd.android.cursor.dir/audio";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// The real media store lets apps insert, update and delete rows. This stub throws on all
		// three.
		throw new UnsupportedOperationException("read-only media store stand-in");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("read-only media store stand-in");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("read-only media store stand-in");
	}

	private static void findAudio(File dir, List<File> out) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		Arrays.sort(files);
		for (File file : files) {
			if (file.isDirectory()) {
				findAudio(file, out);
			} else if (AUDIO.contains(extension(file.getName()))) {
				out.add(file);
			}
		}
	}

	/**
	 * Like the scanner with no tags: title is the name without extension, album the folder,
	 * artist unknown. Ids come from the path, so they stay the same between queries.
	 */
	private static Object value(String column, File file) {
		String name = file.getName();
		if (Media._ID.equals(column)) {
			return id(file.getAbsolutePath());
		} else if (Media.TITLE.equals(column)) {
			return name.substring(0, name.lastIndexOf('.'));
		} else if (Media.ARTIST.equals(column)) {
			return "<unknown>";
		} else if (Media.ALBUM.equals(column)) {
			return file.getParentFile().getName();
		} else if (Media.ALBUM_ID.equals(column)) {
			return id(file.getParentFile().getAbsolutePath());
		} else if (Media.DATA.equals(column)) {
			return file.getAbsolutePath();
		} else if (Media.DURATION.equals(column)) {
			// The real media store has a duration for every audio format it reads. This stub gives
			// 0 for everything but WAV.
			return "wav".equals(extension(name)) ? wavDuration(file) : 0L;
		}
		return null;
	}

	private static long id(String path) {
		return path.hashCode() & 0x7fffffffL;
	}

	private static String extension(String name) {
		return name.substring(name.lastIndexOf('.') + 1).toLowerCase();
	}

	/** Milliseconds from the RIFF chunks: data size / byte rate of the fmt chunk; 0 if unreadable. */
	public static long wavDuration(File file) {
		try {
			RandomAccessFile in = new RandomAccessFile(file, "r");
			try {
				byte[] head = new byte[8];
				long byteRate = 0;
				for (long pos = 12; pos + 8 <= in.length();) {
					in.seek(pos);
					in.readFully(head);
					long size = le(head, 4);
					String chunk = new String(head, 0, 4, "US-ASCII");
					if (chunk.equals("fmt ")) {
						in.seek(pos + 16);
						in.readFully(head, 0, 4);
						byteRate = le(head, 0);
					} else if (chunk.equals("data") && byteRate > 0) {
						return size * 1000 / byteRate;
					}
					pos += 8 + size + (size & 1);
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return 0;
		}
		return 0;
	}

	private static long le(byte[] b, int off) {
		return (b[off] & 0xffL) | (b[off + 1] & 0xffL) << 8 | (b[off + 2] & 0xffL) << 16
				| (b[off + 3] & 0xffL) << 24;
	}
}
