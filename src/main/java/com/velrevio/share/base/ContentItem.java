/*
 * Wraps one Cling DIDL object, either a container or an item, together with the service it came
 * from. Identity rests only on the object id.
 */
package com.velrevio.share.base;

import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.item.Item;

public class ContentItem {
    /**
     * Fixed by whichever constructor ran, and it decides which of getContainer or getItem returns
     * non-null.
     */
    private Boolean isContainer;
    private DIDLObject content;
    private String id;
    private Service service;
    private String fileType;
    private Device device;

    public ContentItem(Container container, Service service) {
        this.service = service;
        this.content = container;
        this.id = container.getId();
        isContainer = true;
    }

    public ContentItem(Item item, Service service) {
        this.service = service;
        content = item;
        id = item.getId();
        isContainer = false;
    }

    public Container getContainer() {
        // Returns null for the wrong kind instead of throwing on a bad cast.
        return (isContainer) ? (Container) content : null;
    }

    public Item getItem() {
        return (isContainer) ? null : (Item) content;
    }

    public Service getService() {
        return service;
    }

    public Boolean isContainer() {
        return isContainer;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ContentItem that = (ContentItem) o;
        // Only id is compared, so equal ids from different services or devices count as the same
        // entry; hashCode uses the same field to stay consistent.
        if (!id.equals(that.id)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return content.getTitle();
    }

	/**
	 * fileType is never set by a constructor and stays null until setFileType is called.
	 */
	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}
}
