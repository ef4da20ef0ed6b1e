/*
 * An immutable label and URL pair, shown as one HTML link.
 */
package org.velrolia.lib;

public final class LinkItem {

	public final String label, url;

	public LinkItem(String label, String url) {
		this.label = label;
		this.url = url;
	}
}
