/*
 * Feeds MyGallery: each position's url is loaded into a MyImageView by its own AsynLoadImage task,
 * at full size and without a progress bar, so pictures appear as they arrive.
 */
package com.velrevio.share.custom.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.velrevio.share.custom.MyImageView;
import com.velrevio.share.listener.AsynLoadImage;

import java.util.List;

/**
 * One MyImageView a url. The list is the caller's own, so addDataSet grows it for the caller too.
 */
@SuppressWarnings("deprecation")
public class GalleryAdapter extends BaseAdapter {
	private Context context;
	private List<String> urls;

	public GalleryAdapter(Context context, List<String> urls) {
		this.context = context;
		this.urls = urls;
	}

	/**
	 * Callers must call notifyDataSetChanged afterwards; adding alone doesn't update the gallery.
	 */
	public void addDataSet(List<String> list) {
		urls.addAll(list);
	}

	@Override
	public int getCount() {
		return urls.size();
	}

	@Override
	public String getItem(int position) {
		return urls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyImageView imageView;
		// A reused view keeps its old picture until the new load ends, since the task sets a
		// bitmap only when one arrives.
		if (convertView instanceof MyImageView) {
			imageView = (MyImageView) convertView;
		} else {
			imageView = new MyImageView(context);
			imageView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		// A new task starts on every getView call, including repeat calls for the same position.
		new AsynLoadImage(context, imageView, null, false).execute(urls.get(position));
		return imageView;
	}
}
