/*
 * Binds a list of MusicBean entries to rows inflated from music_item, each row showing the entry's
 * name and singer. The list is held in a static field, so every instance and the static
 * getMusicList see whichever list was set last, by a constructor or by setMusicList. getView
 * reuses recycled rows through a holder kept in the view's tag.
 */
package com.velrevio.share.custom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velrevio.share.activity.R;
import com.velrevio.share.base.MusicBean;

import java.util.List;

public class MusicListAdapter extends BaseAdapter {
	/**
	 * Static, so it is shared by all instances: replacing it in one adapter changes what getCount
	 * and getView of every other instance read.
	 */
	private static List<MusicBean> musicBeans;
	private LayoutInflater mInflater; // 动态加载指定文件到内存
	public MusicListAdapter(Context c, List<MusicBean> musicBeans)
	{
		MusicListAdapter.musicBeans = musicBeans;
		mInflater = (LayoutInflater) c
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * 返回项的个数
	 * 
	 * @return
	 */
	@Override
	public int getCount() {
		return musicBeans.size();
	}

	/**
	 * 返回项的内容 
	 * 
	 * @param position
	 * @return
	 */
	@Override
	public MusicBean getItem(int position) {
		return musicBeans.get(position);
	}

	/**
	 * 返回项的id
	 * 
	 * @param position
	 *            项的位置
	 * @return
	 */
	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id follows the row's place in the list, not the
		// entry itself.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GridHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.music_item, null);
			holder = new GridHolder();
			holder.musicName = convertView.findViewById(R.id.music_name);
			holder.musicSinger = convertView.findViewById(R.id.music_singer);
			// The holder stored in the tag lets a recycled row skip the findViewById lookups on
			// later binds.
			convertView.setTag(holder);// 解决卡顿
		} else {
			holder = (GridHolder) convertView.getTag();
		}
		holder.musicName.setText(musicBeans.get(position).getName());
		holder.musicSinger.setText(musicBeans.get(position).getSinger());
		convertView.setPadding(0, 0, 0, 0);
		return convertView;

	}
	
	public static List<MusicBean> getMusicList(){
		return musicBeans;
	}
	
	public void setMusicList(List<MusicBean> musicList){
		// Only swaps the shared list; no redraw is requested here.
		musicBeans = musicList;
	}

	private static class GridHolder {
		TextView musicName;
		TextView musicSinger;
	}
}
