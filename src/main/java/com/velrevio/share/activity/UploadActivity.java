/*
 * Shows the local files named in the "list" extra and collects a remote folder for them, typed
 * into the footer field or picked through SelectUploadPathActivity. Each file is then queued as a
 * DownAndUpLoadInfo with the shared FTPUtil. Upload needs a connected FTP client; without one the
 * screen just closes. With a client, every file is queued first, then a progress dialog is bound
 * to FTPUtil's queue, and only then does preTransFile start the transfer.
 */
package com.velrevio.share.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velrevio.share.base.Constants;
import com.velrevio.share.base.DownAndUpLoadInfo;
import com.velrevio.share.custom.adapter.LocalContentsAdapter;
import com.velrevio.share.custom.adapter.UpAndDownProgressAdapter;
import com.velrevio.share.custom.dialog.UpAndDownLoadDialog;
import com.velrevio.share.tools.FTPUtil;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class UploadActivity extends Activity {
	private TextView back, upload;
	private ListView uploadFileListview;
	private EditText uploadPathInput;
	private Button changeUploadPath;
	private File[] uploadList;
	private UpAndDownLoadDialog dialog;
	private LayoutInflater mInflater;
	private LocalContentsAdapter adapter;
	private UpAndDownProgressAdapter progressAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	void init() {
		setContentView(R.layout.activity_upload);
		// The caller must supply "list"; a missing extra gives null, and getFileListByFilePathList
		// would then fail on list.size().
		List<String> list = getIntent().getStringArrayListExtra("list");
		getFileListByFilePathList(list);

		back = findViewById(R.id.back_);
		upload = findViewById(R.id.upload);

		back.setOnClickListener(new Listener());
		upload.setOnClickListener(new Listener());

		uploadFileListview = findViewById(R.id.uploadfile_listview);
		uploadFileListview.setSelector(new ColorDrawable(Color.TRANSPARENT));

		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View footview = mInflater.inflate(R.layout.footview, null);
		uploadPathInput = footview.findViewById(R.id.upload_path);

		changeUploadPath = footview.findViewById(R.id.change_uploadpath);
		changeUploadPath.setOnClickListener(new Listener());
		// The footer is added before setAdapter, which older platform versions require for footers
		// to appear.
		uploadFileListview.addFooterView(footview);

		// Arrays.asList wraps uploadList as a fixed-size view, so the adapter sees the same File
		// objects that upload iterates.
		adapter = new LocalContentsAdapter(Arrays.asList(uploadList), this);
		uploadFileListview.setAdapter(adapter);
	}

	public void getFileListByFilePathList(List<String> list) {
		// One File per path, in the same order; whether each file exists is not checked here.
		uploadList = new File[list.size()];
		for (int i = 0; i < list.size(); i++) {
			uploadList[i] = new File(list.get(i));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode and resultCode are ignored because the picker always returns
		// RESULT_CANCELED. "/" means the user backed out, so the typed path is kept.
		if (data != null) {
			String uploadpath = data.getStringExtra("uploadPath");
			if (uploadpath != null && !uploadpath.equals("/")){
				uploadPathInput.setText(uploadpath);
			}
		}
	}

	class Listener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_:
				finish();
				break;
			case R.id.upload:
				FTPUtil ftpUtil = FTPUtil.getInstance();
				if (ftpUtil == null || ftpUtil.getFtpClient() == null
						|| !ftpUtil.getFtpClient().isConnected()) {
					finish();
				} else {
					upload(ftpUtil);
				}
				break;
			case R.id.change_uploadpath:
				Intent intent = new Intent(UploadActivity.this,SelectUploadPathActivity.class);
				startActivityForResult(intent, 0);
				break;
			}
		}
	}

	public void upload(FTPUtil ftpUtil) {
		for (File file : uploadList) {
			// The path is read and checked inside the loop. With at least one file, an empty path
			// shows the toast before anything is queued. With no files the loop is skipped, and
			// the dialog still opens.
			String uploadPath = uploadPathInput.getText().toString();
			if (uploadPath == null || "".equals(uploadPath)) {
				Toast.makeText(this, R.string.path_error, Toast.LENGTH_LONG)
						.show();
				return;
			}

			// Upload entries carry the remote folder and the local absolute path, and leave the
			// download path null.
			DownAndUpLoadInfo info = new DownAndUpLoadInfo(file.getName(),
					file.length(), Constants.TYPE_UPLOAD, uploadPath,
					file.getAbsolutePath(), null);
			ftpUtil.setFile(info);
		}
		dialog = new UpAndDownLoadDialog(this, R.style.progress_dialog);
		dialog.show();
		dialog.setAdapter(getProgressAdapter());
		// This must come after every setFile call and after the adapter is bound, so the transfer
		// and the dialog see the full queue.
		ftpUtil.preTransFile();
	}
	
	
	public UpAndDownProgressAdapter getProgressAdapter(){
		FTPUtil ftpUtil = FTPUtil.getInstance();
		// The adapter is reused across uploads; later calls only point it at the current queue.
		if (progressAdapter == null) {
			progressAdapter = new UpAndDownProgressAdapter(this,	ftpUtil.getmQueue());
		} else {
			progressAdapter.setDataSet(ftpUtil.getmQueue());
		}
		return progressAdapter;
	}

}
