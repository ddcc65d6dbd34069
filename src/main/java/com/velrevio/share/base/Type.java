/*
 * Integer codes in two independent groups, message kinds and list-view modes. Values 1 to 3 repeat
 * across the groups, so a code only has meaning within its group.
 */
package com.velrevio.share.base;

public class Type {
	//消息:
	public static final int loginFtpError = 1;
	public static final int loginDlnaError =2;
	public static final int isExit = 3;
	public static final int ftpInterrupt = 4;
	public static final int dlnaInterrupt = 5;
	
	//ListView显示的类型
	public static final int showCategoriesView = 1;
	public static final int showContentsListView = 2;
	public static final int showUploadView = 3;
}
