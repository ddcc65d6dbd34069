/*
 * Shows DeviceItem entries in device_item rows as a friendly name and an optional bitmap icon. The
 * list is held by reference, so setDataSet swaps it and getDataSet hands back that same object.
 */
package com.velrevio.share.custom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrevio.share.activity.R;
import com.velrevio.share.base.DeviceItem;

import java.util.List;

public class DeviceAdapter extends MyBaseAdapter{
	
	private LayoutInflater inflater;	
	private List<DeviceItem> dataSet;
	
	public DeviceAdapter (Context context,List<DeviceItem> dataSet) {		
	    this.inflater = (LayoutInflater)context.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		
		GridHolder holder = null;
		if(convertView == null){

			convertView = inflater.inflate(R.layout.device_item, null);
			
			holder = new GridHolder();
			
			holder.name =convertView.findViewById(R.id.device_name);
			holder.icon =convertView.findViewById(R.id.device_icon);	
			convertView.setTag(holder);
		}else{
			holder = (GridHolder) convertView.getTag();
		}
		
		// The name is read from the device's details on every bind; a null or empty name is shown
		// as "UnKnown Device".
		String deviceName = dataSet.get(position).getDevice().getDetails().getFriendlyName();
		
		if(deviceName == null || "".equals(deviceName)){
			deviceName = "UnKnown Device";
		}
		
		holder.name.setText(deviceName);

		// With no icon the ImageView is left as is, so a recycled row keeps the bitmap of the
		// device it last showed, or the layout's default.
		if(dataSet.get(position).getIcon() != null){
			holder.icon.setImageBitmap(dataSet.get(position).getIcon());
		}		
		convertView.setPadding(0,0,0,0);
		return convertView;
	}	
	
	public List<DeviceItem> getDataSet() {
		return dataSet;
	}

	public void setDataSet(List<DeviceItem> dataSet) {
		this.dataSet = dataSet;
	}


	private static class GridHolder{
		ImageView icon;
		TextView name;
	}
}
