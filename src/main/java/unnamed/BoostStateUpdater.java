/*
 * Refreshes one screen of boost controls from shared state. run reads the one-element flag arrays
 * and preferences captured at construction, then sets the toggle, seek bar, labels, card and
 * button backgrounds, app icon and name, notice, and which controls are enabled. The arrays are
 * held by reference, so each run reflects their values at that moment, and the same instance can
 * be posted again after a flag changes. In game mode maxFlags[0] picks between the two game
 * packages and the two sets of preference keys; otherwise the Android system entry is shown. It
 * touches views, so it has to run on the UI thread.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.solnolia.skinff.MainActivity;
import com.solnolia.skinff.R;

public final class BoostStateUpdater implements Runnable {
    public final MainActivity activity;
    public final TextView maxCard;
    public final AppCompatImageView iconView;
    public final TextView ffCard;
    public final TextView nameView;
    public final TextView noticeView;
    public final ToggleWidget toggle;
    public final boolean gameMode;
    /**
     * Each boolean array is read only at index 0; only suppressFlags is written, and only to
     * bracket the two programmatic control updates below.
     */
    public final boolean[] maxFlags;
    public final boolean[] enabledFlags;
    public final boolean[] checkFailedFlags;
    public final boolean[] busyFlags;
    public final boolean[] supportedFlags;
    public final SharedPreferences prefs;
    public final boolean[] suppressFlags;
    public final ThemeColors colors;
    public final SeekBar sensitivitySeekBar;
    public final TextView statusButton;
    public final TextView sensitivityLabel;
    public final View sensitivityGroup;

    public BoostStateUpdater(MainActivity activity, boolean gameMode, boolean[] maxFlags, boolean[] enabledFlags, boolean[] supportedFlags, SharedPreferences prefs, boolean[] suppressFlags, ToggleWidget toggle, SeekBar sensitivitySeekBar, TextView sensitivityLabel, TextView ffCard, ThemeColors colors, TextView maxCard, TextView statusButton, boolean[] checkFailedFlags, AppCompatImageView iconView, TextView nameView, View sensitivityGroup, TextView noticeView, boolean[] busyFlags) {
        this.activity = activity;
        this.gameMode = gameMode;
        this.maxFlags = maxFlags;
        this.enabledFlags = enabledFlags;
        this.supportedFlags = supportedFlags;
        this.prefs = prefs;
        this.suppressFlags = suppressFlags;
        this.toggle = toggle;
        this.sensitivitySeekBar = sensitivitySeekBar;
        this.sensitivityLabel = sensitivityLabel;
        this.ffCard = ffCard;
        this.colors = colors;
        this.maxCard = maxCard;
        this.statusButton = statusButton;
        this.checkFailedFlags = checkFailedFlags;
        this.iconView = iconView;
        this.nameView = nameView;
        this.sensitivityGroup = sensitivityGroup;
        this.noticeView = noticeView;
        this.busyFlags = busyFlags;
    }

    @Override // java.lang.Runnable
    public final void run() {
        boolean optimized;
        GradientDrawable ffCardBackground;
        GradientDrawable maxCardBackground;
        GradientDrawable statusBackground;
        ThemeColors themeColors = this.colors;
        int secondaryColor = themeColors.secondaryColor;
        int primaryColor = themeColors.primaryColor;
        Context context = this.activity;
        // Game mode reads the optimized flag for the selected variant; outside game mode, the
        // system_enabled preference decides.
        if (this.gameMode) {
            optimized = PrefsHelper.hasOptimizedFlag(context, this.maxFlags[0]);
        } else {
            optimized = PrefsHelper.getPerformancePrefs(context).getBoolean("system_enabled", false);
        }
        boolean sensitivityOn = this.gameMode && PrefsHelper.isSensitivityEnabled(context, this.maxFlags[0]);
        // SDK 30 is Android 11, so in game mode older devices get the notice and have all three
        // controls disabled.
        boolean needsAndroid11 = this.gameMode && Build.VERSION.SDK_INT < 30;
        // Compat mode means the check finished (enabledFlags) but the device is not supported,
        // which hides the sensitivity group and locks its controls.
        boolean compatMode = this.gameMode && this.enabledFlags[0] && !this.supportedFlags[0];
        String scaleKey;
        if (this.maxFlags[0]) {
            scaleKey = "sensitivity_scale_v2_max";
        } else {
            scaleKey = "sensitivity_scale_v2_ff";
        }
        int scale;
        // A stored v2 scale is clamped to 200–1000; when the key is absent it is derived once from
        // the legacy value and written back, so later runs take this branch.
        if (this.prefs.contains(scaleKey)) {
            scale = Math.max(200, Math.min(1000, this.prefs.getInt(scaleKey, 1000)));
        } else {
            String legacyKey;
            if (this.maxFlags[0]) {
                legacyKey = "sensitivity_max";
            } else {
                legacyKey = "sensitivity_ff";
            }
            int legacyValue = Math.max(0, Math.min(250, this.prefs.getInt(legacyKey, 250)));
            // Legacy values are clamped to 0–250 and mapped linearly onto 200–1000: legacy 0 gives
            // factor 1.0 and scale 200, 100 gives 2.0 and 200+320=520, and 250 gives 3.5 and
            // 200+800=1000.
            scale = 200 + Math.round((Math.max(1.0f, Math.min(3.5f, (legacyValue / 100.0f) + 1.0f)) - 1.0f) * 320.0f);
            this.prefs.edit().putInt(scaleKey, scale).apply();
        }
        // suppressFlags[0] is true only while the toggle and seek bar are set from stored state,
        // so code sharing this array can tell these changes apart from user input.
        this.suppressFlags[0] = true;
        this.toggle.setChecked(sensitivityOn);
        // Progress is the scale minus 200, so a scale of 520 sets progress 320.
        this.sensitivitySeekBar.setProgress(scale - 200);
        this.suppressFlags[0] = false;
        this.sensitivityLabel.setText("Tăng nhạy game: " + scale);
        // Exactly one of the two cards gets the filled gradient, marking the selected variant; the
        // other gets the outlined style.
        if (!this.maxFlags[0]) {
            ffCardBackground = ThemeColors.createGradient(primaryColor, secondaryColor);
        } else {
            ffCardBackground = ThemeColors.createOutlined(-14999248, primaryColor);
        }
        this.ffCard.setBackground(ffCardBackground);
        if (this.maxFlags[0]) {
            maxCardBackground = ThemeColors.createGradient(primaryColor, secondaryColor);
        } else {
            maxCardBackground = ThemeColors.createOutlined(-14999248, primaryColor);
        }
        this.maxCard.setBackground(maxCardBackground);
        // When the check is not enabled, the label depends on checkFailedFlags; otherwise it depends
        // on the optimized state.
        String statusText = !this.enabledFlags[0] ? this.checkFailedFlags[0] ? "THỬ LẠI" : "ĐANG KIỂM TRA" : optimized ? "KHÔI PHỤC" : "TỐI ƯU";
        this.statusButton.setText(statusText);
        // The background follows the same branches as the label: outlined while the check has not
        // finished, a fixed gradient when optimized, and the theme gradient otherwise.
        if (!this.enabledFlags[0]) {
            statusBackground = ThemeColors.createOutlined(-14999248, primaryColor);
        } else if (optimized) {
            statusBackground = ThemeColors.createGradient(-2024120, -4320708);
        } else {
            statusBackground = ThemeColors.createGradient(primaryColor, secondaryColor);
        }
        this.statusButton.setBackground(statusBackground);
        if (this.gameMode) {
            boolean isMax = this.maxFlags[0];
            String packageName = isMax ? "com.dts.freefiremax" : "com.dts.freefireth";
            // If the lookup or icon load throws, for example because the package is not installed,
            // the built-in icon and a fixed name are used instead.
            try {
                ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
                this.iconView.setImageDrawable(context.getPackageManager().getApplicationIcon(applicationInfo));
                this.nameView.setText(context.getPackageManager().getApplicationLabel(applicationInfo));
            } catch (Throwable ignored) {
                this.iconView.setImageResource(R.drawable.ic_speed);
                this.nameView.setText(isMax ? "Free Fire MAX" : "Free Fire");
            }
        } else {
            try {
                ApplicationInfo systemInfo = context.getPackageManager().getApplicationInfo("android", 0);
                this.iconView.setImageDrawable(context.getPackageManager().getApplicationIcon(systemInfo));
            } catch (Throwable ignored) {
                this.iconView.setImageResource(R.drawable.ic_speed);
            }
            this.nameView.setText("Hệ thống Android");
        }
        this.sensitivityGroup.setVisibility((this.gameMode && !compatMode) ? View.VISIBLE : View.GONE);
        // The Android 11 message takes priority; the notice is visible when either condition
        // holds, so on SDK 30 or newer it shows only the compat message.
        this.noticeView.setText(needsAndroid11 ? "Cần Android 11 trở lên. Thiết bị của bạn không hỗ trợ" : "Thiết bị chưa hỗ trợ chế độ nâng cao. SkinFF đang dùng chế độ tương thích.");
        this.noticeView.setVisibility((needsAndroid11 || compatMode) ? View.VISIBLE : View.GONE);
        // The status button also allows a retry after a failed check; the seek bar and toggle
        // additionally need a finished check outside compat mode.
        this.statusButton.setEnabled(!this.busyFlags[0] && !needsAndroid11 && (this.enabledFlags[0] || this.checkFailedFlags[0]));
        this.sensitivitySeekBar.setEnabled(!this.busyFlags[0] && !needsAndroid11 && !compatMode && this.enabledFlags[0]);
        this.toggle.setEnabled(!this.busyFlags[0] && !needsAndroid11 && !compatMode && this.enabledFlags[0]);
    }
}
