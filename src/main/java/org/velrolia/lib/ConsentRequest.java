/*
 * Holds a consent mode and activity class; the no-argument constructor sets neither.
 */
package org.velrolia.lib;

public final class ConsentRequest {

	public int mode;
	public Class activityClass;

	public ConsentRequest(int mode) {
		this.activityClass = PermissionsActivity.class;
		this.mode = mode;
	}
	public ConsentRequest() {

	}
}
