/*
 * Dispatches the taps of DlnaActivity's buttons by view id to the activity's own methods. Category
 * buttons pick a whole-list or a paged category by the box version. The sync button's action
 * depends on which contents list is showing: on the photo grid it toggles a mark-for-download mode
 * and then downloads the marked photos, and otherwise it refreshes, deletes a batch or syncs
 * files.
 */
package com.velrevio.share.listener;

import android.content.Intent;
import android.view.View;

import com.lanrefen.airmboiutils.base.DlnaItem;
import com.lanrefen.airmboiutils.utils.Util;
import com.velrevio.share.activity.DlnaActivity;
import com.velrevio.share.activity.R;
import com.velrevio.share.activity.SelectFileActivity;
import com.velrevio.share.activity.whatnews.WhatsNewActivity;
import com.velrevio.share.base.Constants;
import com.velrevio.share.custom.adapter.ImageGridAdapter;

import java.util.List;

/**
 * Clicks of DlnaActivity's categories, its contents title bar and its upload view.
 */
public class MyOnClickListener implements View.OnClickListener {
	private DlnaActivity activity;

	public MyOnClickListener(DlnaActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backup:
			activity.showDataUpload();
			break;
		case R.id.download:
			activity.showLocalContentsListview();
			break;
		case R.id.help:
			activity.startActivity(new Intent(activity, WhatsNewActivity.class));
			break;
		case R.id.music:
			activity.initContentsView();
			activity.showMusicCategories(3);
			break;
		case R.id.video:
			activity.showDlnaContentsListview(isWholeList() ? Constants.WHOLE_VIDEO_CATEGORY : Constants.VIDEO_CATEGORY);
			break;
		case R.id.image:
			activity.showDlnaContentsListview(isWholeList() ? Constants.WHOLE_IMAGE_CATEGORY : Constants.THUMBNAIL_CATEGORY);
			break;
		case R.id.text:
			// Set before the list is shown, so showDlnaContentsListview already sees the flag.
			activity.setInDocument(true);
			activity.showDlnaContentsListview(isWholeList() ? Constants.WHOLE_TEXT_CATEGORY : Constants.TEXT_CATEGORY);
			break;
		case R.id.folder:
			activity.showFtpContentsListview();
			break;
		case R.id.back_up:
			activity.toUp();
			break;
		case R.id.select_file:
			activity.startActivity(new Intent(activity, SelectFileActivity.class));
			break;
		case R.id.sync:
			sync();
			break;
		}
	}

	/**
	 * An empty box version means an older box whose lists come whole (the "...1" forms), as
	 * DlnaActivity's isWholeList is set.
	 */
	private boolean isWholeList() {
		// Util here is the imported library's Util, not the tools one; while its info is null the
		// paged categories are used.
		return Util.info != null && "".equals(Util.info.getVersion());
	}

	private void sync() {
		// List types follow MyOnItemClickListener: 0 box list, 1 FTP, 2 local downloads.
		switch (activity.getContentsListType()) {
		case 0:
			if (Constants.THUMBNAIL_CATEGORY.equals(activity.getCategoryItem())) {
				ImageGridAdapter adapter = activity.getImageGridAdapter();
				if (!activity.isCanDown()) {
					// First tap: photo taps now mark photos for download.
					activity.setCanDown(true);
					activity.sync.setText(R.string.download);
				} else {
					// Second tap: the marked photos download in one task; with none marked no task
					// starts, but the mode, marks and button text are reset either way.
					List<DlnaItem> list = adapter.getDownlist();
					if (list.size() > 0) {
						new AsynLoadContent(activity, false, -1).execute(list.toArray(new DlnaItem[list.size()]));
					}
					activity.setCanDown(false);
					// The task got its own array from toArray, so clearing the marks here leaves
					// its items intact.
					adapter.clearDownList();
					adapter.notifyDataSetChanged();
					activity.sync.setText(R.string.edit);
				}
			} else {
				activity.refresh();
			}
			break;
		case 1:
			activity.batchDelete();
			break;
		case 2:
			activity.syncFile();
			break;
		}
	}
}
