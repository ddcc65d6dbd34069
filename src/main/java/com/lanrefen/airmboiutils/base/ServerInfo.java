/*
 * Immutable pair kept in Util.info; the placeholder there has both fields null until a box
 * answers.
 */
package com.lanrefen.airmboiutils.base;

/**
 * The box found by AsynGetServerIp: its address and the version text it answered.
 */
public class ServerInfo {
	private String ip;
	private String version;

	public ServerInfo(String ip, String version) {
		this.ip = ip;
		this.version = version;
	}

	public String getIp() {
		return ip;
	}

	public String getVersion() {
		return version;
	}
}
