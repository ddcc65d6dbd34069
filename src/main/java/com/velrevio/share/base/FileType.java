/*
 * String tags for kinds of file: four broad media-type prefixes and one full MIME type for Word
 * documents.
 */
package com.velrevio.share.base;

public class FileType {
	//图片
	public static final String imageFile = "image";
	public static final String audioFile = "audio";
	public static final String txtFile = "text";
	public static final String videoFile = "video";
	public static final String wordFile = "application/msword";
}
