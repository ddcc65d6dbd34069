// Stand-in for ftp4j's FTPFile: a stand-in of the ftp4j API that hands on to commons-net's FTPClient.
package it.sauronsoftware.ftp4j;

import java.util.Calendar;
import java.util.Date;

/**
 * One entry of a directory listing, read from a commons-net FTPFile.
 */
public class FTPFile {
	public static final int TYPE_FILE = 0;
	public static final int TYPE_DIRECTORY = 1;

	private String name;
	private int type;
	private long size;
	private Date modifiedDate;

	FTPFile(org.apache.commons.net.ftp.FTPFile file) {
		name = file.getName();
		// Symbolic links count as files here; ftp4j reports them as TYPE_LINK.
		type = file.isDirectory() ? TYPE_DIRECTORY : TYPE_FILE;
		size = file.getSize();
		Calendar time = file.getTimestamp();
		modifiedDate = time == null ? null : time.getTime();
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	public long getSize() {
		return size;
	}

	/**
	 * Null when the listing gave no date.
	 */
	public Date getModifiedDate() {
		return modifiedDate;
	}
}
