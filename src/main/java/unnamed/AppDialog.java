/*
 * A thin AlertDialog subclass. Its only constructor passes the theme resource straight to
 * AppCompat, so every dialog's theme is fixed when it is constructed.
 */
package unnamed;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/**
 * The app's dialog: an AppCompat AlertDialog that shows the custom view given to setView. The
 * dialog theme (alertDialogTheme) keeps the window clear, because each dialog layout draws its own
 * panel. Built by DialogBuilder.
 */
public class AppDialog extends AlertDialog {

    public AppDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
