// Stand-in for ftp4j's FTPException: a stand-in of the ftp4j API that hands on to commons-net's FTPClient.
package it.sauronsoftware.ftp4j;

/**
 * The server answered a command with a failure reply.
 */
public class FTPException extends Exception {
	/**
	 * @param reply	the server's reply, code first
	 */
	public FTPException(String reply) {
		// Keeps only trimmed reply text; ftp4j's exception carries a numeric code.
		super(reply.trim());
	}
}
