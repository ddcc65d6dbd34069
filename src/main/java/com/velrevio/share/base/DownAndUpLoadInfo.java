/*
 * Mutable record of one queued FTP transfer: file name, size, direction tag and the local and
 * remote paths. UploadActivity builds upload entries with the remote folder and the local absolute
 * path, and leaves the download path null.
 */
package com.velrevio.share.base;

public class DownAndUpLoadInfo{

	private String downOrUploadFileName;
	/**
	 * For uploads this comes from File.length(), so it is in bytes and is 0 for a missing file.
	 */
	private long downOrUploadFileSize;
	/**
	 * Expected to hold Constants.TYPE_UPLOAD or Constants.TYPE_DOWNLOAD.
	 */
	private String type;//上传或下载
	private String toUploadPath;//上传文件的上传路径
	private String needUploadFilePath;//上传文件的本地路径
	private String needDownFilePath;//下载文件的本地路径
	
	/**
	 * Leaves every string null and the size 0, so the setters must fill it before use.
	 */
	public DownAndUpLoadInfo(){
	}
	
	/**
	 * The order of arguments is name, size, type, remote folder, local upload path, then local
	 * download path. The last two are both strings, so swapping them still compiles.
	 */
	public DownAndUpLoadInfo(String downOrUploadFileName, long downOrUploadFileSize,String type, String toUploadPath,
			String needUploadFilePath,String needDownFilePath) {
		this.downOrUploadFileName = downOrUploadFileName;
		this.downOrUploadFileSize = downOrUploadFileSize;
		this.type = type;
		this.toUploadPath = toUploadPath;
		this.needUploadFilePath = needUploadFilePath;
		this.needDownFilePath = needDownFilePath;
	}

	public String getDownOrUploadFileName() {
		return downOrUploadFileName;
	}
	public void setDownOrUploadFileName(String downOrUploadFileName) {
		this.downOrUploadFileName = downOrUploadFileName;
	}
	public long getDownOrUploadFileSize() {
		return downOrUploadFileSize;
	}
	public void setDownOrUploadFileSize(long downOrUploadFileSize) {
		this.downOrUploadFileSize = downOrUploadFileSize;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getToUploadPath() {
		return toUploadPath;
	}
	public void setToUploadPath(String toUploadPath) {
		this.toUploadPath = toUploadPath;
	}
	public String getNeedUploadFilePath() {
		return needUploadFilePath;
	}
	public void setNeedUploadFilePath(String needUploadFilePath) {
		this.needUploadFilePath = needUploadFilePath;
	}
	public String getNeedDownFilePath() {
		return needDownFilePath;
	}
	public void setNeedDownFilePath(String needDownFilePath) {
		this.needDownFilePath = needDownFilePath;
	}
	
}
