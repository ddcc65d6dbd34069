/*
 * Plain holder filled by Util.parseHtmlByUrl: the name comes from an anchor's text and the url
 * from its href, both entity-decoded.
 */
package com.lanrefen.airmboiutils.base;

/**
 * One item of a box list: the file name shown and the url that serves it.
 */
public class DlnaItem {
	private String fileName;
	private String resUrl;

	public DlnaItem(String fileName, String resUrl) {
		this.fileName = fileName;
		this.resUrl = resUrl;
	}

	public String getFileName() {
		return fileName;
	}

	public String getResUrl() {
		return resUrl;
	}
}
