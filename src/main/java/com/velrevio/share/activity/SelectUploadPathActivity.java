/*
 * Lets the user browse folders on the connected FTP server and hands a chosen folder back to the
 * caller in the "uploadPath" extra. onCreate takes the shared client from FTPUtil; if it is
 * missing or disconnected, the screen finishes at once. Otherwise it lists "/". Tapping a row goes
 * down into that folder, and tapping the header goes up one level; changeFtpData keeps
 * currenAbsPath in step with the server. Every exit goes through setBackResult, which always
 * reports RESULT_CANCELED, so callers must read the extra rather than the result code.
 */
package com.velrevio.share.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.velrevio.share.custom.adapter.FtpContentsAdapter;
import com.velrevio.share.tools.FTPUtil;

import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPFile;

import java.util.ArrayList;
import java.util.List;

public class SelectUploadPathActivity extends Activity {
	private TextView back,sure,up;
	private ListView listview;
	private FTPClient ftpClient;
	private FTPUtil ftpUtil;
	private FtpContentsAdapter ftpContentsAdapter;
	/**
	 * Starts empty so that the first descent into "/" builds the root path. It is also the value
	 * returned when there is no connection at startup.
	 */
	private String currenAbsPath = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectfile);
		
		back = findViewById(R.id.back);
		sure = findViewById(R.id.continue_next);
		// The layout's "continue" view is reused as the confirm button, so its background and text
		// are replaced here.
		sure.setBackgroundResource(R.drawable.sure_selector);
		sure.setText(R.string.sure);
		
		up = findViewById(R.id.uploadfile_header);
		
		back.setOnClickListener(new Listener());
		sure.setOnClickListener(new Listener());

		up.setOnClickListener(new Listener());

		ftpUtil = FTPUtil.getInstance();
		ftpClient = ftpUtil.getFtpClient();

		
		// With no usable client the list and adapter are never set up, so changeFtpData must not
		// be reached on this path.
		if (ftpClient == null || !ftpClient.isConnected()) {
			setBackResult(currenAbsPath);
		} else {
			listview = findViewById(R.id.file_list);
			ftpContentsAdapter = new FtpContentsAdapter(new ArrayList<FTPFile>(), this,false);
			listview.setAdapter(ftpContentsAdapter);
			listview.setOnItemClickListener(new ListviewListener());
			changeFtpData("/", false);
		}

	}

	public void setBackResult(String uploadPath) {
		Intent i = new Intent().putExtra("uploadPath", uploadPath);
		setResult(Activity.RESULT_CANCELED, i);
		finish();
	}

	/**
	 * Lists only real subdirectories. currenAbsPath changes only after the listing succeeds, so a
	 * failed cd leaves it unchanged. Example: "" + "/" + "/" gives "//", which is trimmed to "/";
	 * then "/" + "/" + "docs" gives "/docs"; going up from "/docs" gives "/" again.
	 */
	public void changeFtpData(String path, boolean isUp) {
		try {
			ftpClient.changeDirectory(path);
			FTPFile[] files = ftpClient.list();
			List<FTPFile> list = new ArrayList<FTPFile>();
			for (FTPFile file : files){
				 // Drops "." and ".." and every non-folder entry, so only real subfolders can be
				 // picked and descended into.
				 if (!".".equals(file.getName()) && !"..".equals(file.getName()) && file.getType() == FTPFile.TYPE_DIRECTORY){
					 list.add(file);
				 }
			}
			ftpContentsAdapter.setDataSet(list);
			ftpContentsAdapter.notifyDataSetChanged();
			if (isUp) {
				// Cuts at the last slash but keeps at least one character, so "/docs/a" becomes
				// "/docs" and "/docs" becomes "/" rather than "".
				currenAbsPath = currenAbsPath.substring(0,	Math.max(1, currenAbsPath.lastIndexOf("/")));
			} else {
				currenAbsPath = currenAbsPath + "/" + path;
			}
			if (currenAbsPath.startsWith("//")) {
				currenAbsPath = currenAbsPath.substring(1);
			}
			up.setText(" " + currenAbsPath);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	class Listener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				// Back returns "/", which UploadActivity treats as no choice and ignores.
				setBackResult("/");
				break;
			case R.id.continue_next:
				setBackResult(currenAbsPath);
				break;
			case R.id.uploadfile_header:
				try {
					// Stops at the root. After changeDirectoryUp, the server's absolute directory
					// is passed with isUp true, so the path is trimmed, not appended.
					if (ftpClient.isConnected()
							&& !ftpClient.currentDirectory().equals("/")) {
						ftpClient.changeDirectoryUp();
						changeFtpData(ftpClient.currentDirectory(), true);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}

	class ListviewListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			FTPFile file = (FTPFile) ftpContentsAdapter.getItem(position);
			// The row holds only the entry name, so changeDirectory resolves it against the
			// server's current folder.
			changeFtpData(file.getName(), false);
		}
	}

}
