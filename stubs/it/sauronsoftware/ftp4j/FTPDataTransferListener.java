// Stand-in for ftp4j's FTPDataTransferListener: a stand-in of the ftp4j API that hands on to commons-net's FTPClient.
package it.sauronsoftware.ftp4j;

/**
 * Told of each block moved by FTPClient.download and upload.
 */
public interface FTPDataTransferListener {
	/**
	 * Only callback here; ftp4j's listener also has started, completed, aborted and failed.
	 */
	void transferred(int length);
}
