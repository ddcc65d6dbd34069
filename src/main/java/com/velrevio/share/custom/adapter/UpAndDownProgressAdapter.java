/*
 * Lists queued uploads and downloads from DownAndUpLoadInfo entries. Each row shows a direction
 * icon, the file name, a size text and a SeekBar whose max is set from the file size. At most one
 * row shows a delete control: refreshDelSet picks which, and tapping that control passes the row
 * position to FTPUtil's next. The nested ListHolder is public with accessors, so the dialog that
 * receives progress broadcasts can reach a row's SeekBar and size text.
 */
package com.velrevio.share.custom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velrevio.share.activity.R;
import com.velrevio.share.base.Constants;
import com.velrevio.share.base.DownAndUpLoadInfo;
import com.velrevio.share.tools.FTPUtil;
import com.velrevio.share.tools.Util;

import java.util.List;

public class UpAndDownProgressAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<DownAndUpLoadInfo> dataSet;
	private ListHolder holder;
	/**
	 * Position whose delete control is shown, or -1 for none.
	 */
	private int deleteposition = -1;

	public UpAndDownProgressAdapter(Context c, List<DownAndUpLoadInfo> dataSet) {
		this.dataSet = dataSet;
		mInflater = (LayoutInflater) c
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void refreshDelSet(int position){
		// Works as a toggle. Starting at -1, row 3 gives 3, row 3 again gives -1, and then row 5
		// gives 5.
		deleteposition = deleteposition == position ? -1 : position;
		this.notifyDataSetChanged();
	}
	
	public List<DownAndUpLoadInfo> getDataSet() {
		return dataSet;
	}

	public void setDataSet(List<DownAndUpLoadInfo> dataSet) {
		this.dataSet = dataSet;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.upanddownload_item, null);
			holder = new ListHolder();
			holder.stateIcon = convertView.findViewById(R.id.type_icon);
			holder.fileName = convertView.findViewById(R.id.down_or_upload_filename);
			holder.progress = convertView.findViewById(R.id.progress);
			holder.uploadSize = convertView.findViewById(R.id.upload_size);
			holder.deleteView = convertView.findViewById(R.id.delete);
			convertView.setTag(holder);
		} else {
			holder = (ListHolder) convertView.getTag();
		}

		if (dataSet.size() != 0) {
			DownAndUpLoadInfo info = dataSet.get(position);
			// Only the chosen row gets a click listener; other rows have the control hidden.
			if(deleteposition == position){
				holder.deleteView.setVisibility(View.VISIBLE);
				holder.deleteView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						FTPUtil.getInstance().next(position);
						deleteposition = -1;
					}
				});
			}else{
				holder.deleteView.setVisibility(View.GONE);
			}
			// Entries whose type is not Constants.TYPE_DOWNLOAD get the upload icon.
			holder.stateIcon.setImageResource(info.getType().equals(Constants.TYPE_DOWNLOAD) ? R.drawable.download_icon : R.drawable.upload_icon);
			holder.fileName.setText(info.getDownOrUploadFileName());
			// A SeekBar max is an int, which tops out at 2,147,483,647. So sizes above
			// 1,000,000,000 bytes are counted in thousands: 2,500,000,000 bytes gives a max of
			// 2,500,000. Progress values sent to the bar must use the same unit.
			if(info.getDownOrUploadFileSize() > 1000000000)
				holder.progress.setMax((int)(info.getDownOrUploadFileSize()/1000));
			else
				holder.progress.setMax((int)info.getDownOrUploadFileSize());
			holder.uploadSize.setText(Util.sizeintTosizeM(info.getDownOrUploadFileSize()));
		}
		return convertView;
	}

	public static class ListHolder {
		ImageView stateIcon;
		TextView fileName;
		SeekBar progress;
		TextView uploadSize;
		TextView deleteView;
		public ImageView getStateIcon() {
			return stateIcon;
		}
		public void setStateIcon(ImageView stateIcon) {
			this.stateIcon = stateIcon;
		}
		public TextView getFileName() {
			return fileName;
		}
		public void setFileName(TextView fileName) {
			this.fileName = fileName;
		}
		public SeekBar getProgress() {
			return progress;
		}
		public void setProgress(SeekBar progress) {
			this.progress = progress;
		}
		public TextView getUploadSize() {
			return uploadSize;
		}
		public void setUploadSize(TextView uploadSize) {
			this.uploadSize = uploadSize;
		}	
	
	}
}
