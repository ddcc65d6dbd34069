// Plain stand-in for Cling 1.x (not the real UPnP stack): only what the app calls.
package org.teleal.cling.support.model;

/**
 * A resource of an item: its value is the URL.
 */
public class Res {
	private final String value;

	public Res(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
