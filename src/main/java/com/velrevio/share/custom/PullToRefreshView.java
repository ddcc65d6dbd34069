/*
 * Turns a drag at either end of the list into a refresh request. onInterceptTouchEvent watches the
 * child's events and takes the gesture once startPull sees a move toward an end already reached.
 * onTouchEvent then grows the header or footer with the pull, and on a release past threshold,
 * refresh shows the working text and calls the listener. While a refresh runs, every touch passes
 * through to the list until the matching complete call.
 */
package com.velrevio.share.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrevio.share.activity.R;

/**
 * A vertical layout around a list or grid. Pulling down while the list shows its first row, or
 * up while it shows its last, and letting go past a threshold shows a "refreshing" line at that
 * end and calls the header or footer listener; the matching complete call hides it again.
 */
public class PullToRefreshView extends LinearLayout {
	/**
	 * Also the sign that turns a pull into a positive distance: downward moves add to distance and
	 * upward moves subtract.
	 */
	private static final int PULL_DOWN = 1, PULL_UP = -1;

	public interface OnHeaderRefreshListener {
		public void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		public void onFooterRefresh(PullToRefreshView view);
	}

	private OnHeaderRefreshListener headerListener;
	private OnFooterRefreshListener footerListener;
	private TextView header, footer;
	private AdapterView<?> adapterView;
	/**
	 * threshold is 60 dp in pixels, for example 120 at density 2; touchSlop is the platform's
	 * smallest move that counts as a drag.
	 */
	private int touchSlop, threshold;
	/**
	 * lastY is raw screen Y, so values stay comparable while the list moves; distance sums the
	 * moves since the pull began.
	 */
	private int lastY, distance, mode;// mode: 0 none, PULL_DOWN or PULL_UP
	private boolean headerRefreshing, footerRefreshing;

	public PullToRefreshView(Context context) {
		super(context);
		init();
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		threshold = (int) (60 * getResources().getDisplayMetrics().density);
		header = newLabel();
		footer = newLabel();
	}

	/**
	 * Hidden labels; findAdapterView places them once the list is known.
	 */
	private TextView newLabel() {
		TextView label = new TextView(getContext());
		label.setGravity(Gravity.CENTER);
		label.setVisibility(GONE);
		return label;
	}

	/**
	 * Finds the list or grid, gives it the room left between the two lines, and adds the lines.
	 */
	private AdapterView<?> findAdapterView() {
		// Runs once: after a list is found the lines are added, and later calls return the cached
		// view. If several children are adapter views, the last one wins.
		if (adapterView == null) {
			for (int i = 0; i < getChildCount(); i++) {
				if (getChildAt(i) instanceof AdapterView) {
					adapterView = (AdapterView<?>) getChildAt(i);
				}
			}
			if (adapterView != null) {
				LayoutParams params = (LayoutParams) adapterView.getLayoutParams();
				// Height 0 with weight 1 gives the list whatever the two lines leave, so a growing
				// line shrinks the list instead of overflowing.
				params.height = 0;
				params.weight = 1;
				adapterView.setLayoutParams(params);
				addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
		}
		return adapterView;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		findAdapterView();
	}

	private boolean isAtTop() {
		View first = adapterView.getChildAt(0);
		// An empty list counts as at the top; otherwise the first row must be position 0 and not
		// scrolled above the top padding.
		return first == null || (adapterView.getFirstVisiblePosition() == 0 && first.getTop() >= adapterView.getPaddingTop());
	}

	private boolean isAtBottom() {
		View last = adapterView.getChildAt(adapterView.getChildCount() - 1);
		// Likewise at the bottom: the last row must be the adapter's last and end within the
		// bottom padding.
		return last == null || (adapterView.getLastVisiblePosition() == adapterView.getCount() - 1
				&& last.getBottom() <= adapterView.getHeight() - adapterView.getPaddingBottom());
	}

	/**
	 * Starts a pull when the finger moved past the touch slop toward an end the list has reached.
	 */
	private boolean startPull(int y) {
		// Example: with a slop of 8, a down at 300 and a move to 310 give dy 10, which is a pull
		// down if the list is at the top.
		int dy = y - lastY;
		if (dy > touchSlop && isAtTop()) {
			mode = PULL_DOWN;
		} else if (dy < -touchSlop && isAtBottom()) {
			mode = PULL_UP;
		} else {
			return false;
		}
		// Restarting from here leaves the slop out of the pull, so the line grows from zero
		// instead of jumping.
		lastY = y;
		distance = 0;
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// During a refresh, or when there is no list, every touch goes straight to the children.
		if (headerRefreshing || footerRefreshing || findAdapterView() == null) {
			return false;
		}
		int y = (int) ev.getRawY();
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			lastY = y;
			// Each new touch clears the mode left by the previous one.
			mode = 0;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			// Returning true takes the rest of the gesture from the list, which then receives a
			// cancel.
			return mode != 0 || startPull(y);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (headerRefreshing || footerRefreshing || findAdapterView() == null) {
			return false;
		}
		int y = (int) ev.getRawY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Reached only on empty space, where no row took the touch.
			lastY = y;
			mode = 0;
			return true;
		case MotionEvent.ACTION_MOVE:
			// A move that can't start a pull yet is still consumed while it waits to pass the
			// slop.
			if (mode == 0 && !startPull(y)) {
				return true;
			}
			distance += y - lastY;
			lastY = y;
			TextView label = mode == PULL_DOWN ? header : footer;
			// Example at threshold 120: a downward distance of 100 gives padding 25 on each side,
			// 300 is capped at 240 for padding 60, and a drag back past the start gives 0.
			int pulled = Math.max(0, Math.min(distance * mode, threshold * 2));
			// The line grows with the pull, up to twice the threshold.
			label.setText(R.string.refresh);
			label.setPadding(0, pulled / 4, 0, pulled / 4);
			label.setVisibility(VISIBLE);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// distance * mode must exceed threshold: pulling down 150 px at threshold 120
			// refreshes, while dragging back below it only hides the lines.
			if (mode != 0 && distance * mode > threshold) {
				refresh(mode);
			} else {
				header.setVisibility(GONE);
				footer.setVisibility(GONE);
			}
			mode = 0;
			return true;
		}
		return true;
	}

	private void refresh(int pull) {
		TextView label = pull == PULL_DOWN ? header : footer;
		label.setText(getContext().getString(R.string.refresh) + "...");
		// Fixed at the size the line had at a pull of exactly the threshold.
		label.setPadding(0, threshold / 4, 0, threshold / 4);
		if (pull == PULL_DOWN && headerListener != null) {
			headerRefreshing = true;
			headerListener.onHeaderRefresh(this);
		} else if (pull == PULL_UP && footerListener != null) {
			footerRefreshing = true;
			footerListener.onFooterRefresh(this);
		} else {
			// With no listener for that end nothing refreshes, so the line hides at once and the
			// flag stays false.
			label.setVisibility(GONE);
		}
	}

	/**
	 * Must be called when the header work ends; until then no new pull can start.
	 */
	public void onHeaderRefreshComplete() {
		headerRefreshing = false;
		header.setVisibility(GONE);
	}

	public void onFooterRefreshComplete() {
		footerRefreshing = false;
		footer.setVisibility(GONE);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener headerRefreshListener) {
		headerListener = headerRefreshListener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener footerRefreshListener) {
		footerListener = footerRefreshListener;
	}
}
