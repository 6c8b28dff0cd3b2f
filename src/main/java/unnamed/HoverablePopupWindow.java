package unnamed;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.widget.PopupWindow;

import java.lang.reflect.Method;

public final class HoverablePopupWindow extends PopupWindowBase implements HoverListener {
    /**
     * Looked up once by reflection. It stays null above API 28 or when the method is absent, so
     * callers must check for null.
     */
    public static final Method setTouchModalMethod;
    public GlueExport listener;

    static {
        Method method = null;
        try {
            if (Build.VERSION.SDK_INT <= 28) {
                method = PopupWindow.class.getDeclaredMethod("setTouchModal", Boolean.TYPE);
            }
        } catch (NoSuchMethodException unused) {
            // Method not available; stays null
        }
        setTouchModalMethod = method;
    }

    @Override // unnamed.PopupWindowBase
    public final MenuPopupView createDropDownMenu(Context context, boolean z) {
        DropDownMenuView dropDownMenuView = new DropDownMenuView(context, z);
        // The menu view reports hover back to this window, which forwards it to listener.
        dropDownMenuView.setHoverListener(this);
        return dropDownMenuView;
    }

    @Override
    public final void onItemHoverEnter(MenuBuilder menuBuilder, MenuItem menuItem) {
        GlueExport menuAdapterObserver = this.listener;
        // listener is optional. Hover and focus events are dropped while it is unset.
        if (menuAdapterObserver != null) {
            menuAdapterObserver.onItemHoverEnter(menuBuilder, menuItem);
        }
    }

    @Override
    public final void onItemFocusChange(MenuBuilder menuBuilder, MenuItem2 menuItem2) {
        GlueExport menuAdapterObserver = this.listener;
        if (menuAdapterObserver != null) {
            menuAdapterObserver.onItemFocusChange(menuBuilder, menuItem2);
        }
    }

    public HoverablePopupWindow(Context context, AttributeSet attributeSet, int i, int i2) {
        super(context, attributeSet, i, i2);
    }
}
