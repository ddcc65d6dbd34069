/*
 * Small, fixed-size dialog with no dimming, holding a title and a ListView whose adapter and click
 * listener are supplied by callers. setListener and setAdapter use the list view found in
 * onCreate, so the dialog must be created first.
 */
package com.velrevio.share.custom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velrevio.share.activity.R;

public class SelectFileDialog extends Dialog {
	private ListView listview;
	private Context context;
	private TextView operateTitle;

	public SelectFileDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_select);
		float density = context.getResources().getDisplayMetrics().density;
		listview = findViewById(R.id.operate_list);
		// A transparent selector, so tapped rows show no highlight.
		listview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		operateTitle = findViewById(R.id.operate_title);

		/* set layout params */
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// Converts dp to pixels with rounding. At density 2.0, 174 * 2 + 0.5 = 348.5 gives 348 px
		// wide, and 400 dp gives 800 px tall.
		lp.width = (int) (174 * density + 0.5f);
		lp.height = (int) (400 * density + 0.5f);
		// Zero keeps the window behind the dialog from dimming.
		lp.dimAmount = 0.0f;
		// The title width is matched to the window width in pixels.
		operateTitle.setWidth(lp.width);
		window.setAttributes(lp);
	}

	public void setListener(AdapterView.OnItemClickListener listener) {
		listview.setOnItemClickListener(listener);
	}

	public void setAdapter(BaseAdapter adapter) {
		listview.setAdapter(adapter);
	}
}
