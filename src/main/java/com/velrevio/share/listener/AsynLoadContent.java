/*
 * Runs downloads between onPreExecute and onPostExecute. The dialog opens first, then
 * doInBackground downloads each item in turn to the SD card work folder under the item's file
 * name. Back on the UI thread the dialog closes and the resulting message is toasted.
 */
package com.velrevio.share.listener;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.lanrefen.airmboiutils.base.DlnaItem;
import com.velrevio.share.activity.R;
import com.velrevio.share.base.Constants;
import com.velrevio.share.custom.dialog.DownloadProgressDialog;
import com.velrevio.share.tools.DownloadUtil;
import com.velrevio.share.tools.Util;

import java.io.File;

/**
 * Downloads box items into the download folder under a progress dialog; with open, shows the
 * downloaded file in a viewer. maxLength -1 means no limit.
 */
public class AsynLoadContent extends AsyncTask<DlnaItem, Void, Integer> {
	private Context context;
	private boolean open;
	private int maxLength;
	private DownloadProgressDialog dialog;
	/**
	 * Target of the last item; onPostExecute opens this one.
	 */
	private File file;

	public AsynLoadContent(Context context, boolean open, int maxLength) {
		this.context = context;
		this.open = open;
		this.maxLength = maxLength;
	}

	@Override
	protected void onPreExecute() {
		dialog = new DownloadProgressDialog(context, R.style.progress_dialog);
		dialog.show();
	}

	@Override
	protected Integer doInBackground(DlnaItem... items) {
		// With no items the result stays failure and file stays null.
		int result = R.string.failure;
		for (DlnaItem item : items) {
			file = new File(Util.getSDCardPath() + Constants.workSpace + item.getFileName());
			// The result is a string id; each item overwrites it, so the toast reports the last
			// item's outcome.
			result = DownloadUtil.downloadFile(context, item.getResUrl(), file, maxLength);
		}
		return result;
	}

	@Override
	protected void onPostExecute(Integer result) {
		dialog.dismiss();
		Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
		// Only R.string.sure counts as success for opening the file.
		if (open && result == R.string.sure) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file), Util.getMimeTypeByFileName(file.getName()));
			context.startActivity(intent);
		}
	}
}
