/*
 * Routes clicks on the main activity's controls to activity behavior, chosen by the action code
 * given to the constructor. Action 0 builds the key-request URL. It reads, saves and displays the
 * device key, asks NativeConfig for a token over that key, a millisecond timestamp and the install
 * public-key hash, appends them as query parameters, records the launch in the ml_getkey_flow
 * preferences and opens the URL in a browser. The other codes open links, cycle the theme, work
 * the drawer and the clear-data row, show dialogs, switch tabs or paste a key.
 */
package unnamed;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.solnolia.skinff.InstallKeyStore;
import com.solnolia.skinff.MainActivity;
import com.solnolia.skinff.NativeConfig;

public final class MainActivityClickListener implements android.view.View.OnClickListener {
    // Selects which of the activity's buttons this listener serves.
    public final int action;
    public final MainActivity activity;

    public MainActivityClickListener(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    public final void onClick(android.view.View view) {
        int action = this.action;
        MainActivity mainActivity = this.activity;
        switch (action) {
            case 0: {
                String[][] labels = MainActivity.CATEGORY_LABELS;
                String separator = "?";
                try {
                    String keyUrl = KeyManager.getInstance().keyPageUrl;
                    // Uses the native URL when the stored one is null or not https, and a fixed
                    // URL if the native lookup throws.
                    if (keyUrl == null || !keyUrl.startsWith("https://")) {
                        try {
                            keyUrl = NativeConfig.getGetKeyUrl();
                        }
                        catch (Throwable throwable) {
                            keyUrl = "https://key.portal.example";
                        }
                    }
                    String deviceKey = StorageInstaller.getDeviceKey(mainActivity);
                    // Shows an error toast and stops before anything is saved or opened when the
                    // device key fails validation.
                    if (!StorageInstaller.isValidKey(deviceKey)) {
                        ToastHelper.show(mainActivity, "Kh\u00f4ng \u0111\u1ecdc \u0111\u01b0\u1ee3c Key ri\u00eang c\u1ee7a thi\u1ebft b\u1ecb", 2);
                        return;
                    }
                    StorageInstaller.saveKey(mainActivity, deviceKey);
                    if (mainActivity.keyInput != null) {
                        mainActivity.keyInput.setText(deviceKey);
                        mainActivity.keyInput.setSelection(deviceKey.length());
                    }
                    String timestamp = String.valueOf(System.currentTimeMillis());
                    String publicKeyHash = InstallKeyStore.getPublicKeySha256Hex();
                    String token = "";
                    try {
                        // The device key goes in as both the first and second argument. A throw
                        // leaves token empty, and the check below then stops the flow with a
                        // toast.
                        token = NativeConfig.getKeyTokenV2(deviceKey, deviceKey, timestamp, publicKeyHash);
                    }
                    catch (Throwable throwable) {
                        // token stays empty and is reported below
                    }
                    if (token == null || token.isEmpty()) {
                        ToastHelper.show(mainActivity, "Kh\u00f4ng t\u1ea1o \u0111\u01b0\u1ee3c y\u00eau c\u1ea7u L\u1ea5y Key an to\u00e0n", 2);
                        return;
                    }
                    StringBuilder stringBuilder = new StringBuilder(keyUrl);
                    // Adds deviceId only if the URL lacks one. A URL with no '?' gets
                    // '?deviceId=…', and one that already has a query such as '?a=1' gets
                    // '&deviceId=…'.
                    if (!keyUrl.contains("deviceId=")) {
                        if (keyUrl.contains("?")) {
                            separator = "&";
                        }
                        stringBuilder.append(separator).append("deviceId=").append(Uri.encode(deviceKey));
                    }
                    if (!token.isEmpty()) {
                        // These parameters start with '&' because deviceId or an existing query
                        // comes before them. Each value, including the return address, is
                        // URI-encoded as a whole.
                        stringBuilder.append("&ts=").append(Uri.encode(timestamp)).append("&sig=").append(Uri.encode(token)).append("&hwid=").append(Uri.encode(deviceKey)).append("&pubHash=").append(Uri.encode(publicKeyHash)).append("&returnTo=").append(Uri.encode("skinff://getkey-complete"));
                    }
                    // commit writes synchronously, so the open time and a cleared callbackPending
                    // flag are stored before the browser is launched.
                    mainActivity.getSharedPreferences("ml_getkey_flow", 0).edit().putLong("openedAt", System.currentTimeMillis()).putBoolean("callbackPending", false).commit();
                    mainActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(stringBuilder.toString())));
                    return;
                }
                catch (Throwable throwable) {
                    // Any throw in the flow, including startActivity finding no activity for the
                    // intent, removes both markers so no half-started flow stays recorded.
                    mainActivity.getSharedPreferences("ml_getkey_flow", 0).edit().remove("openedAt").remove("callbackPending").apply();
                    ToastHelper.show(mainActivity, "Kh\u00f4ng m\u1edf \u0111\u01b0\u1ee3c trang Get Key", 2);
                    return;
                }
            }
            case 1: {
                mainActivity.openUrl("https://portal.example");
                return;
            }
            case 2: 
            case 3: {
                mainActivity.openGlueCreator();
                return;
            }
            case 4: {
                mainActivity.openSocialLink("youtube");
                return;
            }
            case 5: {
                mainActivity.openSocialLink("telegram");
                return;
            }
            case 6: {
                mainActivity.openSocialLink("zalo");
                return;
            }
            case 7: {
                mainActivity.openSocialLink("facebook");
                return;
            }
            case 8: {
                ThemeColors themeColors = ThemeColors.load(mainActivity);
                int index = 0;
                // Finds the current theme among the first eight entries. With no match, index ends
                // at 8 and (8 + 1) % 8 = 1 picks the second theme. From the last theme, index 7,
                // the wrap gives 0.
                while (index < 8) {
                    if (ThemeColors.THEMES[index].id.equals(themeColors.id)) break;
                    ++index;
                }
                String nextThemeId = ThemeColors.THEMES[(index + 1) % 8].id;
                mainActivity.getSharedPreferences("ml_ui_theme", Context.MODE_PRIVATE).edit().putString("theme_id", nextThemeId).apply();
                mainActivity.applyTheme();
                mainActivity.startPulseAnimation();
                // Cancelling first keeps a quick second tap from stacking on a running rotation.
                // rotationBy then adds 180 degrees to the button's current angle.
                mainActivity.themeButton.animate().cancel();
                mainActivity.themeButton.animate().rotationBy(180.0f).setDuration(240L).start();
                return;
            }
            case 9: {
                mainActivity.selectTabWithWarning("updated");
                return;
            }
            case 10: {
                if (mainActivity.drawerBrandView != null) {
                    mainActivity.drawerBrandView.setText("MENU");
                }
                // The brand text is set even when there is no drawer to open.
                if (mainActivity.drawerLayout == null) return;
                mainActivity.drawerLayout.openDrawer(GravityCompat.START);
                return;
            }
            case 11: {
                mainActivity.closeDrawer();
                return;
            }
            case 12: {
                // Flips the stored flag and shows or hides the row.
                boolean expanded = !mainActivity.clearDataExpanded;
                mainActivity.clearDataExpanded = expanded;
                if (mainActivity.childClearDataRow != null) {
                    mainActivity.childClearDataRow.setVisibility(expanded ? View.VISIBLE : View.GONE);
                }
                if (mainActivity.clearChevronView == null) return;
                mainActivity.clearChevronView.animate().cancel();
                // Reads the value just stored, so the chevron turns to 180 degrees when the row is
                // expanded and back to 0 when it is collapsed.
                float rotation = mainActivity.clearDataExpanded ? 180.0f : 0.0f;
                mainActivity.clearChevronView.animate().rotation(rotation).setDuration(180L).start();
                return;
            }
            case 13: {
                mainActivity.showClearDataDialog(false);
                return;
            }
            case 14: {
                mainActivity.showClearDataDialog(true);
                return;
            }
            case 15: {
                mainActivity.showPerformanceDialog(false);
                return;
            }
            case 16: {
                mainActivity.showPerformanceDialog(true);
                return;
            }
            case 17: {
                // The tapped view's tag names the tab. A null tag becomes the string "null"
                // through String.valueOf.
                mainActivity.selectTabWithWarning(String.valueOf(view.getTag()));
                return;
            }
            case 18: {
                // Without a key field nothing happens. An empty clipboard, a clip with no items,
                // and text that normalizes to empty all give the same toast.
                if (mainActivity.keyInput == null) return;
                try {
                    ClipboardManager clipboardManager = (ClipboardManager)mainActivity.getSystemService("clipboard");
                    if (clipboardManager == null || !clipboardManager.hasPrimaryClip()) {
                        ToastHelper.show(mainActivity, "Clipboard tr\u1ed1ng", 0);
                        return;
                    }
                    ClipData clipData = clipboardManager.getPrimaryClip();
                    // coerceToText turns non-text clip items, such as URIs or intents, into text
                    // before normalization.
                    CharSequence charSequence = clipData == null || clipData.getItemCount() <= 0 ? "" : clipData.getItemAt(0).coerceToText(mainActivity);
                    String pastedKey = StorageInstaller.normalizeKey(charSequence != null ? charSequence.toString() : "");
                    if (pastedKey.isEmpty()) {
                        ToastHelper.show(mainActivity, "Clipboard tr\u1ed1ng", 0);
                        return;
                    }
                    mainActivity.keyInput.setText(pastedKey);
                    mainActivity.keyInput.setSelection(pastedKey.length());
                    ToastHelper.show(mainActivity, "\u0110\u00e3 d\u00e1n key", 1);
                    return;
                }
                catch (Throwable throwable) {
                    ToastHelper.show(mainActivity, "Kh\u00f4ng d\u00e1n \u0111\u01b0\u1ee3c key", 2);
                    return;
                }
            }
            // Any action code not handled above, including negative ones, submits the key.
            default: {
                String[][] labels = MainActivity.CATEGORY_LABELS;
                mainActivity.submitKey();
                return;
            }
        }
    }
}
