/*
 * Value row of ServerFileDBUtil's serverfile table, with fields in column order. localPath is the
 * key, so a newer record for the same path replaces the old one.
 */
package com.velrevio.share.base;

/**
 * A file downloaded from FTP: where it is on the card, where it came from on the server, and
 * the server's modification time (millis as a string) when it came down.
 */
public class ServerFile {
	private String localPath;
	private String serverPath;
	private String modificationOnServer;

	public ServerFile(String localPath, String serverPath, String modificationOnServer) {
		this.localPath = localPath;
		this.serverPath = serverPath;
		this.modificationOnServer = modificationOnServer;
	}

	public String getLocalPath() {
		return localPath;
	}

	public String getServerPath() {
		return serverPath;
	}

	public String getModificationOnServer() {
		return modificationOnServer;
	}
}
