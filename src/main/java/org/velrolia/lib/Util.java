/*
 * Resolves a theme attribute of the activity, following references, and returns the resource id it
 * ends at.
 */
package org.velrolia.lib;

import android.app.Activity;
import android.util.TypedValue;

public class Util {

    public static int getResIdFromAttribute(final Activity activity, final int attr) {
        final TypedValue typedvalueattr = new TypedValue();
        activity.getTheme().resolveAttribute(attr, typedvalueattr, true);
        return typedvalueattr.resourceId;
    }

}
