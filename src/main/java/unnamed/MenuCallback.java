/*
 * A callback for a MenuBuilder's item selections and mode changes.
 */
package unnamed;

import android.view.MenuItem;

public interface MenuCallback {
    public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item);

    public void onMenuModeChange(MenuBuilder menu);
}
