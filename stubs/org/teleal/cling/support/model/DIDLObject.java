// Plain stand-in for Cling 1.x (not the real UPnP stack): only what the app calls.
package org.teleal.cling.support.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of a DIDL-Lite listing: a container or an item, with its properties.
 */
public abstract class DIDLObject {
	private final String id;
	private final String title;
	private final List<Property> properties = new ArrayList<Property>();

	protected DIDLObject(String id, String title) {
		this.id = id;
		this.title = title;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	/** The live list: callers add to it. */
	public List<Property> getProperties() {
		return properties;
	}

	/** A named value of an entry, e.g. albumArtURI. */
	public static class Property {
		private final String descriptorName;
		private final Object value;

		public Property(String descriptorName, Object value) {
			this.descriptorName = descriptorName;
			this.value = value;
		}

		public String getDescriptorName() {
			return descriptorName;
		}

		public Object getValue() {
			return value;
		}
	}
}
