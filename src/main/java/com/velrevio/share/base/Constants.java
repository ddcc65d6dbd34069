/*
 * Compile-time settings shared across the app: network ports, the FTP login, local folder names,
 * broadcast action strings, URL suffixes and transfer-type tags.
 */
package com.velrevio.share.base;

public class Constants {
	public static final int port = 33568;
	public static final int udpListenPort = 12566;
	public static final int tcpSendPort = 25641;
	public static final int ftpPort =21;
	/**
	 * Used together with pwd as the FTP login on ftpPort.
	 */
	public static final String userName = "anonymous";
	public static final String pwd = "user";
	/**
	 * These folder names start and end with "/", so a file name can be appended directly and a
	 * base directory prefixed.
	 */
	public static final String workSpace = "/iPlayShare/download/";
	public static final String cacheSpace = "/iPlayShare/cache/";
	public static final String thumbnailCacheSpace = "/iPlayShare/thumbnail/";
	public static final String DEFAULT_UPLOAD_PATH = "/upload/";
	public static final String ON_PLAYER_STATUS_CHANGED = "com.lanrefen.media.sender.ON_PLAYER_STATUS_CHANGED";
	public static final String ON_PROGRESS_CHANGED = "com.lanrefen.media.sender.ON_PROGRESS_CHANGED";
	public static final String ON_PLAY_COMPLETE = "com.lanrefen.media.sender.ON_PLAY_COMPLETE";
	public static final String DOWN_PERCENTAGE = "com.lanrefen.media.sender.DOWN_PERCENTAGE_CHANGED";
	/**
	 * Each suffix begins with ":port/", so a full URL is TAG, then a host, then one of these
	 * strings.
	 */
	public static final String MUSIC_CATEGORY = ":8200/Music";
	public static final String TEXT_CATEGORY = ":8200/Text";
	public static final String VIDEO_CATEGORY = ":8200/Video";
	public static final String IMAGE_CATEGORY = ":8200/Image";
	public static final String THUMBNAIL_CATEGORY = ":8200/Photo";
	public static final String WHOLE_MUSIC_CATEGORY = ":50000/web/music/ushare.html";
	public static final String WHOLE_TEXT_CATEGORY = ":50000/web/text/ushare.html";
	public static final String WHOLE_VIDEO_CATEGORY = ":50000/web/video/ushare.html";
	public static final String WHOLE_IMAGE_CATEGORY = ":50000/web/photo/ushare.html";
	public static final String TAG = "http://";
	/**
	 * These tags are stored in DownAndUpLoadInfo.type; UploadActivity sets TYPE_UPLOAD on every
	 * file it queues.
	 */
	public static final String TYPE_UPLOAD = "TYPE_UPLOAD";
	public static final String TYPE_DOWNLOAD = "TYPE_DOWNLOAD";
}
