/*
 * Binds the static ContentItem list to content_item rows. Containers get one fixed drawable, and
 * other items get a drawable picked by substrings of their file type. Audio rows may then swap
 * that drawable for album art: getView calls useMusicAlbumIcon, which finds an albumArtURI
 * property and hands its value to AsynLoadImage. The list is shared by every instance and by
 * getMusicDataSet, which filters the same list down to its audio items.
 */
package com.velrevio.share.custom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrevio.share.activity.R;
import com.velrevio.share.base.ContentItem;
import com.velrevio.share.listener.AsynLoadImage;
import com.velrevio.share.tools.Util;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.support.model.DIDLObject;

public class ContentAdapter extends MyBaseAdapter {

	private LayoutInflater inflater;

	/**
	 * Public and static, so it is assigned by other code and read by every instance. getCount and
	 * getView dereference it, so it has to hold a list before the adapter is attached to a view.
	 */
	public static List<ContentItem> dataSet;
	
	private Context context;

	public ContentAdapter(Context context) {
		
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		this.context = context;
	}
	@Override
	public int getCount() {
		return dataSet.size();
	}

	@Override
	public ContentItem getItem(int position) {
		return dataSet.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		GridHolder holder = null;
		// A view is inflated only when none is recycled; the GridHolder stored as the tag saves
		// the two findViewById lookups on reuse.
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.content_item, null);

			holder = new GridHolder();

			holder.name = convertView.findViewById(R.id.content_name);
			holder.icon = convertView.findViewById(R.id.content_icon);
			convertView.setTag(holder);
		} else {
			holder = (GridHolder) convertView.getTag();
		}
		
		ContentItem contentItem = dataSet.get(position);
		
		if(contentItem.isContainer()){		
			holder.icon.setVisibility(View.VISIBLE);
			holder.name.setText(Util.TranEncodeTOGB(contentItem.getContainer().getTitle()));
			holder.icon.setImageResource(R.drawable.cn_usb_1);
		}else{
			
			// Hidden first because a recycled row may still show a container's icon. A file type
			// that matches none of the four substrings, such as "application/pdf", leaves the row
			// with its title only.
			holder.icon.setVisibility(View.GONE);
			holder.name.setText(Util.TranEncodeTOGB(contentItem.getItem().getTitle()));
			if(contentItem.getFileType() != null && contentItem.getFileType().contains("audio")){
				holder.icon.setVisibility(View.VISIBLE);
				holder.icon.setImageResource(R.drawable.cn_music);
				
				// cn_music is set first, so it stays when no album art URI exists, or until the
				// asynchronous load replaces it.
				useMusicAlbumIcon(holder.icon,contentItem);
				
				System.out.println("url: "+contentItem.getItem().getFirstResource().getValue());
				
			}else if(contentItem.getFileType() != null && contentItem.getFileType().contains("image")){
				holder.icon.setVisibility(View.VISIBLE);
				holder.icon.setImageResource(R.drawable.cn_image);
			}
			else if(contentItem.getFileType() != null && contentItem.getFileType().contains("video")){
				holder.icon.setVisibility(View.VISIBLE);
				holder.icon.setImageResource(R.drawable.cn_itv);
			}
			else if(contentItem.getFileType() != null && contentItem.getFileType().contains("application/msword")){
				holder.icon.setVisibility(View.VISIBLE);
				holder.icon.setImageResource(R.drawable.wps);				
			}
			
		}
		
        convertView.setPadding(0,0,0,0);	
		return convertView;
	}
	
	
	/**
	 * The loop does not stop at a match, so when several properties are named albumArtURI
	 * (compared ignoring case), the last one wins. With none, the ImageView keeps what it already
	 * shows.
	 */
	public void useMusicAlbumIcon(ImageView imageview,ContentItem contentItem){
		
		
		List<DIDLObject.Property> properties = contentItem.getItem().getProperties();
		
		String url = null;
		
		for (DIDLObject.Property property : properties) {
			if("albumArtURI".equalsIgnoreCase(property.getDescriptorName())){
				url = property.getValue().toString();
			}
		}
		if(url != null){
			
			AsynLoadImage asynLoadImage = new AsynLoadImage(context, imageview, null, true);
			asynLoadImage.execute(url);
		}	
	}
	
	/**
	 * Returns null only when dataSet is null. Otherwise it returns a new list, possibly empty, of
	 * the non-container items whose file type contains "audio", in dataSet order.
	 */
	public static List<ContentItem> getMusicDataSet(){
		
		List<ContentItem> musicSet = null;
				
		if(dataSet == null){
			musicSet = null;
		}else{
			musicSet = new ArrayList<ContentItem>();
			
			for (ContentItem contentItem : dataSet) {
				if(!contentItem.isContainer() && contentItem.getFileType() != null &&contentItem.getFileType().contains("audio")){
					musicSet.add(contentItem);
				}
			}
		}	
		return musicSet;
	}

	private static class GridHolder {
		ImageView icon;
		TextView name;
	}
}
