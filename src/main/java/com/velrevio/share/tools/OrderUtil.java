/*
 * Sends a command over TCP as order, split marker and value, reads one reply and parses it as
 * @name|value segments that either report failure or set the media player's count time. Failures
 * can open a dialog whose retry resends the same command and whose cancel calls onBreak on the
 * player service. A separate probe checks whether the same host and port accept a connection.
 */
package com.velrevio.share.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.velrevio.share.activity.R;
import com.velrevio.share.base.Constants;
import com.velrevio.share.base.Order;
import com.velrevio.share.service.MediaPlayerService;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class OrderUtil {

	/**
	 * 向服务器传需要的数据
	 * @param order
	 * @param value
	 * @param needShowDialog 是否在出现错误时显示提示对话框
	 */
	public static void sendPackToServer(Context context,String order,String value,boolean needShowDialog){
		// Java interns string literals, so locking on one makes every send in the process run one
		// at a time.
		synchronized ("") {
			String orderString = order + Order.split + value;
			System.out.println("package : " + orderString);
			byte buffer[] = new byte[1024];
			Socket socket = null;
			try {
				socket = new Socket();
				// A connect that takes longer than 2000 ms throws and is handled by the catch
				// below.
				socket.connect(new InetSocketAddress(com.lanrefen.airmboiutils.utils.Util.info.getIp(),Constants.tcpSendPort), 2000);
				OutputStream os = socket.getOutputStream();
				os.write(orderString.getBytes());
				InputStream is = socket.getInputStream();
				// Only one read of up to 1024 bytes is made; if the server closes without
				// replying, read returns -1 and the String constructor throws.
				int number = is.read(buffer);
				String result = new String(buffer, 0, number);
				parseAndExecOrder(result, order, value, context);
				os.close();
				socket.close();
			} catch (Exception e) {
				e.printStackTrace();
				if (needShowDialog) {
					showMsgDialog(order,value,context);
				}
			} finally {
				// A failed exchange closes its socket too.
				try {
					if (socket != null)
						socket.close();
				} catch (Exception e) {
				}
			}
		}
	}

	// Server reply format: @name|value@name|value...
	public static void parseAndExecOrder(String orderString,String orderName,String orderValue,Context context) {
		if (orderString != null && orderString.startsWith("@")) {
			System.out.println("orderString of server---> " + orderString);
			// For example "@a|1@b|90" yields the segments "a|1" and "b|90".
			String[] orders = orderString.substring(1).split("@");
			for (String order : orders) {
				// An empty segment stops parsing of all segments after it.
				if (order == null || order.equals("")) {
					return;
				}
				String name = order.split("\\|")[0];
				// A segment without "|" throws here, which surfaces in the caller's catch.
				String value = order.split("\\|")[1];
				if (Order.isSuccess.contains(name)) {
					if ("-1".equals(value)) {
						showMsgDialog(orderName,orderValue,context);
					}
				}else if(Order.countTime.contains(name)){
					System.out.println("countTime : " + value);
					// The reply gives seconds, so a value of 90 becomes 90000.
					MediaPlayerService.getInstance().setCountTime(
							Integer.parseInt(value) * 1000);
					MediaPlayerService.getInstance().setProgressMaxValue();
				}
			}
		}
	}

	private static void showMsgDialog(final String orderName,final String orderValue, final Context context){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.prompt);
		builder.setIcon(android.R.drawable.stat_notify_error);
		builder.setMessage(R.string.failure);
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				MediaPlayerService.getInstance().onBreak();
				dialog.dismiss();
			}
		});
		builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				sendPackToServer(context,orderName, orderValue, true);
			}
		});
		builder.create().show();
	}

	/**
	 * Returns true only when a connection opens within 2000 ms.
	 */
	public static boolean isIplayInNetwork() {
		boolean isIplayNetwork = true;
		try {
			Socket socket = new Socket();
			socket.connect(new InetSocketAddress(com.lanrefen.airmboiutils.utils.Util.info.getIp(),
					Constants.tcpSendPort), 2000);
			socket.close();
		} catch (Exception e) {
			e.printStackTrace();
			isIplayNetwork = false;
		}
		return isIplayNetwork;
	}
}
