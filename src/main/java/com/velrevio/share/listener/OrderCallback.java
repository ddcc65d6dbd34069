/*
 * Listens on a UDP port for text orders of the form name|value and turns them into player actions.
 * A position report is stored in a static field in milliseconds, while finish and stop orders call
 * MediaPlayerService. One shared instance comes from getInstance. Its thread loops in run until
 * isListening is cleared, or until an error arrives after the socket is closed. destroy closes the
 * socket, which unblocks a waiting receive.
 */
package com.velrevio.share.listener;

import android.content.Context;

import com.velrevio.share.base.Constants;
import com.velrevio.share.base.Order;
import com.velrevio.share.service.MediaPlayerService;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

/**
 * UDP 通信方法
 * 	@currenPlayPosition|播放进度
 * 	@onFinish|播放完成 
	@onBreak|播放停止
 *
 */
public class OrderCallback extends Thread {
	
	private DatagramSocket socket ;
	private volatile boolean isListening = true ;
	/**
	 * Holds the last reported position in milliseconds, readable without an instance.
	 */
	public static int serverPlayerCurrenPlayPosition ;
	private Context context = null ;
	private static OrderCallback callback ;
	/**
	 * Starts true and becomes false once run begins.
	 */
	private boolean isExit = true ;
	
	private OrderCallback(Context context) {
		try {
			this.context = context ;
			socket = new DatagramSocket(Constants.udpListenPort) ;
		} catch (SocketException e) {
			e.printStackTrace(); 
		}
	}
	
	/**
	 * Only the first call's context is kept; later contexts are ignored unless setContext is used.
	 */
	public static OrderCallback getInstance(Context context) {
		if ( callback == null) {
			callback = new OrderCallback(context) ;
		}
		return callback ;
	}

	@Override
	public void run() {
		super.run();
		isExit = false ;
		// One 1024-byte buffer is reused, so a longer datagram is cut to its first 1024 bytes.
		byte[] data = new byte[1024];
		while (isListening) {
			try {
				// A fresh packet each time resets the length to the full buffer, which the
				// previous receive shrank.
				DatagramPacket packet = new DatagramPacket(data, data.length);
				socket.receive(packet);
				String result = new String(packet.getData(), packet.getOffset(), packet.getLength());
				parserOrder(result) ;
				System.gc();
			} catch (Exception e) {
				e.printStackTrace();
				// No port (taken by another program) or a closed one: nothing more can come.
				if (socket == null || socket.isClosed())
					break;
			}
		}
	}

	public void destroy() {
		if (socket != null) {
			socket.close() ;
		}
	}
	
	public void parserOrder(String orderString) {
		System.out.println("order String -->" + orderString);
		if (orderString != null && !"".equals(orderString) && orderString.contains(Order.split)) {
			// Splits on the pipe character, and only the first two parts are read.
			String keyAndValue[] = orderString.split("\\|") ;
			String orderName = keyAndValue[0] ;
			String orderValue = keyAndValue[1] ;
			
			if (orderName.equals(Order.currenPlayPosition)) {
				 // The value arrives in seconds: "12" gives 12000.
				 serverPlayerCurrenPlayPosition = Integer.parseInt(orderValue) * 1000;
			} else if(orderName.equals(Order.onFinish)) {
				MediaPlayerService.getInstance().doNext(context);
			} else if(orderName.equals(Order.onBreak)) {
				MediaPlayerService.getInstance().onBreak() ;
			}
		}
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public boolean isListening() {
		return isListening;
	}

	public void setListening(boolean isListening) {
		this.isListening = isListening;
	}

	public boolean isExit() {
		return isExit;
	}

	public void setExit(boolean isExit) {
		this.isExit = isExit;
	}
	
}
