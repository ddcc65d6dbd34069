/*
 * Opens what a tapped row stands for in DlnaActivity. Photo-grid taps are handled first, by
 * whether mark mode is on. Other list taps are dispatched by the contents list type and, for
 * files, by the mime type guessed from the file name. Images go to the activity's viewer, audio to
 * its player, and the rest to a system ACTION_VIEW intent or the document view.
 */
package com.velrevio.share.listener;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import com.lanrefen.airmboiutils.base.DlnaItem;
import com.velrevio.share.activity.DlnaActivity;
import com.velrevio.share.activity.R;
import com.velrevio.share.base.MusicBean;
import com.velrevio.share.custom.adapter.ImageGridAdapter;
import com.velrevio.share.tools.Util;

import it.sauronsoftware.ftp4j.FTPFile;

import java.io.File;

/**
 * Item taps of DlnaActivity's contents list (by contents list type) and photo grid.
 */
public class MyOnItemClickListener implements AdapterView.OnItemClickListener {
	private DlnaActivity activity;

	public MyOnItemClickListener(DlnaActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		if (parent.getId() == R.id.image_grid) {
			DlnaItem photo = (DlnaItem) item;
			if (activity.isCanDown()) {
				ImageGridAdapter adapter = activity.getImageGridAdapter();
				// contains uses DlnaItem's equals, so a second tap on a marked photo unmarks it.
				if (adapter.getDownlist().contains(photo)) {
					adapter.removeDownItem(photo);
				} else {
					adapter.addDownItem(photo);
				}
				adapter.notifyDataSetChanged();
			} else {
				activity.showImage(photo.getResUrl());
			}
			return;
		}
		switch (activity.getContentsListType()) {
		case 0:// box list
			DlnaItem dlnaItem = (DlnaItem) item;
			String type = Util.getMimeTypeByFileName(dlnaItem.getFileName());
			if (type.contains("image")) {
				activity.showImage(dlnaItem.getResUrl());
			} else if (type.contains("audio")) {
				activity.playMusic(dlnaItem.getResUrl(), false);
			} else if (type.contains("video")) {
				view(Uri.parse(dlnaItem.getResUrl()), type);
			} else {
				activity.togoDocument(dlnaItem);
			}
			break;
		case 1:// FTP
			FTPFile ftpFile = (FTPFile) item;
			// Only folders react; a tapped file does nothing here.
			if (ftpFile.getType() == FTPFile.TYPE_DIRECTORY) {
				activity.changeFtpData(ftpFile.getName(), false);
			}
			break;
		case 2:// local downloads
			File file = (File) item;
			String mimeType = Util.getMimeTypeByFileName(file.getName());
			if (mimeType.contains("image")) {
				activity.showImage(file.getAbsolutePath());
			} else if (mimeType.contains("audio")) {
				activity.playMusic(file.getAbsolutePath(), true);
			} else {
				view(Uri.fromFile(file), mimeType);
			}
			break;
		case 3:// music categories: box music, local music
			// Row 0 opens category 5; any other row opens the local music list of type 4.
			activity.showMusicCategories(position == 0 ? 5 : 4);
			break;
		case 4:// local music
			activity.playMusic(((MusicBean) item).getPath(), false);
			break;
		}
	}

	private void view(Uri uri, String mimeType) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, mimeType);
		activity.startActivity(intent);
	}
}
