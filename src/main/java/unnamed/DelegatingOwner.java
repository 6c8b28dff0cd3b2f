package unnamed;

import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

/**
 * Drawer listener that only holds a DrawerCallback.
 */
public final class DelegatingOwner implements DrawerLayout.DrawerListener {
    public final DrawerCallback callback;

    public DelegatingOwner(DrawerCallback callback) {
        this.callback = callback;
    }

    // Every drawer event brings the callback in step with the drawer: Back is taken over only
    // while the drawer is open.
    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        callback.syncWithDrawer();
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        callback.setEnabled(true);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        callback.setEnabled(false);
    }

    @Override
    public void onDrawerStateChanged(int newState) {
        callback.syncWithDrawer();
    }
}
