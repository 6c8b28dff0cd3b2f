/*
 * Presents a menu's items as a list and opens submenus as dialogs. initForMenu binds the
 * MenuBuilder and refreshes the adapter. A clicked row is resolved through the adapter and handed
 * to the menu's performItemAction along with this presenter. onSubMenuSelected builds a nested
 * presenter, a dialog and a helper that serves as that dialog's click, key and dismiss listener,
 * then reports the opened submenu to callback. callback may be null, and every use checks for it.
 */
package unnamed;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;

import androidx.appcompat.view.menu.ExpandedMenuView;

public final class ExpandedMenuPresenter implements MenuPresenterApi, AdapterView.OnItemClickListener {
    public Context context;
    public LayoutInflater inflater;
    public MenuBuilder menu;
    public ExpandedMenuView menuView;
    public BoostListener callback;
    public MenuListAdapter adapter;

    /**
     * Both the context and the inflater are set here, so neither is null after construction.
     */
    public ExpandedMenuPresenter(ContextWrapper contextWrapper) {
        this.context = contextWrapper;
        this.inflater = LayoutInflater.from(contextWrapper);
    }

    @Override
    public final void onCloseMenu(MenuBuilder menuBuilder, boolean allMenusAreClosing) {
        BoostListener boostListener = this.callback;
        if (boostListener != null) {
            boostListener.onCloseMenu(menuBuilder, allMenusAreClosing);
        }
    }

    @Override
    public final boolean expandItemActionView(MenuItemModel menuItem) {
        return false;
    }

    @Override
    public final boolean collapseItemActionView(MenuItemModel menuItem) {
        return false;
    }

    @Override
    public final void updateMenuView() {
        MenuListAdapter menuListAdapter = this.adapter;
        if (menuListAdapter != null) {
            menuListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void initForMenu(Context context, MenuBuilder menuBuilder) {
        // Replaces the context only when one is already set, which the constructor guarantees. The
        // inflater from the constructor is kept, so the null check below does not normally rebuild
        // it.
        if (this.context != null) {
            this.context = context;
            if (this.inflater == null) {
                this.inflater = LayoutInflater.from(context);
            }
        }
        this.menu = menuBuilder;
        MenuListAdapter menuListAdapter = this.adapter;
        if (menuListAdapter != null) {
            menuListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public final boolean onSubMenuSelected(SubMenuModel subMenu) {
        // A submenu with no visible items opens nothing and reports false.
        if (!subMenu.hasVisibleItems()) {
            return false;
        }
        SubMenuDialogHelper helper = new SubMenuDialogHelper();
        helper.menu = subMenu;
        DialogBuilder builder = new DialogBuilder(subMenu.context);
        DialogParams params = builder.params;
        // The nested presenter uses the dialog's context, and the helper is its callback, so close
        // events inside the dialog go to the helper and not to this presenter's callback.
        ExpandedMenuPresenter expandedMenuPresenter = new ExpandedMenuPresenter(params.context);
        helper.presenter = expandedMenuPresenter;
        expandedMenuPresenter.callback = helper;
        subMenu.addMenuPresenter(expandedMenuPresenter, subMenu.context);
        // The adapter is created only if none exists yet, and the dialog then shares it.
        if (expandedMenuPresenter.adapter == null) {
            expandedMenuPresenter.adapter = new MenuListAdapter(expandedMenuPresenter);
        }
        params.adapter = expandedMenuPresenter.adapter;
        params.onClickListener = helper;
        View view = subMenu.headerView;
        // A custom header view replaces the title and icon; otherwise the title and icon come from
        // the submenu.
        if (view != null) {
            params.customTitleView = view;
        } else {
            params.icon = subMenu.headerIcon;
            params.title = subMenu.headerTitle;
        }
        params.onKeyListener = helper;
        helper.dialog = builder.create();
        helper.dialog.setOnDismissListener(helper);
        WindowManager.LayoutParams attributes = helper.dialog.getWindow().getAttributes();
        // Both are set on the live attributes before show so they apply when the window is added.
        attributes.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        attributes.flags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        helper.dialog.show();
        // The outer callback learns of the submenu only after the dialog is shown.
        BoostListener boostListener = this.callback;
        if (boostListener != null) {
            boostListener.onOpenSubMenu(subMenu);
        }
        return true;
    }

    @Override
    public final boolean flagActionItems() {
        return false;
    }
    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) { this.menu.performItemAction(this.adapter.getItem(position), this, 0); }
    @Override
    public final void setCallback(BoostListener boostListener) { this.callback = boostListener; }
}
