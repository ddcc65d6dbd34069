/*
 * Shows a swipeable gallery of the image addresses passed in the launching intent, opening at the
 * one that matches the "url" extra. Each time an item is selected, the zoom fields are reset and
 * an AsynLoadImage task loads the picture into that item's view. The task is given either the
 * thumbnail address or the full-size address, depending on whether the file is already cached.
 * When the user reaches the last item of a list whose size is a multiple of 60, the next page is
 * fetched on a worker thread. The handler then appends the new addresses to the adapter on the
 * main thread.
 */
package com.velrevio.share.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.velrevio.share.base.Constants;
import com.velrevio.share.custom.MyGallery;
import com.velrevio.share.custom.MyImageView;
import com.velrevio.share.custom.adapter.GalleryAdapter;
import com.velrevio.share.listener.AsynLoadImage;
import com.velrevio.share.tools.BitmapCache;
import com.velrevio.share.tools.Util;

import java.io.File;
import java.util.List;

public class ImageShowActivity extends Activity {
	private MyGallery gallery;
	private GalleryAdapter adapter;
	private String url;
	private List<String> urls;
	/**
	 * Index of the starting address in urls; indexOf gives -1 when it is absent.
	 */
	private int position = 0;
	private ProgressBar waiting;
	/**
	 * Set in init from the default display; static, so every instance shares the values.
	 */
	public static int screenHeight;
	public static int screenWidth;
	/**
	 * Pinch-zoom state, cleared on every selection so each image starts unscaled.
	 */
	float beforeLength = 0.0f;
	float afterLength = 0.0f;
	boolean isScale = false;
	float currentScale = 1.0f;
	/**
	 * Page number sent with the next fetch; -1 turns paging off.
	 */
	private int pageNum = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	void init() {
		setContentView(R.layout.activity_show_image);
		Bundle bundle = getIntent().getExtras();
		// Without extras there is nothing to show, so the activity closes before reading any of
		// them.
		if (bundle == null) {
			finish();
			return;
		}

		url = bundle.getString("url");
		pageNum = bundle.getInt("pageNum", -1);
		urls = bundle.getStringArrayList("urls");
		position = urls.indexOf(url);

		waiting = findViewById(R.id.waiting);
		gallery = findViewById(R.id.gallery);
		gallery.setVerticalFadingEdgeEnabled(false);
		gallery.setHorizontalFadingEdgeEnabled(false);

		adapter = new GalleryAdapter(ImageShowActivity.this, urls);
		gallery.setAdapter(adapter);
		gallery.setSelection(position);
		screenWidth = this.getWindow().getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = this.getWindow().getWindowManager().getDefaultDisplay().getHeight();

		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				currentScale = 1.0f;
				isScale = false;
				beforeLength = 0.0f;
				afterLength = 0.0f;
				String url = urls.get(position);
				// Example: with 60 items, selecting index 59 passes 60 % 60 == 0 and loads more;
				// after a short page brings the count to 85, the check fails and paging stops.
				if (position == adapter.getCount() - 1) {
					if (adapter.getCount() % 60 == 0) {
						loadNextPage();
					}
				}
				if (url.startsWith("http")) {
					// The whole image's file in the cache, named after its own address.
					File file = BitmapCache.getInstance().getDownFile(url.replaceFirst("Thumbnails", "MediaItems"), false);
					if (!file.exists()) {
						// For an uncached image the waiting bar is passed in, and
						// Util.isAvailableUri decides whether the first argument is the thumbnail
						// address or the full-size one.
						if (!Util.isAvailableUri(url)) {
							AsynLoadImage load = new AsynLoadImage(ImageShowActivity.this, (MyImageView) view,
									waiting, false);
							String originalUrl = url.replaceFirst("Thumbnails", "MediaItems");
							load.execute(originalUrl, originalUrl);
						} else {
							AsynLoadImage load = new AsynLoadImage(ImageShowActivity.this, (MyImageView) view,
									waiting, false);
							String originalUrl = url.replaceFirst("Thumbnails", "MediaItems");
							load.execute(url, originalUrl);
						}
					} else {
						// A cached file needs no waiting bar.
						AsynLoadImage load = new AsynLoadImage(ImageShowActivity.this, (MyImageView) view, null, false);
						String originalUrl = url.replaceFirst("Thumbnails", "MediaItems");
						load.execute(originalUrl, originalUrl);
					}
				} else {
					// Addresses not starting with "http" are loaded unchanged.
					AsynLoadImage load = new AsynLoadImage(ImageShowActivity.this, (MyImageView) view, null, false);
					load.execute(url, url);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	public void loadNextPage() {
		if (pageNum != -1)
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						List<String> list = Util.parseResUrlsByUrl("http://"
								+ com.lanrefen.airmboiutils.utils.Util.info.getIp() + Constants.THUMBNAIL_CATEGORY
								+ pageNum);
						// Raised only after a successful fetch, so a failed request asks for the
						// same page again.
						pageNum++;
						handler.obtainMessage(0, list).sendToTarget();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();

	}

	/**
	 * Adds fetched pages on the thread that created the activity, since the adapter is changed
	 * here and not on the worker.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 0) {
				adapter.addDataSet((List<String>) msg.obj);
				adapter.notifyDataSetChanged();
			}
			return false;
		}
	});

}
