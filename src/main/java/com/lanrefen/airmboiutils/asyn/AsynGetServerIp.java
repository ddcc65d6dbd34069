/*
 * Runs box discovery on a background thread. doInBackground sends the BSSID to the gateway and
 * waits for one reply. onPostExecute, back on the UI thread, stores that reply in Util.info before
 * broadcasting ON_GET_SERVER_IP, so receivers always find the new box already in place.
 */
package com.lanrefen.airmboiutils.asyn;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;

import com.lanrefen.airmboiutils.base.ServerInfo;
import com.lanrefen.airmboiutils.utils.Util;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Finds the box: the BSSID goes by UDP to the Wi-Fi gateway, the box answers with its version
 * text, and the answer's sender is the box. No answer: nothing found, nothing broadcast.
 */
public class AsynGetServerIp extends AsyncTask<String, Void, ServerInfo> {
	/**
	 * The box's discovery port (the app's Constants.port).
	 */
	private static final int PORT = 33568;
	/**
	 * Milliseconds that receive waits; past that, receive throws and the task ends with null.
	 */
	private static final int TIMEOUT = 3000;
	private Context context;
	private String bssid;

	public AsynGetServerIp(Context context, String bssid) {
		this.context = context;
		this.bssid = bssid;
	}

	@Override
	protected ServerInfo doInBackground(String... params) {
		DatagramSocket socket = null;
		try {
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			// Example: 0x0101A8C0 gives the bytes C0 A8 01 01, that is 192.168.1.1.
			int g = wifi.getDhcpInfo().gateway;
			// The int holds the address little-endian: its low byte is the first part.
			InetAddress gateway = InetAddress.getByAddress(new byte[] { (byte) g,
					(byte) (g >> 8), (byte) (g >> 16), (byte) (g >> 24) });
			socket = new DatagramSocket();
			socket.setSoTimeout(TIMEOUT);
			byte[] data = bssid.getBytes("UTF-8");
			socket.send(new DatagramPacket(data, data.length, gateway, PORT));
			// A reply longer than 1024 bytes is cut to fit, and getLength then counts only what
			// was kept.
			byte[] buf = new byte[1024];
			DatagramPacket answer = new DatagramPacket(buf, buf.length);
			socket.receive(answer);
			String version = new String(buf, 0, answer.getLength(), "UTF-8").trim();
			return new ServerInfo(answer.getAddress().getHostAddress(), version);
		} catch (Exception e) {
			return null;
		} finally {
			if (socket != null) {
				socket.close();
			}
		}
	}

	@Override
	protected void onPostExecute(ServerInfo result) {
		if (result != null) {
			Util.info = result;
			context.sendBroadcast(new Intent(Util.ON_GET_SERVER_IP));
		}
	}
}
