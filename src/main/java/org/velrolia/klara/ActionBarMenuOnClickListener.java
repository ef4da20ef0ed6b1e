/*
 * Callback for reacting to a chosen action bar menu item, with a boolean result.
 */
package org.velrolia.klara;

import android.view.MenuItem;

public interface ActionBarMenuOnClickListener {
    boolean onActionBarMenuItemClick(MenuItem menuItem);
}
