/*
 * Shows the transfer queue in a list and keeps it current from Constants.ON_PROGRESS_CHANGED
 * broadcasts. onCreate sizes the window, wires row taps to toggle a row's delete control and
 * registers the receiver. setAdapter must be called after onCreate, since it uses the list view.
 * Each broadcast either moves the SeekBar and size text of the first row or reloads the whole
 * queue from FTPUtil, and an empty queue dismisses the dialog. Dismissing unregisters the receiver
 * and finishes the owning activity when that activity is an UploadActivity.
 */
package com.velrevio.share.custom.dialog;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.velrevio.share.activity.DlnaActivity;
import com.velrevio.share.activity.R;
import com.velrevio.share.activity.UploadActivity;
import com.velrevio.share.base.Constants;
import com.velrevio.share.base.DownAndUpLoadInfo;
import com.velrevio.share.custom.adapter.UpAndDownProgressAdapter;
import com.velrevio.share.tools.FTPUtil;
import com.velrevio.share.tools.Util;

import java.util.List;

public class UpAndDownLoadDialog extends Dialog implements DialogInterface.OnDismissListener  {
	private Context context;
	private ListView upAndDownLoadListView;
	private UpAndDownProgressAdapter progressAdapter;
	private BroadcastReceiver receiver;
	
	public UpAndDownLoadDialog(Context c, int theme) {
		super(c, theme);
		context = c;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_upanddown);

		upAndDownLoadListView = findViewById(R.id.upanddownload_list);
		// Tapping a row toggles that row's delete control through the adapter's refreshDelSet.
		upAndDownLoadListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				((UpAndDownProgressAdapter)upAndDownLoadListView.getAdapter()).refreshDelSet(position);
			}
		});
		/* set layout params */
		float density = context.getResources().getDisplayMetrics().density;
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// Converts dp to pixels with rounding; at density 1.5 the window is 450 by 750 px.
		lp.width = (int) (300 * density + 0.5f);
		lp.height = (int) (500 * density + 0.5f);
		lp.dimAmount = 0.0f;
		window.setAttributes(lp);
		
		setCanceledOnTouchOutside(false);
		setOnDismissListener(this);
		registerReceiver();
	}

	public void setAdapter(BaseAdapter adapter){
		progressAdapter = (UpAndDownProgressAdapter) adapter;
		// An empty queue dismisses the dialog at once, and the adapter is still attached
		// afterwards.
		if(FTPUtil.getInstance().getmQueue().size() == 0){
			this.dismiss();
		}
		upAndDownLoadListView.setAdapter(adapter);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			// On a DlnaActivity, back first calls showDataShare, and then the default key handling
			// runs.
			if(context instanceof DlnaActivity)
				((DlnaActivity)context).showDataShare();
		} 
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		
		// Pairs with registerReceiver in onCreate.
		if(null != receiver){
			context.unregisterReceiver(receiver);
		}
		// Closing the dialog also ends an UploadActivity that owns it.
		if(context instanceof UploadActivity)
			((UploadActivity) context).finish();
	}
	public void registerReceiver(){
		
		receiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				onreceive(intent);
			}
		};
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Constants.ON_PROGRESS_CHANGED);
		context.registerReceiver(receiver, intentFilter);
	}
	public void onreceive(Intent intent){
		Bundle b = intent.getExtras();  
        // The two message kinds are told apart by which string extra is present. A broadcast with
        // neither is ignored.
        if(b.getString("increaseProgress") != null){
					try {
						// Child 0 is the first row view currently laid out in the list. Its total
						// size is read from queue entry 0.
						View view = upAndDownLoadListView.getChildAt(0);
						if(view != null){
							UpAndDownProgressAdapter.ListHolder holder = (UpAndDownProgressAdapter.ListHolder) view.getTag();
							holder.getProgress().setProgress(Integer.parseInt(b
									.getString("increaseProgress")));
							if (progressAdapter.getDataSet().size() != 0) {
									long countSize = progressAdapter
											.getDataSet().get(0).getDownOrUploadFileSize();
								boolean inBytes = b
										.getBoolean("flag");
								// If inBytes is true, progress is in bytes. If false, it is in
								// thousands to match the adapter's scaled max, so it is multiplied
								// back: 2,500,000 becomes 2,500,000,000.
								long currentSize = inBytes ? holder
										.getProgress().getProgress() : holder
										.getProgress().getProgress() * 1000L;
								// The label shows the total size, a slash, then the current size.
								holder.getUploadSize().setText(
												Util.sizeintTosizeM(countSize)
														+ "/"
														+ Util.sizeintTosizeM(currentSize));
							}
						}
					} catch (NumberFormatException e) {
						// A non-integer progress extra skips this update.
						e.printStackTrace();
					}
        }else if(b.getString("datasetChanged") != null){
        	synchronized (b) {
        		List<DownAndUpLoadInfo> mQueue = FTPUtil.getInstance().getmQueue();
            	// The adapter is given the FTPUtil queue list itself and then redrawn. An empty
            	// queue closes the dialog, which also unregisters this receiver.
            	progressAdapter.setDataSet(mQueue);
            	progressAdapter.notifyDataSetChanged();
            	if(mQueue.size() == 0){
            		dismiss();
            	}
			}
        }
	
	}
	
}
