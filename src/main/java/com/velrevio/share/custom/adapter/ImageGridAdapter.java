/*
 * Shows DlnaItem images in image_item grid cells, each with its name and an overlay marking items
 * held in downlist. Callers mark and unmark items through addDownItem, removeDownItem and
 * clearDownList. getView reads that list on every bind to show or hide the overlay. Thumbnails
 * load asynchronously from the item's resource URL when the inherited isShouldLoad is true;
 * otherwise a placeholder drawable is shown.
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

public class ImageGridAdapter extends MyBaseAdapter{

	private LayoutInflater mInflater;
	private List<DlnaItem> dataSet;
	/**
	 * Membership is tested with List.contains, so it depends on DlnaItem's equals.
	 */
	private List<DlnaItem> downlist;
	private GridHolder holder;
	private Context context;

	public ImageGridAdapter(List<DlnaItem> dataSet, Context context) {
		this.mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.dataSet = dataSet;
		this.downlist = new ArrayList<DlnaItem>();
		this.context = context;
	}
	
	/**
	 * When the constructor received a non-null list, items are appended into that same
	 * caller-owned object. A null argument adds nothing.
	 */
	public void addDataSet(List<DlnaItem> dataSetList){
		if(this.dataSet == null){
			this.dataSet = new ArrayList<DlnaItem>();
		}
		if(dataSetList!=null){
			dataSet.addAll(dataSetList);
		}
	}
	
	public List<DlnaItem> getDataSet() {
		return dataSet;
	}

	public void setDataSet(List<DlnaItem> dataSet) {
		this.dataSet = dataSet;
	}

	public List<DlnaItem> getDownlist() {
		return downlist;
	}

	public void setDownlist(List<DlnaItem> downlist) {
		this.downlist = downlist;
	}

	
	/**
	 * No duplicate check: an item added twice needs two removeDownItem calls, since List.remove
	 * drops one occurrence, before its overlay hides.
	 */
	public void addDownItem(DlnaItem item) {
		
		downlist.add(item);
		
	}
	public void removeDownItem(DlnaItem item) {	
		downlist.remove(item);	
	}
	
	public void clearDownList() {
		downlist.clear();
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

			convertView = mInflater.inflate(R.layout.image_item, null);

			holder = new GridHolder();

			holder.image = convertView.findViewById(R.id.imageitem);
			holder.overlay=convertView.findViewById(R.id.overlay);
			holder.imageName=convertView.findViewById(R.id.image_name);
			convertView.setTag(holder);

		} else {
			holder = (GridHolder) convertView.getTag();
		}
		DlnaItem item = dataSet.get(position);

		if(super.isShouldLoad()){
			AsynLoadImage asynLoadImage = new AsynLoadImage(context, holder.image, null, true);
			// When the URL is not judged available, its first "Thumbnails" is replaced by
			// "MediaItems" before loading.
			if(!Util.isAvailableUri(item.getResUrl())){
				asynLoadImage.execute(item.getResUrl().replaceFirst("Thumbnails", "MediaItems"));
			}else{
				asynLoadImage.execute(item.getResUrl());	
			}
		}else{
			holder.image.setImageResource(R.drawable.image_icon);
		}
		holder.imageName.setText(item.getFileName());
		
		// Set both ways because a recycled cell may carry the overlay state of its previous item.
		if(downlist.contains(item)){		
			holder.overlay.setVisibility(View.VISIBLE);	
		}else{			
			holder.overlay.setVisibility(View.GONE);
		}
	
		return convertView;
	}

	private static class GridHolder {
		ImageView image;
		ImageView overlay;
		TextView imageName;
	}
}
