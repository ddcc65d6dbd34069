/*
 * Feeds an FTP listing into select_item rows, each with a type icon, the name, a size and date
 * line from getFileInfo, and an optional checkbox. Icons are chosen by the directory flag first,
 * then by substrings of the MIME type guessed from the name. Selection paths join the hosting
 * DlnaActivity's current absolute path, a slash and the file name. So with isCheckable true the
 * context must be a DlnaActivity, and while this adapter and list are kept, a path such as
 * "/pub/a.txt" shows as checked again when that folder is listed.
 */
package com.velrevio.share.custom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrevio.share.activity.DlnaActivity;
import com.velrevio.share.activity.R;
import com.velrevio.share.tools.Util;

import it.sauronsoftware.ftp4j.FTPFile;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists FTP entries ordered by name. When isCheckable is true, each row gets a checkbox, and
 * checked files are tracked by full path in selectedList.
 */
public class FtpContentsAdapter extends MyBaseAdapter{
	private LayoutInflater mInflater;
	private List<FTPFile> dataSet;
	private GridHolder holder;
	private Context context;
	private boolean isCheckable;
	/**
	 * Only the checkbox listener adds or removes entries. Paths from other folders therefore
	 * remain until they are unchecked or the list is replaced through setSelectedList.
	 */
	private List<String> selectedList;
	
	public FtpContentsAdapter(List<FTPFile> dataSet, Context context, boolean isCheckable) {
	    this.mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    this.context = context;
	    selectedList = new ArrayList<String>();
	    this.isCheckable = isCheckable;
	    // Going through setDataSet means the constructor's list is sorted too.
	    setDataSet(dataSet);
	}
	
	public List<FTPFile> getDataSet(){
		return dataSet;
	}

	public void setDataSet(List<FTPFile> dataSet) {
		this.dataSet = dataSet;
		// Called for its effect on the stored list; any returned value is dropped.
		Util.orderFtpFileByName(this.dataSet);
	}

	@Override
	public int getCount() {
		return dataSet.size();
	}

	@Override
	public Object getItem(int position) {
		return dataSet.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.select_item, null);

			holder = new GridHolder();

			holder.fileImage = convertView.findViewById(R.id.file_image);
			holder.fileName = convertView.findViewById(R.id.file_text);
			holder.fileInfo = convertView.findViewById(R.id.file_info);

			holder.checkbox=convertView.findViewById(R.id.checkFile);
			convertView.setTag(holder);
		} else {
			holder = (GridHolder) convertView.getTag();
		}
		
		final FTPFile file = dataSet.get(position);

		holder.fileName.setText(file.getName());

		holder.fileInfo.setText(getFileInfo(file));

		String itemType = Util.getMimeTypeByFileName(file.getName());

		// Made visible again because a recycled row may have hidden it. Directory rows and
		// isCheckable == false hide it below.
		holder.checkbox.setVisibility(View.VISIBLE);
		
		// The directory test comes before the MIME checks, so a directory named "x.jpg" still gets
		// the folder icon and no checkbox.
		if (file.getType() == FTPFile.TYPE_DIRECTORY) { 
			holder.fileImage.setImageResource(R.drawable.folder_icon);
			holder.checkbox.setVisibility(View.GONE);	
		} else if (itemType.contains("image")) {
			holder.fileImage.setImageResource(R.drawable.image_icon);
		} else if (itemType.contains("audio")) {
			holder.fileImage.setImageResource(R.drawable.audio_icon);
		} else if (itemType.contains("video")) {
			holder.fileImage.setImageResource(R.drawable.video_icon);
		} else if (itemType.contains("text")
				|| itemType.contains("application/pdf")
				|| itemType.contains("application/vnd.ms-powerpoint")
				|| itemType.contains("application/vnd.ms-works")
				|| itemType.contains("application/msword")) {
			holder.fileImage.setImageResource(R.drawable.text_icon);
		} else {
			holder.fileImage.setImageResource(R.drawable.unrecognized);
		}
		if(isCheckable){		
			// The listener is attached before the checked state is restored below. Restoring the
			// state therefore runs this row's listener, not the one left by the row this view
			// showed before, and a path already selected is not added again.
			holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// The path is built when the box changes, from the activity's path at that
					// moment.
					String name = ((DlnaActivity) context).getCurrenAbsolutePath()+"/"+file.getName();
					// Checking a path that is already selected does not add it twice, and
					// unchecking removes it only if present.
					if(isChecked && !selectedList.contains(name)) {
						 selectedList.add(name);
					}else if(!isChecked) {
						 if (selectedList.contains(name)) {
						    selectedList.remove(name);
						 }
					}		
				}
			});	
			if (selectedList.contains(((DlnaActivity) context).getCurrenAbsolutePath()+"/"+file.getName())) {
				holder.checkbox.setChecked(true);
			}else{
				holder.checkbox.setChecked(false);
			}
		}else{
			holder.checkbox.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * The size text is computed for every entry but is prefixed, followed by " , ", only for
	 * non-directories; directories show the date text alone.
	 */
	public String getFileInfo(FTPFile file) {
		String info = Util.formatDate(file.getModifiedDate());

		String size = Util.sizeintTosizeM(file.getSize());
		if (file.getType() != FTPFile.TYPE_DIRECTORY) {
			info = size + " , " + info;
		}
		return info;
	}

	private static class GridHolder {
		ImageView fileImage;
		TextView fileName;
		TextView fileInfo;
		CheckBox checkbox;
	}
	public List<String> getSelectedList(){
		return selectedList;
	}

	/**
	 * Replaces the reference; later checkbox changes and the checked-state restores in getView use
	 * the new list.
	 */
	public void setSelectedList(List<String> selectedList) {
		this.selectedList = selectedList;
	}
}
