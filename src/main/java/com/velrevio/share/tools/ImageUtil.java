/*
 * Helpers for decoding pictures: a downsampling factor for a known picture size, and a song's
 * album art from the media store with the app's default picture as fallback.
 */
package com.velrevio.share.tools;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.velrevio.share.activity.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * 图片工具: sample sizes and album art of the media store.
 */
public class ImageUtil {
	private static final Uri ALBUM_ART = Uri.parse("content://media/external/audio/albumart");

	/**
	 * The power of two to sample by so that the larger side (options.outWidth/outHeight) fits
	 * maxSize.
	 */
	public static int computeSampleSize(BitmapFactory.Options options, int maxSize) {
		int larger = Math.max(options.outWidth, options.outHeight);
		int sampleSize = 1;
		// For 4000 by 3000 and maxSize 1000: 4000 and 2000 are too big and 1000 fits, so the
		// result is 4, giving 1000 by 750.
		while (larger / sampleSize > maxSize) {
			sampleSize *= 2;
		}
		return sampleSize;
	}

	/**
	 * The album's art (the song's own when albumId < 0), or null when the media store has none
	 * (album_picture when allowDefault).
	 */
	public static Bitmap getArtwork(Context context, long songId, long albumId, boolean allowDefault) {
		Uri uri = albumId < 0 ? Uri.parse("content://media/external/audio/media/" + songId + "/albumart")
				: ContentUris.withAppendedId(ALBUM_ART, albumId);
		try {
			// A missing picture throws FileNotFoundException, an IOException, so it falls through
			// to the default.
			InputStream in = context.getContentResolver().openInputStream(uri);
			try {
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				if (bitmap != null) {
					return bitmap;
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			// no art
		}
		return allowDefault ? BitmapFactory.decodeResource(context.getResources(), R.drawable.album_picture) : null;
	}
}
