/*
 * A LinearLayout built from a Context alone, adding no behaviour of its own.
 */
package org.velrolia.klara.view;

import android.content.Context;
import android.widget.LinearLayout;

public final class LinearContainer extends LinearLayout {

	public LinearContainer(Context context) {
		super(context);
	}

}
