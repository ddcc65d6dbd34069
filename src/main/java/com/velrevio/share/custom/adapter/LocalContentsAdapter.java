/*
 * Lists local files in ftp_contents_item rows, with a type icon, the name and a size and date
 * line. Every list passes through setDataSet, which sorts it by name and rebuilds the static
 * musicSet from its audio files. removeItemByIndex also goes through setDataSet, so musicSet
 * follows removals. Image files load from their absolute path through AsynLoadImage when the
 * inherited isShouldLoad is true.
 */
package com.velrevio.share.custom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrefen.airmboiutils.utils.Util;
import com.velrevio.share.activity.R;
import com.velrevio.share.base.MusicBean;
import com.velrevio.share.listener.AsynLoadImage;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LocalContentsAdapter extends MyBaseAdapter {
	private LayoutInflater mInflater;
	private List<File> dataSet;
	private GridHolder holder;
	private Context context;
	/**
	 * Static and public: each getMusics call, from any instance, replaces it with a new list.
	 */
	public static List<MusicBean> musicSet;

	public LocalContentsAdapter(List<File> dataSet, Context context) {
		this.mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Must be set before setDataSet, since getMusics passes this context to Util.getMusicBean.
		this.context = context;
		setDataSet(dataSet);

	}

	/**
	 * Copies every element except the one at index into an array one shorter. With four files and
	 * index 1, elements 0, 2 and 3 land at 0, 1 and 2. A single-element list is emptied whatever
	 * index is given.
	 */
	public void removeItemByIndex(int index) {

		if (dataSet.size() != 1) {

			File files[] = new File[dataSet.size() - 1];

			for (int i = 0; i < dataSet.size(); i++) {

				if (i < index) {
					files[i] = dataSet.get(i);
				} else if (i > index) {
					files[i - 1] = dataSet.get(i);
				}
			}

			// Arrays.asList yields a fixed-size list backed by the array. It is sorted and
			// musicSet is rebuilt before the view is told to refresh.
			setDataSet(Arrays.asList(files));
			notifyDataSetChanged();

		} else {
			setDataSet(new ArrayList<File>());

			notifyDataSetChanged();
		}
	}

	public List<File> getDataSet() {
		return dataSet;
	}

	public void setDataSet(List<File> dataSet) {
		this.dataSet = dataSet;
		// This Util is the imported com.lanrefen.airmboiutils one; the other helpers in this class
		// call com.velrevio.share.tools.Util by its full name.
		Util.orderFileByName(this.dataSet);

		getMusics(context);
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.ftp_contents_item, null);

			holder = new GridHolder();

			holder.fileImage = convertView.findViewById(R.id.ftpfile_image);
			holder.fileName = convertView.findViewById(R.id.ftpfile_text);
			holder.fileInfo = convertView.findViewById(R.id.ftpfile_info);

			convertView.setTag(holder);
		} else {
			holder = (GridHolder) convertView.getTag();
		}

		File file = dataSet.get(position);

		holder.fileName.setText(file.getName());

		// Directories skip the MIME lookup and always get the folder icon.
		if (file.isDirectory()) {
			holder.fileImage.setImageResource(R.drawable.folder_icon);
		} else {
			String mimeType = com.velrevio.share.tools.Util.getMimeTypeByFileName(file.getName());

			if (mimeType.contains("image")) {

				if(super.isShouldLoad()){
					AsynLoadImage asynLoadImage = new AsynLoadImage(context,
							holder.fileImage, null, true);
					asynLoadImage.execute(file.getAbsolutePath());
				}else{
					holder.fileImage.setImageResource(R.drawable.image_icon);
				}
				

			} else if (mimeType.contains("audio")) {
				holder.fileImage.setImageResource(R.drawable.audio_icon);
			} else if (mimeType.contains("video")) {
				holder.fileImage.setImageResource(R.drawable.video_icon);
			} else if (mimeType.contains("text")
					|| mimeType.contains("application/pdf")
					|| mimeType.contains("application/vnd.ms-powerpoint")
					|| mimeType.contains("application/vnd.ms-works")
					|| mimeType.contains("application/msword")) {
				holder.fileImage.setImageResource(R.drawable.text_icon);
			} else {
				holder.fileImage.setImageResource(R.drawable.unrecognized);
			}
		}
		holder.fileInfo.setText(getFileInfo(file));
		return convertView;
	}

	public String getFileInfo(File file) {
		String info = com.velrevio.share.tools.Util.formatDate(file.lastModified());
		// The size is computed for directories too but shown only for files, as "size , date".
		String size = com.velrevio.share.tools.Util.sizeintTosizeM(file.length());

		if (!file.isDirectory()) {
			info = size + " , " + info;
		}
		return info;
	}

	/**
	 * Scans the current dataSet in order and turns each file whose MIME type contains "audio" into
	 * a MusicBean, using the given context.
	 */
	public void getMusics(Context context) {
		musicSet = new ArrayList<MusicBean>();

		for (File file : dataSet) {
			String type = com.velrevio.share.tools.Util.getMimeTypeByFileName(file.getName());
			if (type.contains("audio")) {
				MusicBean music = com.velrevio.share.tools.Util.getMusicBean(context, file);
				// An audio file with no MusicBean is skipped; the audio files after it still go
				// into musicSet.
				if (music == null) {
					continue;
				}
				musicSet.add(music);
			}
		}

	}

	private static class GridHolder {
		ImageView fileImage;
		TextView fileName;
		TextView fileInfo;
	}
}
