// Stand-in for ftp4j's FTPClient: a stand-in of the ftp4j API that hands on to commons-net's FTPClient
// (passive mode, binary file type, UTF-8 names).
package it.sauronsoftware.ftp4j;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPReply;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;

/**
 * Commands are synchronized, so the UI thread and a transfer thread take turns on the one
 * control connection; abortCurrentDataTransfer() is not, so it can stop a running transfer.
 */
public class FTPClient {
	private final org.apache.commons.net.ftp.FTPClient ftp = new org.apache.commons.net.ftp.FTPClient();
	private volatile boolean aborted;

	public synchronized String[] connect(String host, int port) throws IOException, FTPException {
		ftp.setControlEncoding("UTF-8");
		ftp.connect(host, port);
		if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
			FTPException e = new FTPException(ftp.getReplyString());
			ftp.disconnect();
			throw e;
		}
		ftp.enterLocalPassiveMode();
		return ftp.getReplyStrings();
	}

	public synchronized void login(String username, String password) throws IOException, FTPException {
		check(ftp.login(username, password));
		// ftp4j picks textual or binary per file by default. This stub sets binary for every
		// transfer at login.
		check(ftp.setFileType(FTP.BINARY_FILE_TYPE));
	}

	public boolean isConnected() {
		return ftp.isConnected();
	}

	/**
	 * Closes the connection, saying QUIT first when sendQuitCommand is true.
	 */
	public synchronized void disconnect(boolean sendQuitCommand) throws IOException {
		try {
			if (sendQuitCommand) {
				ftp.logout();
			}
		} finally {
			ftp.disconnect();
		}
	}

	public synchronized void noop() throws IOException, FTPException {
		check(ftp.sendNoOp());
	}

	public synchronized String currentDirectory() throws IOException, FTPException {
		String path = ftp.printWorkingDirectory();
		check(path != null);
		return path;
	}

	public synchronized void changeDirectory(String path) throws IOException, FTPException {
		check(ftp.changeWorkingDirectory(path));
	}

	public synchronized void changeDirectoryUp() throws IOException, FTPException {
		check(ftp.changeToParentDirectory());
	}

	/**
	 * Lists the current directory.
	 */
	public synchronized FTPFile[] list() throws IOException, FTPException {
		return wrap(ftp.listFiles());
	}

	/**
	 * Lists the given directory.
	 */
	public synchronized FTPFile[] list(String path) throws IOException, FTPException {
		return wrap(ftp.listFiles(path));
	}

	public synchronized void deleteFile(String path) throws IOException, FTPException {
		check(ftp.deleteFile(path));
	}

	public synchronized void deleteDirectory(String path) throws IOException, FTPException {
		check(ftp.removeDirectory(path));
	}

	public synchronized void rename(String oldPath, String newPath) throws IOException, FTPException {
		check(ftp.rename(oldPath, newPath));
	}

	public synchronized void createDirectory(String path) throws IOException, FTPException {
		check(ftp.makeDirectory(path));
	}

	public synchronized Date modifiedDate(String path) throws IOException, FTPException {
		Calendar time = ftp.mdtmCalendar(path);
		check(time != null);
		return time.getTime();
	}

	/**
	 * Fetches remoteFileName (a path) into localFile.
	 */
	public synchronized void download(String remoteFileName, File localFile, FTPDataTransferListener listener)
			throws IOException, FTPException, FTPAbortedException {
		aborted = false;
		OutputStream out = new FileOutputStream(localFile);
		InputStream in = ftp.retrieveFileStream(remoteFileName);
		if (in == null) {
			out.close();
			localFile.delete();
			check(false);
		}
		transfer(in, out, listener);
	}

	/**
	 * Stores file under its own name in the current directory.
	 */
	public synchronized void upload(File file, FTPDataTransferListener listener)
			throws IOException, FTPException, FTPAbortedException {
		aborted = false;
		InputStream in = new FileInputStream(file);
		OutputStream out = ftp.storeFileStream(file.getName());
		if (out == null) {
			in.close();
			check(false);
		}
		transfer(in, out, listener);
	}

	/**
	 * Makes the running download or upload stop after its current block.
	 */
	public void abortCurrentDataTransfer() {
		// ftp4j's abortCurrentDataTransfer takes a boolean saying whether to send ABOR. This one
		// takes no argument and sends nothing; it only sets the flag.
		aborted = true;
	}

	private void transfer(InputStream in, OutputStream out, FTPDataTransferListener listener)
			throws IOException, FTPException, FTPAbortedException {
		byte[] buffer = new byte[16384];
		try {
			int n;
			while (!aborted && (n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				// ftp4j also calls the listener's started, completed, aborted and failed. This
				// stub calls only transferred.
				listener.transferred(n);
			}
		} finally {
			in.close();
			out.close();
		}
		boolean done = ftp.completePendingCommand();
		if (aborted) {
			throw new FTPAbortedException();
		}
		check(done);
	}

	private FTPFile[] wrap(org.apache.commons.net.ftp.FTPFile[] files) throws FTPException {
		check(FTPReply.isPositiveCompletion(ftp.getReplyCode()));
		FTPFile[] list = new FTPFile[files.length];
		for (int i = 0; i < files.length; i++) {
			list[i] = new FTPFile(files[i]);
		}
		return list;
	}

	private void check(boolean ok) throws FTPException {
		if (!ok) {
			throw new FTPException(ftp.getReplyString());
		}
	}
}
