/*
 * Adapter for the music category list: names come from the string array and icons from ICONS,
 * matched by position.
 */
package com.velrevio.share.custom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrevio.share.activity.R;

/**
 * The two music categories of R.array.musics: 0 the box's music, 1 this phone's music.
 */
public class MusicCategoryAdapter extends BaseAdapter {
	/**
	 * Needs at least as many entries as R.array.musics has; a longer array would index past ICONS
	 * in getView.
	 */
	private static final int[] ICONS = { R.drawable.cn_music, R.drawable.audio_icon };
	private LayoutInflater mInflater;
	private String[] names;

	public MusicCategoryAdapter(Context context) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		names = context.getResources().getStringArray(R.array.musics);
	}

	@Override
	public int getCount() {
		return names.length;
	}

	@Override
	public String getItem(int position) {
		return names[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Rows are inflated once and then reused; both fields are set every time, so a reused
			// row shows the right category.
			convertView = mInflater.inflate(R.layout.content_item, null);
		}
		((ImageView) convertView.findViewById(R.id.content_icon)).setImageResource(ICONS[position]);
		((TextView) convertView.findViewById(R.id.content_name)).setText(names[position]);
		return convertView;
	}
}
