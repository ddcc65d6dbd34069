/*
 * Binds a static DlnaItem list, shared by every instance and by getMusics, to ftp_contents_item
 * rows. Each row's icon follows the MIME type that Util.getMimeTypeByFileName gives for the file
 * name. Image rows either load the resource URL through AsynLoadImage or show a placeholder,
 * depending on the inherited isShouldLoad. The constructor and setDataSet replace the shared list,
 * and addDataSet appends to it.
 */
package com.velrevio.share.custom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrefen.airmboiutils.base.DlnaItem;
import com.velrevio.share.activity.R;
import com.velrevio.share.listener.AsynLoadImage;
import com.velrevio.share.tools.Util;

import java.util.ArrayList;
import java.util.List;

public class DlnaContentsAdapter extends MyBaseAdapter{
	private LayoutInflater mInflater;
	/**
	 * Static: constructing a new adapter or calling setDataSet changes what every instance and
	 * getMusics see.
	 */
	private static List<DlnaItem> dataSet;
	/**
	 * Reassigned on each getView call, so it refers only to the row currently being bound.
	 */
	private GridHolder holder;
	private Context context;
	
	public DlnaContentsAdapter(ArrayList<DlnaItem> dataSet, Context context) {
		this.mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    this.context = context;
	    DlnaContentsAdapter.dataSet = dataSet;
	}
	
	/**
	 * Creates the list when it is absent and appends in order; a null argument adds nothing, and
	 * duplicates are kept.
	 */
	public void addDataSet(List<DlnaItem> dataSetList){
		if(dataSet == null){
			dataSet = new ArrayList<DlnaItem>();
		}
		if(dataSetList!=null){
			dataSet.addAll(dataSetList);
		}
	}
	
	public List<DlnaItem> getDataSet(){
		return dataSet;
	}

	public void setDataSet(List<DlnaItem> dataSet) {
		DlnaContentsAdapter.dataSet = dataSet;
	}

	@Override
	public int getCount() {
		return dataSet.size();
	}

	@Override
	public DlnaItem getItem(int position) {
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

			convertView.setTag(holder);
		} else {
			holder = (GridHolder) convertView.getTag();
		}

		DlnaItem item = dataSet.get(position);

		holder.fileName.setText(item.getFileName());

		String itemType = Util.getMimeTypeByFileName(item.getFileName());
		if (itemType != null && itemType.contains("image")) {

			if(super.isShouldLoad()){
				AsynLoadImage asynLoadImage = new AsynLoadImage(context, holder.fileImage, null, true);
				// When the URL is not judged available, its first "Thumbnails" becomes
				// "MediaItems", so a path ending "/Thumbnails/7.jpg" loads as "/MediaItems/7.jpg".
				if(!Util.isAvailableUri(item.getResUrl())){
					asynLoadImage.execute(item.getResUrl().replaceFirst("Thumbnails", "MediaItems"));
				}else{
					asynLoadImage.execute(item.getResUrl());	
				}
			}else{
				holder.fileImage.setImageResource(R.drawable.image_icon);
			}
			
		} else if (itemType != null && itemType.contains("audio")) {
			holder.fileImage.setImageResource(R.drawable.audio_icon);
		} else if (itemType != null && itemType.contains("video")) {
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

		return convertView;
	}
	
   /**
    * Builds a new list of the shared items whose name-derived MIME type contains "audio", keeping
    * their order.
    */
   public static List<DlnaItem>getMusics(){
	   
	   List<DlnaItem>musics = new ArrayList<DlnaItem>();
	   
	   for(DlnaItem item:dataSet){
		   if(Util.getMimeTypeByFileName(item.getFileName()).contains("audio")){
			   musics.add(item);
		   }
	   }	   
	   return musics;
   }
	
	private static class GridHolder {
		ImageView fileImage;
		TextView fileName;
	}
}
