/*
 * Queries the media store on a background thread and hands the rows to MusicListAdapter on the UI
 * thread. The adapter's list is replaced, not merged, and then redrawn.
 */
package com.velrevio.share.listener;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.velrevio.share.base.MusicBean;
import com.velrevio.share.custom.adapter.MusicListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 加载本地音乐: reads the media store's music off the UI thread, then shows it in the adapter.
 */
public class AsynLoadMusicList extends AsyncTask<String, Void, List<MusicBean>> {
	private MusicListAdapter adapter;
	private Context context;

	public AsynLoadMusicList(MusicListAdapter adapter, Context context) {
		this.adapter = adapter;
		this.context = context;
	}

	@Override
	protected List<MusicBean> doInBackground(String... params) {
		List<MusicBean> list = new ArrayList<MusicBean>();
		// Only rows flagged IS_MUSIC are kept, which leaves out ringtones and notification sounds
		// the store also lists; rows come in the store's default order.
		Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ALBUM_ID,
						MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
						MediaStore.Audio.Media.DATA },
				MediaStore.Audio.Media.IS_MUSIC + "!=0", null, MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
		// Column indexes follow the projection above: 0 id, 1 album id, 2 title, 3 artist, 4 path.
		while (cursor.moveToNext()) {
			list.add(new MusicBean(cursor.getString(0), cursor.getString(1), cursor.getString(2),
					cursor.getString(3), cursor.getString(4)));
		}
		// Closed here because the adapter receives only the copied beans, not the cursor.
		cursor.close();
		return list;
	}

	@Override
	protected void onPostExecute(List<MusicBean> result) {
		adapter.setMusicList(result);
		adapter.notifyDataSetChanged();
	}
}
