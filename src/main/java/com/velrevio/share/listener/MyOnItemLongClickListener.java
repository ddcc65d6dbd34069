/*
 * Handles long presses on the contents list and picks an action from the list type that
 * DlnaActivity reports. Type 0 offers a download of the pressed DlnaItem. Type 1 opens a
 * SelectFileDialog of FTP operations on the pressed FTPFile. Type 2 offers sharing or deleting a
 * local File. The FTP path keeps the pressed entry and the dialog in fields, and
 * SelectDialogListener reads them later. A second long press before a pick therefore changes what
 * that pick acts on. The context is cast to DlnaActivity, so it must be one.
 */
package com.velrevio.share.listener;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.lanrefen.airmboiutils.base.DlnaItem;
import com.velrevio.share.activity.DlnaActivity;
import com.velrevio.share.activity.R;
import com.velrevio.share.base.Constants;
import com.velrevio.share.base.DownAndUpLoadInfo;
import com.velrevio.share.custom.adapter.LocalContentsAdapter;
import com.velrevio.share.custom.dialog.SelectFileDialog;
import com.velrevio.share.tools.FTPFileOperateUtil;
import com.velrevio.share.tools.FTPUtil;
import com.velrevio.share.tools.SavePreferencesData;
import com.velrevio.share.tools.Util;

import it.sauronsoftware.ftp4j.FTPException;
import it.sauronsoftware.ftp4j.FTPFile;
import it.sauronsoftware.ftp4j.FTPIllegalReplyException;

import java.io.File;
import java.io.IOException;

public class MyOnItemLongClickListener implements AdapterView.OnItemLongClickListener {
	private Context context ;
	private FTPUtil ftpUtil ;
	private FTPFile ftpFile ;
	private SelectFileDialog dialog ;
	private SavePreferencesData savePreferencesData;
	
	public MyOnItemLongClickListener(Context context, FTPUtil ftpUtil) {
		super();
		this.context = context;
		this.ftpUtil = ftpUtil;
		savePreferencesData = new SavePreferencesData(context);
	}


	/**
	 * Returns true, consuming the press, only for contents_listview with list type 0, 1 or 2.
	 * Every other case returns false so default handling continues.
	 */
	public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, long id) {
		switch (parent.getId()) {
		case R.id.contents_listview:
			int type = ((DlnaActivity)context).getContentsListType() ;
			switch (type) {
			case 0:
				download(parent, position) ;
				return true;
			case 1:
				// The adapter for list type 1 must hold FTPFile items, or this cast throws.
				ftpFile = (FTPFile)parent.getAdapter().getItem(position) ;
				dialog = new SelectFileDialog(context, R.style.notitle) ;
				dialog.show();
				// Folder operations are the default and files swap in file_operates. The dialog
				// row position goes straight to the operaLogic switch, so each array's order must
				// match those cases.
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.dorpmenu_item, context.getResources().getStringArray(R.array.folder_operates));
				if (ftpFile.getType() == FTPFile.TYPE_FILE) {
					adapter = new ArrayAdapter<String>(context, R.layout.dorpmenu_item, context.getResources().getStringArray(R.array.file_operates));
				}
				dialog.setAdapter(adapter);
				dialog.setListener(new SelectDialogListener());
				return true;
			case 2:
				deleteFile(parent, position) ;
				return true;

			default:
				break;
			}
			break;

		default:
			break;
		}

		return false;
	}
	
	
	public void download(final AdapterView<?> parent, final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.file_operate);
		builder.setItems(new String[]{context.getString(R.string.download)}, new DialogInterface.OnClickListener() {    
			public void onClick(DialogInterface dialog, int which) {
				try{
					// Exceptions while starting the load are only printed, and they skip the
					// dismiss call.
					AsynLoadContent asyn = new AsynLoadContent(context, false, -1);
					asyn.execute((DlnaItem)parent.getAdapter().getItem(position));
					dialog.dismiss() ;
				}catch(Exception e){
					e.printStackTrace();
				}
			}    
		});
		builder.create().show();
	}
	
	public void deleteFile(final AdapterView<?> parent, final int position) {
		// The items are ordered 0 = share, 1 = delete, which is the order onClick tests `which`
		// against.
		final String items[] = {context.getString(R.string.share_to), context.getString(R.string.delete)} ;
		// The adapter for list type 2 must hold File items.
		final File file = (File)parent.getAdapter().getItem(position) ;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.file_operate);
		builder.setItems(items, new DialogInterface.OnClickListener() {    
			public void onClick(DialogInterface dialog, int which) {
				if (which == 1) {
					// The adapter row is removed only when the file is really deleted, so the list
					// stays in step with storage. Util.mountSDcard runs only after a removal.
					if (file.delete()) {
						((LocalContentsAdapter)parent.getAdapter()).removeItemByIndex(position) ;
						Util.mountSDcard(context);
					}
				} else if(which == 0) {
					sendMultiple(file) ;
				}
			}
		});
		builder.create().show();
	}
	
	/**
	 * Builds an ACTION_SEND for one file, with the MIME type taken from its name.
	 * FLAG_ACTIVITY_NEW_TASK lets the chooser start even when the context is not an Activity.
	 */
	private void sendMultiple(File file) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType(Util.getMimeTypeByFileName(file.getName()));
		shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, "分享");
		shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(Intent.createChooser(shareIntent, "请选择"));
	}
	
	
	class SelectDialogListener implements AdapterView.OnItemClickListener {

		/**
		 * Exceptions from any operation are caught and printed here, so a failed FTP call never
		 * reaches the dialog's click handling.
		 */
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			try {
				operaLogic(position);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		public void operaLogic(int position)
				throws IllegalStateException, IOException,
				FTPIllegalReplyException, FTPException {
			// The dialog is dismissed before the operation runs, so it closes even when the
			// operation throws.
			dialog.dismiss();
			switch (position) {
			case 0: // 删除
				// The remote path is the current directory plus "/" plus the name, so "/music" and
				// "a.mp3" give "/music/a.mp3". The directory flag tells the removal to treat the
				// entry as a folder, and changeFtpData then reloads the listing.
				FTPFileOperateUtil
						.removeFTPFile(
								ftpUtil.getFtpClient(),
								((DlnaActivity) context).getCurrenAbsolutePath()
										+ "/" + ftpFile.getName(),
								ftpFile.getType() == FTPFile.TYPE_DIRECTORY);
				((DlnaActivity) context).changeFtpData();
				break;
			case 1: // 重命名
				FTPFileOperateUtil.renameFTPFile(context, ftpUtil.getFtpClient(), ftpFile);
				break;
			case 2:
				FTPFileOperateUtil.newFTPFileDirectory(context, ftpUtil.getFtpClient());
				break;
			case 3: // 剪切
				// Cut gets savePreferencesData with the full path, and paste later gets the same
				// object with a target directory, so the two steps pair through it.
				FTPFileOperateUtil.cutFTPFile(savePreferencesData , ((DlnaActivity) context)
								.getCurrenAbsolutePath() + "/" + ftpFile.getName());
				break;
			case 4:// 粘贴
				FTPFileOperateUtil.pasteFTPFile(savePreferencesData, ftpUtil.getFtpClient(), ((DlnaActivity) context).getCurrenAbsolutePath());
				((DlnaActivity) context).changeFtpData();
				break;
			case 5: // 属性
				FTPFileOperateUtil.showFTPFileProperty(context, ftpFile);
				break;
			case 6:
				// On a directory, this entry pastes into that directory. On a file, it downloads
				// instead, building DownAndUpLoadInfo from the name, size and full remote path.
				// That download goes through FTPUtil.getInstance(), not the ftpUtil field.
				if (ftpFile.getType() == FTPFile.TYPE_DIRECTORY) {
					FTPFileOperateUtil.pasteFTPFile(savePreferencesData, ftpUtil.getFtpClient(), ((DlnaActivity) context).getCurrenAbsolutePath() + "/" + ftpFile.getName());
					((DlnaActivity) context).changeFtpData();
				} else {
					DownAndUpLoadInfo upLoadInfo = new DownAndUpLoadInfo(ftpFile.getName(), ftpFile.getSize(), Constants.TYPE_DOWNLOAD, null, null, ((DlnaActivity) context).getCurrenAbsolutePath() + "/" + ftpFile.getName());
					FTPFileOperateUtil.downloadFTPFile(FTPUtil.getInstance(), upLoadInfo) ;
					Util.showDownAndUploadProgress(context) ;
				}
				break ;
			default:
				break;
			}
		}
	}

}
