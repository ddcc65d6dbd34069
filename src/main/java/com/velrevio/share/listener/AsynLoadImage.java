/*
 * Fills an ImageView from urls in order. Each url goes through BitmapCache on a background thread,
 * and every bitmap but the last is published to the view as it arrives. The last sets the final
 * image and hides the progress bar.
 */
package com.velrevio.share.listener;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.velrevio.share.tools.BitmapCache;

/**
 * Loads images through BitmapCache off the UI thread into the view; with two urls the first
 * shows while the second loads.
 */
public class AsynLoadImage extends AsyncTask<String, Bitmap, Bitmap> {
	private Context context;
	private ImageView imageView;
	private ProgressBar progressBar;
	/**
	 * Passed to BitmapCache with each url; GalleryAdapter passes false.
	 */
	private boolean isThumbnail;

	public AsynLoadImage(Context context, ImageView imageView, ProgressBar progressBar, boolean isThumbnail) {
		this.context = context;
		this.imageView = imageView;
		this.progressBar = progressBar;
		this.isThumbnail = isThumbnail;
	}

	@Override
	protected void onPreExecute() {
		if (progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected Bitmap doInBackground(String... urls) {
		Bitmap bitmap = null;
		for (int i = 0; i < urls.length; i++) {
			try {
				bitmap = BitmapCache.getInstance().getBitmap(context, urls[i], isThumbnail);
			} catch (Exception e) {
				e.printStackTrace();
				// A failing url is skipped and not published; if the last url fails, the bitmap
				// before it becomes the final image.
				continue;
			}
			// Example with a thumbnail url then a full url: the thumbnail shows at once, then
			// onPostExecute replaces it with the full picture.
			if (i < urls.length - 1) {
				publishProgress(bitmap);
			}
		}
		return bitmap;
	}

	@Override
	protected void onProgressUpdate(Bitmap... values) {
		// A null bitmap from the cache leaves the current picture in place.
		if (values[0] != null) {
			imageView.setImageBitmap(values[0]);
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
	}
}
