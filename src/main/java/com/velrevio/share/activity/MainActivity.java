/*
 * Splash screen that waits three seconds on a background thread. It then reads the
 * "isShowCategories" preference and opens WhatsNewActivity when it is false or DlnaActivity when
 * it is true.
 */
package com.velrevio.share.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.velrevio.share.activity.whatnews.WhatsNewActivity;
import com.velrevio.share.tools.SavePreferencesData;

//启动页面，用于切换whatActivity 和 DlnaActivity
public class MainActivity extends Activity {
	private SavePreferencesData savePreferencesData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		savePreferencesData = new SavePreferencesData(this);
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Sleeping here rather than on the main thread keeps the splash responsive.
					Thread.sleep(3000);
					// A splash that the user left by back starts nothing.
					if (isFinishing())
						return;
					boolean isWhatNew = savePreferencesData.getBooleanData("isShowCategories");
					Intent intent = null;
					if (!isWhatNew) {
						intent = new Intent(MainActivity.this, WhatsNewActivity.class);
					} else
						intent = new Intent(MainActivity.this, DlnaActivity.class);
					startActivity(intent);
					// Finishing removes the splash so back does not return to it.
					finish();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
