/*
 * A ViewFlipper that turns pages by swipe. Both touch methods record the down position.
 * onInterceptTouchEvent takes the gesture from a child once it moves more than three touch slops,
 * and onTouchEvent turns the page on release. snapToPage is the single place that changes the page
 * and informs the listener.
 */
package com.velrevio.share.activity.whatnews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ViewFlipper;

/**
 * The guide's pages, one shown at a time. A horizontal swipe turns to the next or previous page
 * (no wrap); every page change is reported to the OnViewChangeListener.
 */
public class GuidePageView extends ViewFlipper {
	private OnViewChangeListener listener;
	private float downX;
	/**
	 * Scaled to the screen; a swipe must pass three times this value, for example 24 px when the
	 * slop is 8 px.
	 */
	private int touchSlop;

	public GuidePageView(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public GuidePageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnViewChangeListener(OnViewChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * Shows page index if there is one and reports it.
	 */
	public void snapToPage(int index) {
		// An out-of-range index does nothing, so a swipe past the first or last page neither wraps
		// nor reports.
		if (index < 0 || index >= getChildCount()) {
			return;
		}
		setDisplayedChild(index);
		if (listener != null) {
			listener.OnViewChange(index);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// A swipe that starts on the start button still turns the page.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
		}
		return ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop * 3;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
			float dx = ev.getX() - downX;
			if (Math.abs(dx) > touchSlop * 3) {
				// Finger to the left: next page.
				snapToPage(getDisplayedChild() + (dx < 0 ? 1 : -1));
			}
		}
		// Always consumed, so the move and up events keep arriving after the down.
		return true;
	}
}
