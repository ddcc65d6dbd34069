/*
 * Walks the external storage one level at a time. showFolder replaces the adapter's data with a
 * folder's entries and remembers that folder as current. Tapping a folder descends, and tapping
 * the header goes up until the root. The next button copies the adapter's checked paths into an
 * ArrayList for the upload screen.
 */
package com.velrevio.share.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.velrevio.share.custom.adapter.SelectFileAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lets the user check local files under the external storage and passes their paths to
 * UploadActivity in the "list" extra. Checks are kept by path across folders.
 */
public class SelectFileActivity extends Activity {
	private TextView back, next, up;
	private ListView fileList;
	private SelectFileAdapter adapter;
	/**
	 * root is the upper bound for navigation and the prefix cut from the header; current is the
	 * folder listed now.
	 */
	private File root, current;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectfile);
		back = findViewById(R.id.back);
		next = findViewById(R.id.continue_next);
		up = findViewById(R.id.uploadfile_header);
		back.setOnClickListener(new Listener());
		next.setOnClickListener(new Listener());
		up.setOnClickListener(new Listener());

		root = Environment.getExternalStorageDirectory();
		fileList = findViewById(R.id.file_list);
		adapter = new SelectFileAdapter(new ArrayList<File>(), this);
		fileList.setAdapter(adapter);
		fileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				File file = adapter.getItem(position);
				// Taps on plain files change nothing here.
				if (file.isDirectory()) {
					showFolder(file);
				}
			}
		});
		showFolder(root);
	}

	/**
	 * Lists the folder and shows its path below the storage root in the header ("/" at the root).
	 */
	public void showFolder(File folder) {
		current = folder;
		File[] files = folder.listFiles();
		List<File> list = new ArrayList<File>();
		// listFiles gives null for a folder that can't be read, which shows as an empty list;
		// entries keep the order the file system returns.
		if (files != null) {
			list.addAll(Arrays.asList(files));
		}
		adapter.setDataSet(list);
		adapter.notifyDataSetChanged();
		// Example: root /storage/emulated/0 and folder /storage/emulated/0/Music give /Music; the
		// root itself gives an empty string, shown as /.
		String path = folder.getAbsolutePath().substring(root.getAbsolutePath().length());
		up.setText(" " + (path.length() == 0 ? "/" : path));
	}

	class Listener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.continue_next:
				Intent intent = new Intent(SelectFileActivity.this, UploadActivity.class);
				// Copied into a new ArrayList because the extra needs that type; an empty
				// selection still opens the upload screen.
				intent.putStringArrayListExtra("list", new ArrayList<String>(adapter.getSelectedList()));
				startActivity(intent);
				break;
			case R.id.uploadfile_header:
				// Not above the external storage root.
				if (!current.equals(root)) {
					showFolder(current.getParentFile());
				}
				break;
			}
		}
	}
}
