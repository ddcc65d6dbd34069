/*
 * Non-cancellable dialog that shows a download percentage text pushed to it by broadcast. onCreate
 * inflates the layout and registers a receiver for Constants.DOWN_PERCENTAGE on the owning
 * context. The receiver is unregistered when the dialog is dismissed.
 */
package com.velrevio.share.custom.dialog;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.TextView;

import com.velrevio.share.activity.R;
import com.velrevio.share.base.Constants;

public class DownloadProgressDialog extends Dialog {
	private Context context;
	private TextView percentage;
	private BroadcastReceiver receiver;
	
	public DownloadProgressDialog(Context c, int theme) {
		super(c, theme);
		this.context = c;
	}
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_download_progress);
		percentage = findViewById(R.id.percentage);
		// The receiver is registered on the context passed to the constructor, so the dismiss
		// listener below has to unregister it there.
		registerBroadcastReceiver();
		// Neither the back key nor a touch outside closes the dialog; only code that dismisses it
		// does.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				if(null != receiver){
					context.unregisterReceiver(receiver);
				}
			}
		});
	}
	
	/**
	 * Works only after onCreate has found the percentage view.
	 */
	public void setText(String text){
		percentage.setText(text);
	}
	
	public void registerBroadcastReceiver(){
		receiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				// Shows the "percentage" extra exactly as sent, with no formatting.
				setText(intent.getStringExtra("percentage"));
			}
		};
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Constants.DOWN_PERCENTAGE);
		context.registerReceiver(receiver, intentFilter);
	}
	
}
