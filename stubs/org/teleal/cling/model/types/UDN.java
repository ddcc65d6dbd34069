// Plain stand-in for Cling 1.x (not the real UPnP stack): only what the app calls.
package org.teleal.cling.model.types;

import java.util.UUID;

/**
 * Unique device name.
 */
public class UDN {
	private final UUID uuid;

	public UDN(UUID uuid) {
		this.uuid = uuid;
	}
}
