/*
 * Fetches one category page from the box found earlier, keeping the parsed items in list. Back on
 * the UI thread it either broadcasts REFRESH_LISTVIEW or shows a failure toast.
 */
package com.lanrefen.airmboiutils.asyn;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.lanrefen.airmboiutils.R;
import com.lanrefen.airmboiutils.base.DlnaItem;
import com.lanrefen.airmboiutils.utils.Util;

import java.io.IOException;
import java.util.List;

/**
 * Reloads one box list; getList() holds it when REFRESH_LISTVIEW is broadcast.
 */
public class AsynRefreshListView extends AsyncTask<String, Void, Boolean> {
	private Context context;
	private String categoryItem;
	private List<DlnaItem> list;

	public AsynRefreshListView(Context context, String categoryItem) {
		this.context = context;
		this.categoryItem = categoryItem;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		try {
			// categoryItem is appended straight after the address, so it must begin with a slash.
			list = Util.parseHtmlByUrl("http://" + Util.info.getIp() + categoryItem);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean ok) {
		if (ok) {
			context.sendBroadcast(new Intent(Util.REFRESH_LISTVIEW));
		} else {
			Toast.makeText(context, R.string.refresh_failure, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Null until a refresh succeeds; read it only after the broadcast arrives.
	 */
	public List<DlnaItem> getList() {
		return list;
	}
}
