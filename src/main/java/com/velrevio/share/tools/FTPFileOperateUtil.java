/*
 * Carries out the FTP list menu's delete, rename, new folder, cut, paste, property and download
 * actions on an ftp4j client. Rename and new folder ask for a name in a dialog and act in its
 * positive-button callback on the UI thread, then have DlnaActivity reload the list; errors there
 * are only printed. A cut path is kept in preferences until a paste moves it, and a download is
 * handed to FTPUtil's queue.
 */
package com.velrevio.share.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.velrevio.share.activity.DlnaActivity;
import com.velrevio.share.activity.R;
import com.velrevio.share.base.DownAndUpLoadInfo;

import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPException;
import it.sauronsoftware.ftp4j.FTPFile;

import java.io.IOException;

/**
 * The file operations of the FTP list's long-press menu. Names without a path are relative to
 * the client's current directory, the one the list shows.
 */
public class FTPFileOperateUtil {
	/**
	 * A preferences key, so a cut stays stored until a paste clears it, across restarts too.
	 */
	private static final String CUT_PATH = "ftpCutPath";

	/**
	 * A directory goes with everything in it.
	 */
	public static void removeFTPFile(FTPClient client, String path, boolean isDirectory) throws IOException, FTPException {
		if (isDirectory) {
			// Depth first: for a holding b and folder c with d, it deletes a/b, then a/c/d, a/c
			// and a last, so each directory is empty when deleted.
			for (FTPFile file : client.list(path)) {
				// The "." and ".." entries some servers list would otherwise recurse into the same
				// or the parent folder.
				if (!".".equals(file.getName()) && !"..".equals(file.getName())) {
					removeFTPFile(client, path + "/" + file.getName(), file.getType() == FTPFile.TYPE_DIRECTORY);
				}
			}
			client.deleteDirectory(path);
		} else {
			client.deleteFile(path);
		}
	}

	public static void renameFTPFile(final Context context, final FTPClient client, final FTPFile ftpFile) {
		final EditText input = new EditText(context);
		input.setText(ftpFile.getName());
		showInputDialog(context, 1, input, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					// Util.beforeInit's thread policy is what lets this network call run on the UI
					// thread. The list reloads only after a successful rename, and the cast needs
					// context to be a DlnaActivity.
					client.rename(ftpFile.getName(), input.getText().toString());
					((DlnaActivity) context).changeFtpData();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public static void newFTPFileDirectory(final Context context, final FTPClient client) {
		final EditText input = new EditText(context);
		showInputDialog(context, 2, input, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					// The name is sent as typed, relative to the current directory.
					client.createDirectory(input.getText().toString());
					((DlnaActivity) context).changeFtpData();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Titled with that row of R.array.file_operates.
	 */
	private static void showInputDialog(Context context, int operate, EditText input, DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(context)
				.setTitle(context.getResources().getStringArray(R.array.file_operates)[operate])
				.setView(input)
				.setPositiveButton(R.string.sure, listener)
				.setNegativeButton(R.string.cancel, null)
				.show();
	}

	/**
	 * Remembers the path for the next paste.
	 */
	public static void cutFTPFile(SavePreferencesData savePreferencesData, String path) {
		savePreferencesData.putStringData(CUT_PATH, path);
	}

	/**
	 * Moves the cut file or folder into dir; nothing happens when nothing is cut.
	 */
	public static void pasteFTPFile(SavePreferencesData savePreferencesData, FTPClient client, String dir) throws IOException, FTPException {
		String path = savePreferencesData.getStringData(CUT_PATH);
		if (path == null) {
			return;
		}
		// For path /music/a.mp3 and dir /backup the target is /backup/a.mp3; a path without a
		// slash keeps its whole name.
		client.rename(path, dir + "/" + path.substring(path.lastIndexOf("/") + 1));
		// Cleared only after the rename returns, so a failed paste leaves the cut in place for
		// another try.
		savePreferencesData.putStringData(CUT_PATH, null);
	}

	public static void showFTPFileProperty(Context context, FTPFile ftpFile) {
		// Folders show the folder string; files show the mime type guessed from the name.
		String type = ftpFile.getType() == FTPFile.TYPE_DIRECTORY ? context.getString(R.string.folder)
				: Util.getMimeTypeByFileName(ftpFile.getName());
		new AlertDialog.Builder(context)
				.setTitle(context.getResources().getStringArray(R.array.file_operates)[5])
				.setMessage(context.getString(R.string.ftp_property, ftpFile.getName(), type,
						Util.sizeintTosizeM(ftpFile.getSize()), Util.formatDate(ftpFile.getModifiedDate())))
				.setPositiveButton(R.string.sure, null)
				.show();
	}

	public static void downloadFTPFile(FTPUtil ftpUtil, DownAndUpLoadInfo info) {
		// If a transfer already runs, preTransFile returns and this job waits its turn in the
		// queue.
		ftpUtil.setFile(info);
		ftpUtil.preTransFile();
	}
}
