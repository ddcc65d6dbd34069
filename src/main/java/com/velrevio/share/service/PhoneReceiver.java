/*
 * Pauses the shared player during phone calls and resumes it afterwards. An outgoing-call
 * broadcast pauses it at once. Any other broadcast registers a call-state listener, which pauses
 * on ringing, and resumes and unregisters itself when the phone is idle. Nothing happens when no
 * player exists or it is not playing.
 */
package com.velrevio.share.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * 电话状态广播监听器
 */
public class PhoneReceiver extends BroadcastReceiver {

	/**
	 * Set on each broadcast; the listener reads it when the call state changes, so it acts on
	 * whatever service this field holds at that time.
	 */
	private MediaPlayerService service;

	@Override
	public void onReceive(Context context, Intent intent) {
		// 获取广播类型
		System.out.println("receive action : " + intent.getAction()
				+ "out action : android.intent.action.NEW_OUTGOING_CALL");

		service = MediaPlayerService.getInstance();
		if (service != null) {
			// 正在播放
			if (service.isPlaying()) {
				// 获取当前广播类型
				if (intent.getAction().equals(
						"android.intent.action.NEW_OUTGOING_CALL")) {
					// 去电
					System.out.println("拨出");
					service.onCalling();
				} else {
					TelephonyManager tm = (TelephonyManager) context
							.getSystemService(Context.TELEPHONY_SERVICE);
					// Each such broadcast registers a new listener, which removes itself once
					// the phone is idle again, so no listener outlives its call.
					tm.listen(new MyPhoneStateListener(context),
							PhoneStateListener.LISTEN_CALL_STATE);
				}
			}
		}

	}

	class MyPhoneStateListener extends PhoneStateListener {
		private Context context;

		public MyPhoneStateListener(Context context) {
			this.context = context;
		}

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			switch (state) {
			// 无任何状态，例如挂断电话
			case TelephonyManager.CALL_STATE_IDLE:
				System.out.println("挂断");
				// Resumes only if onCalling or a pause cleared isPlaying.
				service.onBreakCall();
				((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).listen(this,
						PhoneStateListener.LISTEN_NONE);
				break;
			// 电话打进来了
			case TelephonyManager.CALL_STATE_RINGING:
				System.out.println("来电");
				service.onCalling();
				break;
			// 接听状态
			case TelephonyManager.CALL_STATE_OFFHOOK:
				System.out.println("接听");
				break;
			}
		}
	}

}
