// Plain stand-in for Cling 1.x (not the real UPnP stack): only what the app calls.
package org.teleal.cling.model.meta;

/**
 * A device's service; ContentItem only carries it along.
 */
public abstract class Service {
}
