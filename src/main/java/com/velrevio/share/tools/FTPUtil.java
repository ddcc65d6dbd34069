/*
 * Keeps one FTP client and a queue of upload and download jobs for the whole app. preTransFile
 * takes the head of the queue as the current job and runs it on a new thread. When the job ends,
 * with or without success, a post to the main thread removes it, clears current and starts the
 * next, so jobs run strictly in order. Progress and queue changes go out as ON_PROGRESS_CHANGED
 * broadcasts, and a lost connection is reported to DlnaActivity through its handler.
 */
package com.velrevio.share.tools;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.velrevio.share.base.Constants;
import com.velrevio.share.base.DownAndUpLoadInfo;
import com.velrevio.share.base.ServerFile;
import com.velrevio.share.db.ServerFileDBUtil;

import it.sauronsoftware.ftp4j.FTPAbortedException;
import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPDataTransferListener;
import it.sauronsoftware.ftp4j.FTPException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the FTP connection and the transfer queue. Transfers run one at a time on a worker
 * thread; the queue itself is only changed on the UI thread, where its adapter reads it.
 */
public class FTPUtil {
	private static FTPUtil instance;
	private Context context;
	private ServerFileDBUtil serverDBUtil;
	private Handler handler;
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * volatile: login writes it on the caller's thread and the transfer thread reads it.
	 */
	private volatile FTPClient ftpClient;
	private List<DownAndUpLoadInfo> mQueue = new ArrayList<DownAndUpLoadInfo>();
	private DownAndUpLoadInfo current;// 正在传输的任务

	private FTPUtil(Context context, ServerFileDBUtil serverDBUtil, Handler handler) {
		this.context = context;
		this.serverDBUtil = serverDBUtil;
		this.handler = handler;
	}

	/**
	 * The first call's arguments stay; later calls return the same object whatever they pass.
	 */
	public static FTPUtil getInstance(Context context, ServerFileDBUtil serverDBUtil, Handler handler) {
		if (instance == null) {
			instance = new FTPUtil(context, serverDBUtil, handler);
		}
		return instance;
	}

	/**
	 * Null until DlnaActivity has made it, and again after destroy().
	 */
	public static FTPUtil getInstance() {
		return instance;
	}

	public FTPClient login(String ip, int port, String user, String pwd) throws IOException, FTPException {
		FTPClient client = new FTPClient();
		client.connect(ip, port);
		client.login(user, pwd);
		ftpClient = client;
		return client;
	}

	public FTPClient getFtpClient() {
		return ftpClient;
	}

	public List<DownAndUpLoadInfo> getmQueue() {
		return mQueue;
	}

	public void setFile(DownAndUpLoadInfo info) {
		mQueue.add(info);
	}

	/**
	 * Starts the first queued transfer unless one is running; each one that ends starts the next.
	 */
	public void preTransFile() {
		if (current != null || mQueue.size() == 0) {
			return;
		}
		// The job stays in the queue while it runs, so the progress list still shows it; current
		// is set before the thread starts, so another call here returns.
		current = mQueue.get(0);
		final DownAndUpLoadInfo info = current;
		new Thread(new Runnable() {
			@Override
			public void run() {
				transFile(info);
			}
		}).start();
	}

	/**
	 * Drops that queue row; the running one is stopped and leaves the queue when it ends.
	 */
	public void next(int position) {
		if (mQueue.get(position) == current) {
			// The abort makes the running transfer throw FTPAbortedException; transFile then skips
			// the connection check, and its main-thread post takes the row out.
			ftpClient.abortCurrentDataTransfer();
		} else {
			mQueue.remove(position);
			sendDatasetChanged();
		}
	}

	public void destroy() {
		mQueue.clear();
		instance = null;
		try {
			if (ftpClient != null) {
				if (current != null) {
					ftpClient.abortCurrentDataTransfer();
				}
				ftpClient.disconnect(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void transFile(final DownAndUpLoadInfo info) {
		// Read once, so a login during the job does not switch clients halfway.
		FTPClient client = ftpClient;
		try {
			FTPDataTransferListener listener = new ProgressListener(info.getDownOrUploadFileSize());
			if (Constants.TYPE_UPLOAD.equals(info.getType())) {
				// upload() stores into the current directory, which the file list shows: go back after.
				String dir = client.currentDirectory();
				client.changeDirectory(info.getToUploadPath());
				try {
					File local = new File(info.getNeedUploadFilePath());
					client.upload(local, listener);
					// A synced download takes the box's new time, so it counts as changed again only after an edit.
					List<ServerFile> records = serverDBUtil.queryByLocalPath(local.getAbsolutePath());
					// Only a file that already has a download record is recorded again, named
					// relative to the upload directory, which is still current here.
					if (!records.isEmpty()) {
						record(client, local.getName(), local, records.get(0).getServerPath());
					}
				} finally {
					client.changeDirectory(dir);
				}
			} else {
				String remote = info.getNeedDownFilePath();
				File local = new File(Util.getSDCardPath() + Constants.workSpace + info.getDownOrUploadFileName());
				try {
					client.download(remote, local, listener);
				} catch (Exception e) {
					// The partial file is removed so no incomplete copy stays in the work space.
					local.delete();
					throw e;
				}
				// A remote of /music/a.mp3 is recorded with server path /music/.
				record(client, remote, local, remote.substring(0, remote.lastIndexOf("/") + 1));
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (!(e instanceof FTPAbortedException)) {
				try {
					// Any failure other than an abort is checked with NOOP, to tell a lost
					// connection from a failed file.
					client.noop();
				} catch (Exception lost) {
					// 连接已断开，请DlnaActivity重新登录
					handler.sendEmptyMessage(3);
				}
			}
		}
		// Posted even after a failure, so one bad job never stalls the queue; mQueue and current
		// change only on the main thread.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				mQueue.remove(info);
				current = null;
				sendDatasetChanged();
				preTransFile();
			}
		});
	}

	/**
	 * The local copy takes the server's time of remote and a record of it, so syncFile sees later
	 * edits only.
	 */
	private void record(FTPClient client, String remote, File local, String serverPath) throws IOException, FTPException {
		// The server's time is stored in the record as milliseconds in text.
		long time = client.modifiedDate(remote).getTime();
		local.setLastModified(time);
		serverDBUtil.insert(new ServerFile(local.getAbsolutePath(), serverPath, String.valueOf(time)));
	}

	private void sendDatasetChanged() {
		context.sendBroadcast(new Intent(Constants.ON_PROGRESS_CHANGED).putExtra("datasetChanged", "true"));
	}

	/**
	 * Broadcasts the bytes moved so far at each whole percent; over 1,000,000,000 bytes in
	 * thousands (inBytes false), as UpAndDownProgressAdapter scales the bar.
	 */
	private class ProgressListener implements FTPDataTransferListener {
		private long size, done, sent;

		ProgressListener(long size) {
			this.size = size;
		}

		@Override
		public void transferred(int length) {
			done += length;
			// For a size of 50,000,000 a broadcast goes out after each 500,000 bytes and always on
			// the last chunk; under 100 bytes the step is 0, so every chunk is sent.
			if (done - sent >= size / 100 || done >= size) {
				sent = done;
				// A 2,000,000,000-byte file ends at 2,000,000, and the false flag tells the
				// receiver the unit.
				boolean inBytes = size <= 1000000000;
				context.sendBroadcast(new Intent(Constants.ON_PROGRESS_CHANGED)
						.putExtra("increaseProgress", String.valueOf(inBytes ? done : done / 1000))
						.putExtra("flag", inBytes));
			}
		}
	}
}
