package unnamed;

import androidx.activity.OnBackPressedCallback;
import androidx.core.view.GravityCompat;

import com.solnolia.skinff.GlueModCreatorActivity;
import com.solnolia.skinff.MainActivity;

/**
 * Back-press handling. Kind 2 (MainActivity): closes the drawer; it is enabled only while the
 * drawer is open (DelegatingOwner keeps it in step), so otherwise Back works as usual. Kind 0 (the
 * glue creator): Back returns to the main screen through goToMain, which refuses while busy.
 */
public final class DrawerCallback extends OnBackPressedCallback {
    public final Object activity;
    public final int kind;

    public DrawerCallback(MainActivity activity, int kind) {
        super(false);
        this.activity = activity;
        this.kind = kind;
    }

    public DrawerCallback(GlueModCreatorActivity activity) {
        super(true);
        this.activity = activity;
        this.kind = 0;
    }

    /**
     * Kind 2: enabled exactly while the drawer is open.
     */
    public void syncWithDrawer() {
        if (kind != 2) {
            return;
        }
        MainActivity main = (MainActivity) activity;
        setEnabled(main.drawerLayout != null && main.drawerLayout.isDrawerOpen(GravityCompat.START));
    }

    @Override
    public void handleOnBackPressed() {
        if (kind == 2) {
            ((MainActivity) activity).closeDrawer();
            return;
        }
        ((GlueModCreatorActivity) activity).goToMain();
    }
}
