// Plain stand-in for Cling 1.x (not the real UPnP stack): only what the app calls.
package org.teleal.cling.support.model.item;

import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.Res;

/**
 * A playable entry with its resources.
 */
public class Item extends DIDLObject {
	private final Res[] resources;

	public Item(String id, String title, Res... resources) {
		super(id, title);
		this.resources = resources;
	}

	/** null when the item has no resource. */
	public Res getFirstResource() {
		return resources.length > 0 ? resources[0] : null;
	}
}
