/*
 * Connects a submenu's MenuBuilder, its ExpandedMenuPresenter and the dialog that shows it.
 * Clicks, keys and dismissal arrive as dialog callbacks, and menu-close notices arrive through
 * BoostListener. All three fields must be set before the dialog can deliver events.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Runs the dialog that shows a submenu: clicks run the item, back or menu closes the menus, and the
 * dialog goes away when its menu (or every menu) closes.
 */
public final class SubMenuDialogHelper implements BoostListener, DialogInterface.OnClickListener, DialogInterface.OnKeyListener, DialogInterface.OnDismissListener {
    public MenuBuilder menu;
    public ExpandedMenuPresenter presenter;
    public Dialog dialog;

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // The clicked position is mapped to its item through the presenter's adapter.
        menu.performItemAction(presenter.adapter.getItem(which), null, 0);
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
        // Acts only on the key's release and never on a cancelled press, so one press closes the
        // menus once. Returning true consumes the event.
        if ((keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK)
                && event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
            menu.close(true);
            dialogInterface.dismiss();
            return true;
        }
        return false;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Whatever closed the dialog, the presenter is told that the menu closed.
        presenter.onCloseMenu(menu, true);
    }

    @Override
    public boolean onOpenSubMenu(ProfileItem item) {
        // Always false: this helper never opens a submenu itself.
        return false;
    }

    /**
     * Called when a menu closes: the dialog is dismissed when every menu closes or its own menu does.
     */
    @Override
    public void onCloseMenu(ProfileItem item, boolean allMenusAreClosing) {
        if ((allMenusAreClosing || item == menu) && dialog != null) {
            dialog.dismiss();
        }
    }
}
