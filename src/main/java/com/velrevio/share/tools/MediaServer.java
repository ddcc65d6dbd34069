/*
 * Publishes the phone as a UPnP MediaServer device and runs a tiny HTTP/1.0 server beside it, so
 * other devices can fetch local audio by MediaStore id. The constructor opens a socket on the
 * given address, stores its "ip:port" in a static field and starts an accept loop that answers
 * each connection on its own thread. The id to path table is static and filled separately through
 * addAudio, so it can be filled before or after the server starts.
 */
package com.velrevio.share.tools;

import android.content.Context;
import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.teleal.cling.model.meta.DeviceDetails;
import org.teleal.cling.model.meta.DeviceIdentity;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.types.UDADeviceType;
import org.teleal.cling.model.types.UDN;

/**
 * 本机媒体服务器: a UPnP MediaServer device and a small HTTP server that serves the local audio
 * as /audio-item-<MediaStore id>.<ext> (what Util.prepareMediaServer put in with addAudio).
 */
public class MediaServer {
	private static final String PREFIX = "/audio-item-";
	// MediaStore id -> file path
	private static final Map<String, String> audios = new ConcurrentHashMap<String, String>();
	/**
	 * Static, so the server made last sets the address every caller sees.
	 */
	private static String httpAddress;

	private LocalDevice device;
	private ServerSocket serverSocket;

	public MediaServer(InetAddress address, Context context) throws IOException {
		String name = context.getApplicationInfo().loadLabel(context.getPackageManager()) + " (" + Build.MODEL + ")";
		// A new random UDN each time, so every run appears as a new device.
		device = new LocalDevice(new DeviceIdentity(new UDN(UUID.randomUUID())),
				new UDADeviceType("MediaServer", 1), new DeviceDetails(name));
		// Any free port: getHttpAddress() tells which.
		serverSocket = new ServerSocket(0, 50, address);
		httpAddress = address.getHostAddress() + ":" + serverSocket.getLocalPort();
		new Thread(new Runnable() {
			public void run() {
				try {
					while (true) {
						// Blocks until a client connects; closing the socket in stopHttpServer
						// makes it throw and ends the loop.
						final Socket socket = serverSocket.accept();
						new Thread(new Runnable() {
							public void run() {
								answer(socket);
							}
						}).start();
					}
				} catch (IOException e) {
					// closed by stopHttpServer
				}
			}
		}).start();
	}

	public LocalDevice getDevice() {
		return device;
	}

	public void stopHttpServer() {
		httpAddress = null;
		try {
			serverSocket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void addAudio(String id, String path) {
		audios.put(id, path);
	}

	/** "ip:port" of the running HTTP server, or null when none runs. */
	public static String getHttpAddress() {
		return httpAddress;
	}

	/** One GET: the file of /audio-item-<id>.<ext> with its type and length, else 404. */
	private static void answer(Socket socket) {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
			// "GET /audio-item-42.mp3 HTTP/1.1" splits into method, path and version; only the
			// path is used, so any method gets the file.
			String[] request = reader.readLine().split(" ");
			String line;
			// Headers, Range included, are read past and ignored, so every answer is the whole
			// file from its first byte.
			while ((line = reader.readLine()) != null && line.length() > 0) {
				// headers are not needed
			}
			String path = request[1];
			// /audio-item-42.mp3 gives id 42; the extension is not checked, and the Content-Type
			// comes from the stored file's own name.
			String id = path.startsWith(PREFIX) ? path.substring(PREFIX.length()).split("\\.")[0] : "";
			String filePath = audios.get(id);
			OutputStream out = socket.getOutputStream();
			// Ids never added and files since deleted both answer 404.
			if (filePath == null || !new File(filePath).isFile()) {
				out.write("HTTP/1.0 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes("ISO-8859-1"));
			} else {
				File file = new File(filePath);
				out.write(("HTTP/1.0 200 OK\r\nContent-Type: " + Util.getMimeTypeByFileName(file.getName())
						+ "\r\nContent-Length: " + file.length() + "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
				InputStream in = new FileInputStream(file);
				try {
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) > 0) {
						out.write(buffer, 0, n);
					}
				} finally {
					in.close();
				}
			}
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
