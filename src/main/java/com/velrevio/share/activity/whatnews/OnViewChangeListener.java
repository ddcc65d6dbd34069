/*
 * Single-method callback that hands the implementer an int identifying a view.
 */
package com.velrevio.share.activity.whatnews;

public interface OnViewChangeListener {
	public void OnViewChange(int view);

}
