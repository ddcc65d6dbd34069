/*
 * String tokens for text messages: each keyword starts with "@", and split holds the "|" separator
 * that joins or separates fields.
 */
package com.velrevio.share.base;

public class Order {
	/**
	 * "|" is a regex metacharacter, so String.split needs it quoted; Pattern.quote(split) is one
	 * way.
	 */
	public static final String split = "|";
	public static final String play = "@play";
	public static final String pause ="@pause";
	public static final String stop = "@stop";
	public static final String seek = "@seek";
	public static final String url = "@url";
	public static final String onFinish = "@onFinish";
	public static final String onBreak = "@onBreak";
	public static final String getMusicLength = "@getMusicLength";
	public static final String musicLength = "@musicLength";
	public static final String currenPlayPosition = "@currenPlayPosition";
	public static final String countTime = "@countTime";
	public static final String isSuccess = "@isSuccess";
	public static final String setVolume = "@setVolume";
	public static final String currenVolumeValue = "@currenVolumeValue";
	
}
