/*
 * Keeps one row for each downloaded file in serverfile.db. insert writes or overwrites by local
 * path, queryByLocalPath reads one path or all of them, and deleteByLocalPath removes one. Each
 * call opens the database through the helper, which creates the table on first use.
 */
package com.velrevio.share.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velrevio.share.base.ServerFile;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLite record of the files downloaded from FTP, one row a local path.
 */
public class ServerFileDBUtil extends SQLiteOpenHelper {

	public ServerFileDBUtil(Context context) {
		// Version 1; raising it runs onUpgrade, which drops every record.
		super(context, "serverfile.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE serverfile (localPath TEXT PRIMARY KEY, serverPath TEXT, modificationOnServer TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS serverfile");
		onCreate(db);
	}

	/**
	 * A second download to the same local path replaces the first record.
	 */
	public void insert(ServerFile file) {
		// Values bind in column order: localPath, serverPath, modificationOnServer.
		getWritableDatabase().execSQL("INSERT OR REPLACE INTO serverfile VALUES (?, ?, ?)",
				new Object[] { file.getLocalPath(), file.getServerPath(), file.getModificationOnServer() });
	}

	/**
	 * @param path	local path, or null for every record
	 */
	public List<ServerFile> queryByLocalPath(String path) {
		Cursor cursor = path == null
				? getReadableDatabase().rawQuery("SELECT * FROM serverfile", null)
				: getReadableDatabase().rawQuery("SELECT * FROM serverfile WHERE localPath = ?", new String[] { path });
		List<ServerFile> list = new ArrayList<ServerFile>();
		while (cursor.moveToNext()) {
			// Reading by index relies on SELECT * returning the columns in the order they were
			// created.
			list.add(new ServerFile(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
		}
		cursor.close();
		return list;
	}

	public void deleteByLocalPath(String path) {
		// Deleting a path with no record changes nothing.
		getWritableDatabase().execSQL("DELETE FROM serverfile WHERE localPath = ?", new Object[] { path });
	}
}
