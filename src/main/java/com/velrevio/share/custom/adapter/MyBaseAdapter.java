/*
 * Abstract adapter base that only adds a shouldLoad flag, true by default, with a getter and a
 * setter.
 */
package com.velrevio.share.custom.adapter;

import android.widget.BaseAdapter;

public abstract class MyBaseAdapter extends BaseAdapter{
	private boolean shouldLoad= true;

	public boolean isShouldLoad() {
		return shouldLoad;
	}
	
	public void setShouldLoad(boolean shouldLoad) {
		this.shouldLoad = shouldLoad;
	}
	

}
