/*
 * Shows files and folders in select_item rows, sorted by name whenever a data set is given, and
 * tracks which file paths the user has ticked. Folders get a folder icon and no checkbox. Files
 * get an icon chosen from the MIME type of their name, and image files are loaded asynchronously
 * from disk only while shouldLoad is true. Ticks are kept as absolute paths in selectedList, which
 * outlives recycled rows and is reapplied to each checkbox on every bind.
 */
package com.velrevio.share.custom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrefen.airmboiutils.utils.Util;
import com.velrevio.share.activity.R;
import com.velrevio.share.listener.AsynLoadImage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SelectFileAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<File> dataSet;
	/**
	 * Absolute paths of ticked files. This list, not the checkbox views, holds the selection,
	 * because row views are reused for other files.
	 */
	private List<String> selectedList = new ArrayList<String>();
	/**
	 * When false, image files show the generic image icon instead of starting a load task on each
	 * bind.
	 */
	private boolean shouldLoad = true;
	private Context context;

	public SelectFileAdapter(List<File> dataSet, Context c) {
		context = c;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.dataSet = dataSet;
		// The name ordering is applied here and again in setDataSet, so positions follow name
		// order for each list passed in.
		Util.orderFileByName(this.dataSet);
	}

	public List<File> getDataSet() {
		return dataSet;
	}

	public void setDataSet(List<File> dataSet) {
		this.dataSet = dataSet;
		Util.orderFileByName(this.dataSet);
	}

	public boolean isShouldLoad() {
		return shouldLoad;
	}

	public void setShouldLoad(boolean shouldLoad) {
		this.shouldLoad = shouldLoad;
	}

	@Override
	public int getCount() {
		return dataSet.size();
	}

	@Override
	public File getItem(int position) {
		return dataSet.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	static class ListHolder {
		ImageView fileImage;
		TextView fileName;
		TextView fileInfo;
		CheckBox checkbox;
	}

	/**
	 * Holder of the row bound most recently; it is reassigned on every getView call.
	 */
	private ListHolder holder;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final File item = dataSet.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.select_item, null);
			holder = new ListHolder();
			holder.fileImage = convertView.findViewById(R.id.file_image);
			holder.fileName = convertView.findViewById(R.id.file_text);
			holder.fileInfo = convertView.findViewById(R.id.file_info);
			holder.checkbox = convertView.findViewById(R.id.checkFile);
			convertView.setTag(holder);
		} else {
			holder = (ListHolder) convertView.getTag();
		}
		holder.fileName.setText(item.getName());
		// Made visible first because a recycled folder row may have hidden it.
		holder.checkbox.setVisibility(View.VISIBLE);
		if (item.isDirectory()) {
			holder.fileImage.setImageResource(R.drawable.folder_icon);
			holder.checkbox.setVisibility(View.GONE);// 文件夹
		} else {
			String fileMimeType = com.velrevio.share.tools.Util.getMimeTypeByFileName(item.getName());
			// The checks are substring matches on the MIME type, tried in this order. For example,
			// image/png takes the image branch, and any type containing "text" gets the text icon.
			if (fileMimeType.contains("image")) {
				if (isShouldLoad()) {
					// A new load task is started on each bind of an image row, targeting this
					// row's image view.
					AsynLoadImage asyn = new AsynLoadImage(context,
							holder.fileImage, null, true);
					asyn.execute(item.getAbsolutePath());
				} else {
					holder.fileImage.setImageResource(R.drawable.image_icon);
				}

			} else if (fileMimeType.contains("audio")) {
				holder.fileImage.setImageResource(R.drawable.audio_icon);
			} else if (fileMimeType.contains("video")) {
				holder.fileImage.setImageResource(R.drawable.video_icon);
			} else if (fileMimeType.contains("text")
					|| fileMimeType.contains("application/pdf")
					|| fileMimeType.contains("application/vnd.ms-powerpoint")
					|| fileMimeType.contains("application/vnd.ms-works")
					|| fileMimeType.contains("application/msword")) {
				holder.fileImage.setImageResource(R.drawable.text_icon);
			} else {
				holder.fileImage.setImageResource(R.drawable.unrecognized);
			}
		}

		holder.fileInfo.setText(getFileInfo(item));
		// The listener is replaced before setChecked below. As a result, the state change that
		// setChecked triggers is applied to this row's file, not to the file the recycled view
		// showed before.
		holder.checkbox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Binding a selected item checks the box again: add the path only once.
						if (isChecked && !selectedList.contains(item.getAbsolutePath())) {
							selectedList.add(item.getAbsolutePath());
						} else if (!isChecked) {
							selectedList.remove(item.getAbsolutePath());
						}

					}
				});
		// Restores the tick from selectedList. The listener above fires on this change and leaves
		// the list unchanged.
		if (selectedList.contains(item.getAbsolutePath())) {
			holder.checkbox.setChecked(true);
		} else {
			holder.checkbox.setChecked(false);
		}
		return convertView;
	}

	public List<String> getSelectedList() {
		return selectedList;
	}

	public void setSelectedList(List<String> selectedList) {
		this.selectedList = selectedList;
	}

	/**
	 * Directories yield only the date text. Files yield the size text, then " , ", then the date
	 * text.
	 */
	public String getFileInfo(File file) {
		String fileInfo = "";
		String date = com.velrevio.share.tools.Util.formatDate(file.lastModified());
		String size = com.velrevio.share.tools.Util.sizeintTosizeM(file.length());
		if (!file.isDirectory()) {
			fileInfo = size + " , " + date;
		}
		return fileInfo.equals("") ? date : fileInfo;
	}
}
