/*
 * Runs the app's main screen. A key check gates the screen: once it passes, the activity loads a
 * catalog of mod items, filters it by tab and search text into a grid, and offers a side drawer
 * with clear-data, performance and link actions. Key checks, catalog loads and clear-data jobs run
 * on a four-thread executor, while delayed rechecks are posted on uiHandler through four reusable
 * task fields that onPause and onDestroy cancel by identity. KeyManager.checking is a process-wide
 * flag, claimed under a lock on KeyManager.class, so at most one key check runs at a time from
 * this class. allItems holds the whole catalog and visibleItems holds the filtered, sorted subset
 * that applyItemDiff copies into the adapter. onCreate binds views and listeners and then calls
 * checkKeyOnResume, and onResume re-evaluates the key and any pending get-key browser flow on
 * every return.
 */
package com.solnolia.skinff;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.AppBootstrap;
import unnamed.TierSeekListener;
import unnamed.ModItem;
import unnamed.ShizukuModInstaller;
import unnamed.ItemComparator;
import unnamed.FileUtils;
import unnamed.PerformanceTuner;
import unnamed.PrefsHelper;
import unnamed.SnackbarHelper;
import unnamed.DialogBuilder;
import unnamed.LayoutChangeListener;
import unnamed.KeyCheckRunnable;
import unnamed.AppDialog;
import unnamed.MainActivityClickListener;
import unnamed.DismissListener;
import unnamed.EditorActionListener;
import unnamed.PreferenceDismissClickListener;
import unnamed.MainActivityTask;
import unnamed.ShareHandler;
import unnamed.MainScreenHolder;
import unnamed.TintSwitch;
import unnamed.RestoreTask;
import unnamed.ClearDataTask;
import unnamed.PermissionCallback;
import unnamed.KeyManager;
import unnamed.PerformanceRunner;
import unnamed.AnnouncementHolder;
import unnamed.VariantClickListener;
import unnamed.CheckedChangeListener;
import unnamed.ActionClickListener;
import unnamed.DialogDismissClickListener;
import unnamed.UpdateClickListener;
import unnamed.DrawerCallback;
import unnamed.ClearConfirmListener;
import unnamed.SnackbarCallback;
import unnamed.ShimmerAnimatorListener;
import unnamed.CardClickListener;
import unnamed.LoaderController;
import unnamed.RemoteConfig;
import unnamed.ModItemDiffCallback;
import unnamed.PermissionRequestFactory;
import unnamed.ThemeColors;
import unnamed.ViewInsetsRequester;
import unnamed.ItemDecoration;
import unnamed.ItemCardAdapter;
import unnamed.StorageInstaller;
import unnamed.DelegatingOwner;
import unnamed.ViewInsetsCompat;
import unnamed.TextWatcherAdapter;
import unnamed.BoostStateUpdater;
import unnamed.ShizukuManager;

public class MainActivity extends AppCompatActivity {

    /**
     * Each row is {tag, label}. onCreate stores the tag as the tab view's tag, and filterItems
     * compares it with currentTab and ModItem.category. The "updated" view is not a row here;
     * homeButton's state reflects it. onCreate's loop hard-codes 9 rows, so adding a row also
     * means changing that count.
     */
    public static final String[][] TABS = {{"character", "Nhân vật"}, {"weapon", "Súng"},
            {"action", "Hành động"}, {"modle", "Mod lẻ"}, {"glue", "Bom keo"},
            {"effect", "Hiệu ứng"}, {"maps", "Bản đồ"}, {"toy", "Đồ chơi"},
            {"other", "Khác"}};

    /**
     * Refers to the same array object as TABS, not a copy, so a write through either name is seen
     * through both.
     */
    public static final String[][] CATEGORY_LABELS = TABS;

    /**
     * Shared by key checks, catalog loading and clear-data jobs. onDestroy calls shutdownNow,
     * after which execute throws RejectedExecutionException under the default policy, so no work
     * may be queued after destruction.
     */
    public final ExecutorService executor = Executors.newFixedThreadPool(4);
    public final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * These task objects are created once and reused on purpose: Handler.removeCallbacks matches
     * by instance, so a fresh task each time could not be cancelled. refreshTask is posted by
     * scheduleKeyRefresh, announceTask by onResume, keyCheckTask by the busy-retry paths and
     * getKeyReturnTask by retryGetKeyCheck.
     */
    public final MainActivityTask refreshTask = new MainActivityTask(this, 2);
    public final MainActivityTask announceTask = new MainActivityTask(this, 4);
    public final MainActivityTask keyCheckTask = new MainActivityTask(this, 8);
    public final MainActivityTask getKeyReturnTask = new MainActivityTask(this, 12);

    public TextView keyMetaView;
    public TextView bannerView;
    public View bannerContainer;
    public TextView queueView;
    public TextView sectionTitleView;
    public TextView emptyView;
    public TextView glueShortcutButton;
    public View searchWrap;
    public EditText searchInput;
    public ShimmerFrameLayout skeletonView;
    public RecyclerView cardList;
    public ItemCardAdapter itemAdapter;
    public final ItemDecoration cardSpacing = new ItemDecoration();
    public LinearLayout tabRow;

    public AppCompatImageView homeButton;
    public AppCompatImageView menuButton;
    public AppCompatImageView themeButton;
    public View headerBar;
    public View chromePad;
    public DrawerLayout drawerLayout;
    public View drawerPanel;
    public View drawerCard;
    public AppCompatImageView closeDrawerButton;
    public TextView drawerBrandView;
    public View clearDataRow;
    public View childClearDataRow;
    public AppCompatImageView clearChevronView;
    public TextView titleView;

    public AppDialog loginDialog;
    public EditText keyInput;
    public TextView loginStatusView;
    public TextView loginButton;
    public TextView getKeyButton;
    public View pasteButton;
    public ProgressBar loginProgress;
    public AnimatorSet pulseAnimator;
    public AnnouncementHolder announcementHolder;
    /**
     * The chrome, grid, drawer and skeleton paddings are captured in onCreate from the inflated
     * layout, before the insets listener is attached, so they hold the layout's own values for
     * each side.
     */
    public int chromePadLeft;
    public int chromePadTop;
    public int chromePadRight;
    public int chromePadBottom;
    public int gridPadLeft;
    public int gridPadTop;
    public int gridPadRight;
    public int gridPadBottom;
    public int drawerPadLeft;
    public int drawerPadTop;
    public int drawerPadRight;
    public int drawerPadBottom;
    public int skeletonPadLeft;
    public int skeletonPadTop;
    public int skeletonPadRight;
    public int skeletonPadBottom;

    /**
     * The full catalog, filled from the on-disk cache in loadItems and by the background load.
     * filterItems only reads it.
     */
    public final ArrayList<ModItem> allItems = new ArrayList<>();

    /**
     * Rebuilt from scratch by each filterItems call. applyItemDiff copies it into a new list
     * before handing it to the adapter, so the adapter never holds this list itself.
     */
    public final ArrayList<ModItem> visibleItems = new ArrayList<>();

    /**
     * Starts on "updated", which is not a TABS tag. onSaveInstanceState saves it under "tab" and
     * onCreate restores it. updateSectionTitle switches on it, so it must never be null.
     */
    public String currentTab = "updated";
    /**
     * Item and variant carried into onActivityResult's install path (request 2001). pendingIsMax
     * is rewritten there from the result's "extra_is_max" extra.
     */
    public ModItem pendingItem = null;
    public boolean pendingIsMax = false;
    /**
     * A clear-data request waiting for the runtime permission answer with request code 9988. It is
     * consumed once in onRequestPermissionsResult, run on a grant and dropped on a denial.
     */
    public boolean pendingClearData = false;
    public boolean pendingClearIsMax = false;
    /**
     * Set by clearGameData so a second tap is ignored while a clear is already in flight.
     */
    public boolean clearingData = false;
    public boolean spareFlag = false;
    /**
     * Limits the force-update dialog to one showing per activity instance, however often
     * refreshAccountState runs.
     */
    public boolean forceUpdateShown = false;
    /**
     * False until refreshAccountState first gets past every gating dialog. It also keeps the
     * empty-state text hidden before that point.
     */
    public boolean initialLoadDone = false;
    /**
     * Set only in verifyKey and cleared by hideLoginProgress, so a second verifyKey call from this
     * activity returns at once while one is pending.
     */
    public boolean verifyingKey = false;
    /**
     * Set just before the background catalog load is queued, and checked at the top of loadItems
     * to drop overlapping loads.
     */
    public boolean loadingItems = false;
    /**
     * Set false whenever the key check leaves the user logged out.
     */
    public boolean loggedIn = false;
    /**
     * Whether the drawer's "Clear data" group shows its two rows.
     */
    public boolean clearDataExpanded = false;

    public LoaderController appLoader;
    public LoaderController glueLoader;
    /**
     * Every dialog that passed through trackDialog, so onConfigurationChanged can refit the ones
     * still showing. trackDialog skips one that is already present.
     */
    public final ArrayList trackedDialogs = new ArrayList<>();
    /**
     * Throttle timestamp and backoff counter for the get-key flow. handleGetKeyCallback sets both
     * to zero so the next check can run at once.
     */
    public long lastGetKeyCheckAt;
    public int getKeyRetryCount;

    /**
     * Static so callers holding only the activity can end the login spinner. It clears
     * verifyingKey first so verifyKey can start again. The null check matters because
     * dismissLoginDialog nulls loginProgress.
     */
    public static void hideLoginProgress(MainActivity mainActivity) {
        mainActivity.verifyingKey = false;
        View view = mainActivity.loginProgress;
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Starts a background key check only if this call wins the process-wide KeyManager.checking
     * flag. If the flag is taken, the call reschedules itself instead of running two checks at
     * once.
     */
    public final void checkKeyAsync() {
        boolean started = false;
        // The read and the write of the flag happen under one lock on KeyManager.class, the same
        // lock verifyKey uses, so only one caller can move it from false to true.
        synchronized (KeyManager.class) {
            if (!KeyManager.checking) {
                KeyManager.checking = true;
                started = true;
            }
        }
        if (!started) {
            // Another key check is running; try again shortly.
            this.uiHandler.removeCallbacks(this.keyCheckTask);
            // The earlier copy of keyCheckTask is removed before posting, so repeated busy calls
            // leave a single retry pending 600 ms out rather than a stack of them.
            this.uiHandler.postDelayed(this.keyCheckTask, 600L);
            return;
        }
        // The "verifying" text and the skeleton are shown only when no valid key is held. A
        // routine recheck with a valid key leaves the item grid on screen.
        if (!KeyManager.isKeyValid() && this.keyMetaView != null) {
            this.keyMetaView.setText("Đang xác thực key...");
            setSkeletonVisible(true);
        }
        this.executor.execute(new MainActivityTask(this, 0));
    }

    /**
     * Reloads the key state from storage and then takes one of three paths. A valid key goes
     * straight to refreshAccountState. Otherwise the login dialog is shown, and if a saved key has
     * a well-formed shape it is verified silently in the background.
     */
    public final void checkKeyOnResume() {
        KeyManager.refreshState(this);
        if (KeyManager.isKeyValid()) {
            refreshAccountState();
            return;
        }
        // A false result here means the activity is finishing or destroyed, so nothing more is
        // attempted.
        if (!showLoginDialogIfNeeded()) {
            return;
        }
        String savedKey = StorageInstaller.loadSavedKey(this);
        if (StorageInstaller.isValidKeyFormat(savedKey)) {
            if (this.verifyingKey) {
                return;
            }
            // silentError is true so an automatic attempt raises no error prompt, and forceNetwork
            // is false so KeyManager may answer from its stored state.
            verifyKey(true, false);
        }
    }

    public final void handleGetKeyCallback(Intent data) {
        Uri callbackUri;
        if (data == null || data.getData() == null) {
            return;
        }
        callbackUri = data.getData();
        if (!"skinff".equalsIgnoreCase(callbackUri.getScheme()) || !"getkey-complete".equalsIgnoreCase(callbackUri.getHost())) {
            return;
        }
        SharedPreferences prefs = getSharedPreferences("ml_getkey_flow", 0);
        SharedPreferences.Editor edit = prefs.edit().putBoolean("callbackPending", true);
        // openedAt is written only when it is missing or zero. onResume's 65-minute window and
        // 12-second wait are measured from this value, so keeping an earlier time keeps both
        // measured from the first opening.
        if (prefs.getLong("openedAt", 0L) <= 0L) {
            edit.putLong("openedAt", System.currentTimeMillis());
        }
        // commit writes synchronously, so the onResume that usually follows a callback intent
        // reads the new values and not stale ones.
        edit.commit();
        lastGetKeyCheckAt = 0L;
        getKeyRetryCount = 0;
    }

    /**
     * Returns true when a login dialog is on screen, either already showing or just created. It
     * returns false when the activity is finishing or destroyed, or when the key is already valid.
     * The dialog's views are kept in fields so submitKey and verifyKey can read and update them.
     */
    public final boolean showLoginDialogIfNeeded() {
        if (isFinishing() || isDestroyed() || KeyManager.isKeyValid()) {
            return false;
        }
        KeyManager.refreshState(this);
        if (this.loginDialog != null && this.loginDialog.isShowing()) {
            return true;
        }
        // Closes the app loader and drops its onDone and onCancel callbacks so they cannot fire
        // behind the login dialog.
        if (appLoader != null) {
            appLoader.dismiss();
            appLoader.onDone = null;
            appLoader.onCancel = null;
        }
        View view = getLayoutInflater().inflate(com.solnolia.skinff.R.layout.dialog_login_key, null);
        this.keyInput = view.findViewById(com.solnolia.skinff.R.id.edtKey);
        this.loginStatusView = view.findViewById(com.solnolia.skinff.R.id.tvStatus);
        this.loginButton = view.findViewById(com.solnolia.skinff.R.id.btnLogin);
        this.getKeyButton = view.findViewById(com.solnolia.skinff.R.id.btnGetKey);
        this.pasteButton = view.findViewById(com.solnolia.skinff.R.id.btnPaste);
        this.loginProgress = view.findViewById(com.solnolia.skinff.R.id.loginProgress);
        // The key to prefill is looked up in order: the in-memory cachedKey, then the saved key,
        // then the backup key. A saved key is cached only when its format is valid. When it is
        // not, the backup value is cached whatever its format.
        String key = StorageInstaller.cachedKey;
        if (key == null) {
            key = StorageInstaller.loadSavedKey(this);
            if (StorageInstaller.isValidKeyFormat(key)) {
                StorageInstaller.cachedKey = key;
            } else {
                String backupKey = StorageInstaller.loadBackupKey(this);
                StorageInstaller.cachedKey = backupKey;
                key = backupKey;
            }
        }
        // With a well-formed key, the field is filled and the cursor is placed at the end. Any
        // other value clears the field and shows the get-key hint instead.
        if (StorageInstaller.isValidKeyFormat(key)) {
            this.keyInput.setText(key);
            this.keyInput.setSelection(key.length());
            this.loginStatusView.setText("Key cũ còn hạn thì bấm Đăng nhập. Hết hạn thì bấm Lấy Key.");
        } else {
            this.keyInput.setText("");
            this.loginStatusView.setText("Nhập key hoặc bấm Lấy Key để vượt link");
        }
        this.loginStatusView.setTextColor(getColor(com.solnolia.skinff.R.color.textMuted));
        this.pasteButton.setOnClickListener(new MainActivityClickListener(this, 18));
        this.loginButton.setOnClickListener(new MainActivityClickListener(this, 19));
        this.getKeyButton.setOnClickListener(new MainActivityClickListener(this, 0));
        this.keyInput.setOnEditorActionListener(new EditorActionListener(this));
        this.loginDialog = new DialogBuilder(this).create();
        this.loginDialog.setView(view);
        // The dialog cannot be cancelled by back or by an outside tap, so the user can only leave
        // it by logging in.
        this.loginDialog.setCancelable(false);
        this.loginDialog.setCanceledOnTouchOutside(false);
        this.loginDialog.show();
        trackDialog(this.loginDialog);
        Window window = this.loginDialog.getWindow();
        if (window != null) {
            // 16 is WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE, which resizes the dialog
            // window when the keyboard opens so the key field stays visible.
            window.setSoftInputMode(16);
        }
        return true;
    }

    /**
     * Closes the drawer, then opens the link from the current remote config for "youtube",
     * "telegram" or "zalo". Any other value, including null, falls through to the Facebook link.
     * Each branch checks the link itself so that an unset link gets a message naming its service.
     */
    public final void openSocialLink(String kind) {
        closeDrawer();
        RemoteConfig config = KeyManager.currentConfig();
        if ("youtube".equals(kind)) {
            if (RemoteConfig.isValidLink(config.youtubeUrl)) {
                openUrl(config.youtubeUrl);
            } else {
                SnackbarHelper.show(this, "Chưa cấu hình YouTube trên Admin", 0);
            }
            return;
        }
        if ("telegram".equals(kind)) {
            if (RemoteConfig.isValidLink(config.telegramUrl)) {
                openUrl(config.telegramUrl);
            } else {
                SnackbarHelper.show(this, "Chưa cấu hình Telegram trên Admin", 0);
            }
            return;
        }
        if ("zalo".equals(kind)) {
            if (RemoteConfig.isValidLink(config.zaloUrl)) {
                openUrl(config.zaloUrl);
            } else {
                SnackbarHelper.show(this, "Chưa cấu hình Zalo trên Admin", 0);
            }
            return;
        }
        if (RemoteConfig.isValidLink(config.facebookUrl)) {
            openUrl(config.facebookUrl);
        } else {
            SnackbarHelper.show(this, "Chưa cấu hình Facebook trên Admin", 0);
        }
    }

    /**
     * Returns true only when the link passes RemoteConfig.isValidLink and startActivity does not
     * throw. An exception, such as when no app handles ACTION_VIEW, is caught and reported with a
     * snackbar.
     */
    public final boolean openUrl(String url) {
        if (!RemoteConfig.isValidLink(url)) {
            SnackbarHelper.show(this, "Liên kết không an toàn hoặc chưa cấu hình", 2);
            return false;
        }
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        } catch (Throwable t) {
            SnackbarHelper.show(this, "Không mở được liên kết", 2);
            return false;
        }
    }

    /**
     * Sets the drawer width to 66% of the screen width, clamped to the drawer_min and drawer_max
     * dimensions, and then caps it at 86% of the screen. The 86% cap is applied last, so it wins
     * over drawer_min. With a 320 px screen and drawer_min at 280 px, 211 is raised to 280 and
     * then cut back to 275.
     */
    public final void sizeDrawer() {
        if (this.drawerPanel == null) {
            return;
        }
        float screenWidth = getResources().getDisplayMetrics().widthPixels;


        int boundedWidth = Math.round(screenWidth * 0.66f);
        int minWidth = getResources().getDimensionPixelSize(com.solnolia.skinff.R.dimen.drawer_min);
        int maxWidth = getResources().getDimensionPixelSize(com.solnolia.skinff.R.dimen.drawer_max);

        if (boundedWidth < minWidth) {
            boundedWidth = minWidth;
        }
        if (boundedWidth > maxWidth) {
            boundedWidth = maxWidth;
        }


        int maxSafeWidth = Math.round(screenWidth * 0.86f);
        if (boundedWidth > maxSafeWidth) {
            boundedWidth = maxSafeWidth;
        }

        ViewGroup.LayoutParams layoutParams = this.drawerPanel.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = boundedWidth;
            this.drawerPanel.setLayoutParams(layoutParams);
        }
    }

    /**
     * Animated close that does nothing when the drawer is already shut. openGlueCreator and
     * showPerformanceDialog close it without animation instead.
     */
    public final void closeDrawer() {
        if (this.drawerLayout != null) {
            if (this.drawerLayout.isDrawerOpen(GravityCompat.START)) {
                this.drawerLayout.closeDrawer(GravityCompat.START);
            }
        }
    }

    /**
     * Repaints the header, buttons, search box, drawer rows and dots from the current ThemeColors.
     * headerBar, menuButton, themeButton and searchWrap are used without null checks, so this must
     * run after onCreate has bound them. It ends by restyling the tabs and rebinding every card.
     */
    public final void applyTheme() {
        ThemeColors colors = ThemeColors.from(this);
        this.headerBar.setBackground(ThemeColors.outlineBackground(ThemeColors.PANEL_DARK, colors.primary));
        this.menuButton.setBackground(ThemeColors.circleBackground(ThemeColors.PANEL_DARK, colors.primary));
        this.themeButton.setBackground(ThemeColors.circleBackground(ThemeColors.PANEL_DARK, colors.primary));
        this.themeButton.setImageTintList(ColorStateList.valueOf(colors.gradientMid));
        applyTitleGradient();
        ShimmerFrameLayout shimmer = this.skeletonView;
        // Keeps the highlight's RGB and replaces its alpha with 0x59, which is 89 of 255 or about
        // 35% opacity, so the shimmer sweep stays translucent.
        if (shimmer != null) shimmer.setHighlightColor((colors.highlight & 0xFFFFFF) | 0x59000000);
        this.searchWrap.setBackground(ThemeColors.outlineBackground(-14999248, colors.primary));
        if (this.glueShortcutButton != null) {
            this.glueShortcutButton.setBackground(ThemeColors.pillBackground(colors.primary, colors.highlight));
        }

        // The drawer-specific views are restyled only when the drawer panel exists in the inflated
        // layout. Each child view is then null-checked on its own.
        if (this.drawerPanel != null) {
            if (this.drawerCard != null) {
                this.drawerCard.setBackground(ThemeColors.roundedBackground(ThemeColors.PANEL_DARK, colors.primary, 22.0F, 2));
                this.drawerCard.setClipToOutline(true);
            }
            if (this.drawerBrandView != null) {
                this.drawerBrandView.setText("MENU");
                this.drawerBrandView.setTextColor(colors.highlight);
            }
            if (this.closeDrawerButton != null) {
                this.closeDrawerButton.setBackground(ThemeColors.circleBackground(-14999248, colors.primary));
            }
            if (this.clearChevronView != null) {
                this.clearChevronView.setImageTintList(ColorStateList.valueOf(colors.highlight));
            }
            View clearIcon = findViewById(com.solnolia.skinff.R.id.icoClearData);
            if (clearIcon instanceof AppCompatImageView) {
                ((AppCompatImageView) clearIcon).setImageTintList(ColorStateList.valueOf(colors.gradientMid));
            }
            applyCardBackground(this.clearDataRow, colors);
            applyCardBackground(findViewById(com.solnolia.skinff.R.id.rowClearFfth), colors);
            applyCardBackground(findViewById(com.solnolia.skinff.R.id.rowClearFfmax), colors);
            applyCardBackground(findViewById(com.solnolia.skinff.R.id.rowSystemPerformance), colors);
            applyCardBackground(findViewById(com.solnolia.skinff.R.id.rowGamePerformance), colors);
            applyCardBackground(findViewById(com.solnolia.skinff.R.id.rowGlueModCreator), colors);
            applyCardBackground(findViewById(com.solnolia.skinff.R.id.rowDrawerYoutube), colors);
            applyCardBackground(findViewById(com.solnolia.skinff.R.id.rowDrawerTelegram), colors);
            applyCardBackground(findViewById(com.solnolia.skinff.R.id.rowDrawerZalo), colors);
            applyCardBackground(findViewById(com.solnolia.skinff.R.id.rowDrawerFacebook), colors);

            View ffth = findViewById(com.solnolia.skinff.R.id.dotFfth);
            View ffmax = findViewById(com.solnolia.skinff.R.id.dotFfmax);
            if (ffth != null) {
                GradientDrawable dot = new GradientDrawable();
                dot.setShape(GradientDrawable.OVAL);
                dot.setColor(colors.primary);
                ffth.setBackground(dot);
            }
            if (ffmax != null) {
                GradientDrawable dot = new GradientDrawable();
                dot.setShape(GradientDrawable.OVAL);
                dot.setColor(colors.highlight);
                ffmax.setBackground(dot);
            }
        }

        // notifyAdapterChanged rebinds every card so the cards pick up the new colours.
        updateTabStyles();
        notifyAdapterChanged();
    }

    /**
     * Tolerates null because the callers pass findViewById results for rows that may be missing
     * from a given layout.
     */
    public static void applyCardBackground(View row, ThemeColors colors) {
        if (row == null) return;
        row.setBackground(ThemeColors.roundedBackground(-14999248, colors.primary, 14.0F, 2));
    }

    /**
     * Paints the title text with a horizontal three-stop gradient (start, mid, highlight at 0, 0.5
     * and 1) across the view's current width, plus a highlight-coloured glow.
     */
    public final void applyTitleGradient() {
        if (this.titleView == null) {
            return;
        }
        int width = this.titleView.getWidth();
        // A width of 8 px or less means the title has not been laid out yet, and the shader would
        // span almost nothing. The work is handed to a task posted on the view's own message
        // queue, which runs after the pending layout.
        if (width <= 8) {
            this.titleView.post(new MainActivityTask(this, 13));
            return;
        }
        ThemeColors colors = ThemeColors.from(this);
        LinearGradient shader = new LinearGradient(
                0.0f,
                0.0f,
                width,
                0.0f,
                new int[]{colors.gradientStart, colors.gradientMid, colors.highlight},
                new float[]{0.0f, 0.5f, 1.0f},
                Shader.TileMode.CLAMP
        );
        this.titleView.getPaint().setShader(shader);
        this.titleView.setShadowLayer(18.0f, 0.0f, 0.0f, colors.highlight);
        this.titleView.invalidate();
    }

    /**
     * Scales the title to 103.5% and back over 2200 ms, repeating forever at linear speed. Any
     * earlier set is cancelled first so two animations never drive the same properties. All
     * failures are swallowed, and onDestroy cancels the set.
     */
    public final void startPulseAnimation() {
        try {
            if (this.pulseAnimator != null) {
                this.pulseAnimator.cancel();
            }
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(
                    this.titleView,
                    View.SCALE_X,
                    new float[]{1.0f, 1.035f, 1.0f}
            );
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(
                    this.titleView,
                    View.SCALE_Y,
                    new float[]{1.0f, 1.035f, 1.0f}
            );
            scaleX.setDuration(2200L);
            scaleY.setDuration(2200L);
            scaleX.setRepeatCount(ValueAnimator.INFINITE);
            scaleY.setRepeatCount(ValueAnimator.INFINITE);
            scaleX.setInterpolator(new LinearInterpolator());
            scaleY.setInterpolator(new LinearInterpolator());
            this.pulseAnimator = new AnimatorSet();
            this.pulseAnimator.playTogether(scaleX, scaleY);
            this.pulseAnimator.start();
            applyTitleGradient();
        } catch (Throwable ignored) {
        }
    }

    /**
     * Walks a chain of gates in order: force update, the mandatory task, the one-time feature
     * announcement, then the key info, banner and catalog load. Each gate that shows a dialog
     * returns early, so the later steps run only on a later call once that gate no longer fires.
     * It first closes the login dialog, since reaching here means the key was accepted.
     */
    public final void refreshAccountState() {
        if (isFinishing()) {
            return;
        }
        dismissLoginDialog();
        RemoteConfig config = KeyManager.currentConfig();

        // check force update
        if (config.isForceUpdate()) {
            showForceUpdateDialog(config);
            return;
        }

        // mandatory task dialog
        if (this.appLoader != null && this.appLoader.showTaskDialog("NHIỆM VỤ BẮT BUỘC", config.mandatoryTaskText, new MainActivityTask(this, 15), null)) {
            return;
        }
        AnnouncementHolder holder = this.announcementHolder;
        if (holder != null) {
            MainActivityTask openTask = new MainActivityTask(this, 19);
            MainActivityTask skipTask = new MainActivityTask(this, 15);
            MainActivity host = (MainActivity) holder.host;
            Dialog shownDialog = holder.dialog;
            // An announcement that is already showing stops the chain without opening a second
            // one.
            if (shownDialog != null && shownDialog.isShowing()) {
                return;
            }
            SharedPreferences announcementPrefs = host.getSharedPreferences("feature_announcements", Context.MODE_PRIVATE);
            // The announcement is shown once: when either button is tapped,
            // PreferenceDismissClickListener is given the prefs, the dialog and the task to run.
            if (!announcementPrefs.getBoolean(AnnouncementHolder.announcementKey(), false)) {
                View announcementView = host.getLayoutInflater()
                        .inflate(com.solnolia.skinff.R.layout.dialog_feature_announcement, null);
                AppDialog announcementDialog = new DialogBuilder(host).create();
                announcementDialog.setView(announcementView);
                announcementDialog.setCancelable(false);
                announcementDialog.setCanceledOnTouchOutside(false);
                announcementDialog.setOnDismissListener(new DismissListener(holder, announcementDialog, 0));
                announcementDialog.show();
                holder.dialog = announcementDialog;
                ShizukuModInstaller.fitDialog(announcementDialog, host);
                announcementView.findViewById(com.solnolia.skinff.R.id.btnAnnouncementOpen)
                        .setOnClickListener(new PreferenceDismissClickListener(announcementPrefs, announcementDialog, openTask, 0));
                announcementView.findViewById(com.solnolia.skinff.R.id.btnAnnouncementSkip)
                        .setOnClickListener(new PreferenceDismissClickListener(announcementPrefs, announcementDialog, skipTask, 1));
                return;
            }
        }
        this.keyMetaView.setText("Key còn " + KeyManager.daysLeft + " ngày");
        scheduleKeyRefresh();

        RemoteConfig bannerConfig = KeyManager.currentConfig();
        // The banner shows only when it is enabled and its text is non-null and not blank once
        // trimmed. Otherwise the whole container is hidden.
        boolean hasBanner = bannerConfig.bannerEnabled && bannerConfig.bannerText != null && !bannerConfig.bannerText.trim().isEmpty();
        this.bannerContainer.setVisibility(hasBanner ? View.VISIBLE : View.GONE);
        if (hasBanner) this.bannerView.setText(bannerConfig.bannerText);

        if (this.drawerBrandView != null) {
            this.drawerBrandView.setText("MENU");
        }

        // After the first pass, later calls reload only when the catalog is still empty. The first
        // pass also asks for storage access below API 30 and may show the daily notice.
        if (this.initialLoadDone) {
            if (this.allItems.isEmpty()) {
                loadItems();
            }
        } else {
            this.initialLoadDone = true;
            if (Build.VERSION.SDK_INT < 30 && !StorageInstaller.hasStorageAccess(this)) {
                StorageInstaller.requestStorageAccess(this);
            }
            loadItems();

            long serverUpdated = KeyManager.currentConfig().lastUpdated;
            if (serverUpdated > 0L) {
                Calendar today = Calendar.getInstance();
                Calendar serverDay = Calendar.getInstance();
                serverDay.setTimeInMillis(serverUpdated);
                // The notice fires only when the server's lastUpdated falls on today's calendar
                // year and day-of-year in the device time zone.
                boolean sameDay = (today.get(Calendar.YEAR) == serverDay.get(Calendar.YEAR))
                        && (today.get(Calendar.DAY_OF_YEAR) == serverDay.get(Calendar.DAY_OF_YEAR));
                if (sameDay) {
                    // The signature has the form "year-dayOfYear". It is written before the dialog
                    // is built, so the notice counts as shown even if inflating the dialog throws.
                    String daySig = today.get(Calendar.YEAR) + "-" + today.get(Calendar.DAY_OF_YEAR);
                    SharedPreferences notifyPrefs = getSharedPreferences("ml_notify", Context.MODE_PRIVATE);
                    if (!daySig.equals(notifyPrefs.getString("items_day", ""))) {
                        notifyPrefs.edit().putString("items_day", daySig).apply();
                        try {
                            View dv = getLayoutInflater().inflate(com.solnolia.skinff.R.layout.dialog_notify, null);
                            ((TextView) dv.findViewById(com.solnolia.skinff.R.id.tvDialogTitle)).setText("Skin mới hôm nay");
                            ((TextView) dv.findViewById(com.solnolia.skinff.R.id.tvDialogMessage)).setText("Có item vừa được thêm hoặc chỉnh sửa. Kéo mục MỚI CẬP NHẬT để xem ngay.");
                            AppDialog dlg = new DialogBuilder(this).create();
                            dlg.setView(dv);
                            dlg.setCancelable(true);
                            dlg.show();
                            trackDialog(dlg);
                            dv.findViewById(com.solnolia.skinff.R.id.btnOk).setOnClickListener(new DialogDismissClickListener(dlg, 3));
                        } catch (Throwable ignored) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Dismisses the login dialog if it is showing and nulls every field that pointed into it.
     * submitKey then treats a null keyInput as "no dialog" and opens a new one, and
     * hideLoginProgress copes with the null spinner.
     */
    public final void dismissLoginDialog() {
        try {
            if (loginDialog != null && loginDialog.isShowing()) {
                loginDialog.dismiss();
            }
        } catch (Throwable ignored) {
        }
        loginDialog = null;
        keyInput = null;
        loginStatusView = null;
        loginButton = null;
        getKeyButton = null;
        pasteButton = null;
        loginProgress = null;
    }

    /**
     * Adds the dialog and attaches the DismissListener only the first time, so repeated calls do
     * not replace that listener. fitDialog runs on every call.
     */
    public final void trackDialog(AppDialog dialog) {
        if (!this.trackedDialogs.contains(dialog)) {
            this.trackedDialogs.add(dialog);
            dialog.setOnDismissListener(new DismissListener(this, dialog, 1));
        }
        ShizukuModInstaller.fitDialog(dialog, this);
    }

    /**
     * Highlights the home button when currentTab is "updated" and each tab view whose tag equals
     * currentTab. Every child of tabRow is cast to TextView, so the row must hold only TextViews.
     * A missing tag compares as the text "null".
     */
    public final void updateTabStyles() {
        ThemeColors colors = ThemeColors.from(this);
        boolean updatedSelected = "updated".equals(currentTab);
        this.homeButton.setBackground(updatedSelected ? ThemeColors.pillBackground(colors.primary, colors.highlight) : ThemeColors.outlineBackground(ThemeColors.PANEL_DARK, colors.primary));
        for (int i = 0; i < tabRow.getChildCount(); i++) {
            TextView tab = (TextView) tabRow.getChildAt(i);
            boolean selected = currentTab.equals(String.valueOf(tab.getTag()));
            tab.setBackground(selected ? ThemeColors.pillBackground(colors.primary, colors.highlight) : ThemeColors.outlineBackground(ThemeColors.PANEL_DARK, colors.primary));
            tab.setTextColor(getColor(selected ? com.solnolia.skinff.R.color.white : com.solnolia.skinff.R.color.textMuted));
        }
    }

    /**
     * Hides the search box on the "updated" view and otherwise sets the upper-cased tab label as
     * the section title. Any tag not listed falls to "Khác". The labels repeat those in TABS, so a
     * renamed tab must be changed in both places.
     */
    public final void updateSectionTitle() {
        boolean updatedTab = "updated".equals(currentTab);
        searchWrap.setVisibility(updatedTab ? View.GONE : View.VISIBLE);
        String title;
        if (updatedTab) {
            title = "MỚI CẬP NHẬT";
        } else {
            String label;
            switch (currentTab) {
                case "action":
                    label = "Hành động";
                    break;
                case "effect":
                    label = "Hiệu ứng";
                    break;
                case "weapon":
                    label = "Súng";
                    break;
                case "toy":
                    label = "Đồ chơi";
                    break;
                case "glue":
                    label = "Bom keo";
                    break;
                case "maps":
                    label = "Bản đồ";
                    break;
                case "modle":
                    label = "Mod lẻ";
                    break;
                case "character":
                    label = "Nhân vật";
                    break;
                default:
                    label = "Khác";
                    break;
            }
            title = label.toUpperCase(Locale.ROOT);
        }
        sectionTitleView.setText(title);
        // The show_section_title boolean resource decides whether the title is shown, so resource
        // qualifiers can turn it off for some screen configurations.
        boolean showSection = getResources().getBoolean(com.solnolia.skinff.R.bool.show_section_title);
        sectionTitleView.setVisibility(showSection ? View.VISIBLE : View.GONE);
        glueShortcutButton.setVisibility("glue".equals(currentTab) ? View.VISIBLE : View.GONE);

        // The search hint is changed only on real tabs, since the search box is hidden on the
        // "updated" view.
        if (!updatedTab) {
            String hint;
            switch (currentTab) {
                case "action":
                    hint = "Ngai vàng, xe đua...";
                    break;
                case "effect":
                    hint = "Bơm máu, nhảy cửa sổ...";
                    break;
                case "weapon":
                    hint = "MP40, MP5, UMP...";
                    break;
                case "toy":
                    hint = "Định vị...";
                    break;
                case "glue":
                    hint = "Bom keo...";
                    break;
                case "maps":
                    hint = "Đảo huấn luyện, Đảo độc lang chiến...";
                    break;
                case "modle":
                    hint = "Áo huyền thoại xếp hạng...";
                    break;
                case "character":
                    hint = "Ignis, Alock thức tỉnh, Kapella...";
                    break;
                default:
                    hint = "Tìm skin khác...";
                    break;
            }
            searchInput.setHint(hint);
        }
    }

    /**
     * Moving onto the "toy" tab from any other tab shows a warning dialog first instead of
     * switching. Choosing "toy" while already on it, or any other tab, switches at once.
     */
    public final void selectTabWithWarning(String tab) {
        boolean isToyTab = "toy".equals(tab);
        boolean alreadyToy = "toy".equals(currentTab);
        if (isToyTab && !alreadyToy) {
            showToyWarningDialog();
        } else {
            selectTab(tab);
        }
    }

    /**
     * Sets the tab, restyles, resets the search and scrolls the list to the top. filterItems is
     * called directly only when the search box is already empty. Otherwise the setText("") change
     * goes through the text watcher added in onCreate.
     */
    public final void selectTab(String tab) {
        currentTab = tab;
        updateTabStyles();
        updateSectionTitle();
        if (searchInput.getText() != null && searchInput.getText().length() > 0) {
            searchInput.setText("");
        } else {
            filterItems();
        }

        RecyclerView list = cardList;
        if (list == null) {
            return;
        }
        // RecyclerView rejects scroll requests in the middle of a layout pass, so in that case the
        // scroll is posted to run after the pass.
        if (list.isComputingLayout()) {
            list.post(new MainActivityTask(this, 11));
        } else {
            list.scrollToPosition(0);
        }
    }

    /**
     * Hiding stops the shimmer flag, cancels its animator and redraws before hiding the view.
     * Showing hides the empty-state text and starts the shimmer only if it is not already running.
     * The animator is created lazily once (1150 ms, 180 ms start delay, endless, linear) and then
     * reused.
     */
    public final void setSkeletonVisible(boolean visible) {
        ShimmerFrameLayout skeleton = skeletonView;
        if (skeleton == null) {
            return;
        }
        if (!visible) {
            skeleton.shimmering = false;
            ValueAnimator animator = skeleton.animator;
            if (animator != null) {
                animator.cancel();
            }
            skeleton.invalidate();
            skeletonView.setVisibility(View.GONE);
            return;
        }
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        skeletonView.setVisibility(View.VISIBLE);
        ShimmerFrameLayout shimmer = skeletonView;
        if (!shimmer.shimmering) {
            shimmer.shimmering = true;
            shimmer.setVisibility(View.VISIBLE);
            if (shimmer.animator == null) {
                shimmer.animator = ValueAnimator.ofFloat(0.0F, 1.0F);
                shimmer.animator.setDuration(1150L);
                shimmer.animator.setStartDelay(180L);
                shimmer.animator.setRepeatCount(ValueAnimator.INFINITE);
                shimmer.animator.setInterpolator(new LinearInterpolator());
                shimmer.animator.addUpdateListener(new ShimmerAnimatorListener(shimmer, 2));
            }
            shimmer.animator.start();
        }
    }

    /**
     * Checks the typed key after normalizing it: empty input and a badly formatted key each get
     * their own snackbar. A key that passes is saved before verification starts, so it stays
     * stored even if the server rejects it. With no dialog open, a call just opens the login
     * dialog.
     */
    public final void submitKey() {
        if (keyInput == null) {
            showLoginDialogIfNeeded();
            return;
        }
        String key = StorageInstaller.normalizeKey(keyInput.getText() == null ? "" : keyInput.getText().toString());
        if (key.isEmpty()) {
            SnackbarHelper.show(this, "Nhập key trước khi đăng nhập", 0);
            return;
        }
        if (!StorageInstaller.isValidKeyFormat(key)) {
            SnackbarHelper.show(this, "Key không đúng định dạng SOLNOLIA-XXXXX-XXXXX", 2);
            return;
        }
        StorageInstaller.saveKey(this, key);
        // silentError is false so failures reach the user, and forceNetwork is true so a manual
        // login is checked against the server.
        verifyKey(false, true);
    }

    /**
     * Two guards apply. verifyingKey stops repeat calls on this activity, and KeyManager.checking
     * stops overlap with any other check. When the global flag is busy, verifyingKey is left false
     * and a single keyCheckTask retry is posted 600 ms out.
     */
    public final void verifyKey(boolean silentError, boolean forceNetwork) {
        if (this.verifyingKey) {
            return;
        }
        boolean started = false;
        synchronized (KeyManager.class) {
            if (!KeyManager.checking) {
                KeyManager.checking = true;
                started = true;
            }
        }
        if (!started) {
            // Another key check is running; try again shortly.
            this.uiHandler.removeCallbacks(this.keyCheckTask);
            this.uiHandler.postDelayed(this.keyCheckTask, 600L);
            return;
        }
        this.verifyingKey = true;
        if (this.loginProgress != null) {
            this.loginProgress.setVisibility(View.VISIBLE);
        }
        if (this.loginStatusView != null) {
            this.loginStatusView.setTextColor(getColor(com.solnolia.skinff.R.color.textMuted));
            this.loginStatusView.setText("Đang xác thực key...");
        }
        this.executor.execute(new KeyCheckRunnable(this, silentError, forceNetwork, 0));
    }

    /**
     * Backs off exponentially with 2000 << attempt, which gives 2 s, 4 s, 8 s and 16 s for
     * attempts 0 to 3. After four tries, or once no get-key flow is pending or the key is valid,
     * it stops. Removing getKeyReturnTask first keeps at most one retry queued.
     */
    public final void retryGetKeyCheck() {
        if (!hasPendingGetKeyFlow() || getKeyRetryCount >= 4 || KeyManager.isKeyValid()) {
            return;
        }
        int attempt = getKeyRetryCount;
        getKeyRetryCount = attempt + 1;
        this.uiHandler.removeCallbacks(this.getKeyReturnTask);
        this.uiHandler.postDelayed(this.getKeyReturnTask, 2000L << attempt);
        if (this.loginStatusView != null) {
            this.loginStatusView.setText("Đã quay lại từ trang Lấy Key. Đang đồng bộ máy chủ...");
            this.loginStatusView.setTextColor(getColor(com.solnolia.skinff.R.color.textMuted));
        }
    }

    /**
     * A flow counts as pending only while openedAt holds a positive time. onResume removes it once
     * it is older than 65 minutes.
     */
    public final boolean hasPendingGetKeyFlow() {
        return getSharedPreferences("ml_getkey_flow", 0).getLong("openedAt", 0L) > 0L;
    }

    /**
     * Closes the drawer without animation, then lets the glue loader intercept with its task
     * dialog. The finishing or destroyed check comes after that call, just before the activity is
     * started.
     */
    public final void openGlueCreator() {
        if (this.drawerLayout != null) {
            if (this.drawerLayout.isDrawerOpen(GravityCompat.START)) {
                this.drawerLayout.closeDrawer(GravityCompat.START, false);
            }
        }
        RemoteConfig config = KeyManager.currentConfig();
        if (this.glueLoader != null && this.glueLoader.showTaskDialog("NHIỆM VỤ TẠO MOD KEO", config.glueTaskText, new MainActivityTask(this, 9), new SnackbarCallback(0))) {
            return;
        }
        if (isFinishing() || isDestroyed()) {
            return;
        }
        startActivity(new Intent(this, GlueModCreatorActivity.class));
    }

    /**
     * Shows the on-disk cache at once, but only when memory is empty, so a reload never duplicates
     * items. When both are empty, it posts a main-thread task. A fresh cache with items in memory
     * ends the load here; otherwise the network load is queued, with loadingItems blocking
     * overlapping calls.
     */
    public final void loadItems() {
        if (this.loadingItems) {
            return;
        }
        // Show cached items right away while the catalog is refreshed
        ArrayList cached = FileUtils.loadCachedItems(this);
        if (!cached.isEmpty() && this.allItems.isEmpty()) {
            this.allItems.addAll(cached);
            filterItems();
            setSkeletonVisible(false);
        } else if (this.allItems.isEmpty()) {
            uiHandler.post(new MainActivityTask(this, 17));
        }
        // Freshness is judged against the server config's lastUpdated, so a server-side change
        // forces a reload even when a cache exists.
        if (FileUtils.isCacheFresh(KeyManager.currentConfig().lastUpdated)
                && !this.allItems.isEmpty()) {
            setSkeletonVisible(false);
            updateEmptyState();
            return;
        }
        this.loadingItems = true;
        this.executor.execute(new MainActivityTask(this, 10));
    }

    /**
     * Shows the empty text only after the first account pass, with an empty filtered list and the
     * skeleton not visible. This keeps "no items" from flashing during loading. The wording
     * depends on whether the trimmed search text is empty.
     */
    public final void updateEmptyState() {
        if (this.emptyView == null) {
            return;
        }
        boolean shouldShow = this.initialLoadDone && this.visibleItems.isEmpty() && (this.skeletonView == null || this.skeletonView.getVisibility() != View.VISIBLE);
        this.emptyView.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
        if (!shouldShow) {
            return;
        }
        String query = this.searchInput.getText() == null ? "" : this.searchInput.getText().toString().trim();
        this.emptyView.setText(query.isEmpty() ? "Chưa có item trong mục này" : "Không tìm thấy item");
    }

    /**
     * Diffs the adapter's current rows against a fresh copy of visibleItems and dispatches the
     * changes instead of a full rebind. During a layout pass it reposts itself, since adapter
     * updates are not allowed then.
     */
    public final void applyItemDiff() {
        if (this.cardList == null || this.itemAdapter == null) {
            return;
        }
        if (this.cardList.isComputingLayout()) {
            this.cardList.post(new MainActivityTask(this, 18));
            return;
        }
        ItemCardAdapter adapter = this.itemAdapter;
        ArrayList old = adapter.items;
        ArrayList items = new ArrayList();
        if (this.visibleItems != null) {
            items.addAll(this.visibleItems);
        }
        // The diff is calculated before adapter.items is cleared. The callback is given the
        // adapter, whose list still holds the previous rows at this point.
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new ModItemDiffCallback(adapter, items));
        old.clear();
        old.addAll(items);
        result.dispatchUpdatesTo(adapter);
        updateEmptyState();
    }

    /**
     * Full rebind, used after a theme change when every card's colours change. It is deferred by a
     * post while the list is computing layout.
     */
    public final void notifyAdapterChanged() {
        if (this.itemAdapter == null || this.cardList == null) {
            return;
        }
        if (this.cardList.isComputingLayout()) {
            this.cardList.post(new MainActivityTask(this, 3));
            return;
        }
        this.itemAdapter.notifyDataSetChanged();
    }

    /**
     * Reads card_span from resources, forced to at least 1, so the column count follows
     * configuration qualifiers. An existing GridLayoutManager is updated in place rather than
     * replaced.
     */
    public final void updateGridSpan() {
        if (this.cardList == null) {
            return;
        }
        int span = Math.max(1, getResources().getInteger(com.solnolia.skinff.R.integer.card_span));
        RecyclerView.LayoutManager current = this.cardList.getLayoutManager();
        if (current instanceof GridLayoutManager) {
            ((GridLayoutManager) current).setSpanCount(span);
        } else {
            this.cardList.setLayoutManager(new GridLayoutManager(this, span));
        }
    }

    /**
     * Rebuilds visibleItems from allItems by tab and then by search text, sorts it and pushes the
     * diff to the grid. A null category counts as "other", and tab matches ignore case. The search
     * text is trimmed, lower-cased with Locale.ROOT and matched as a substring of the name,
     * subtitle or description. " MP5 " becomes "mp5" and matches a subtitle containing "MP5".
     */
    public final void filterItems() {
        String query = this.searchInput.getText() == null ? "" : this.searchInput.getText().toString().trim().toLowerCase(Locale.ROOT);

        visibleItems.clear();
        Iterator<ModItem> iterator = this.allItems.iterator();
        while (iterator.hasNext()) {
            ModItem item = iterator.next();
            String tab = item.category == null ? "other" : item.category;
            // The "updated" tab lists everything except toys
            boolean tabMatch = "updated".equals(this.currentTab) ? !"toy".equalsIgnoreCase(tab) : this.currentTab.equalsIgnoreCase(tab);
            if (!tabMatch) {
                continue;
            }
            if (!query.isEmpty()) {
                boolean matched = (item.name != null && item.name.toLowerCase(Locale.ROOT).contains(query))
                        || (item.subtitle != null && item.subtitle.toLowerCase(Locale.ROOT).contains(query))
                        || (item.description != null && item.description.toLowerCase(Locale.ROOT).contains(query));
                if (!matched) {
                    continue;
                }
            }
            visibleItems.add(item);
        }

        Collections.sort(visibleItems, new ItemComparator(4));
        applyItemDiff();
    }

    /**
     * Appends a line and keeps only the last six. With six lines already shown, adding one gives
     * seven, start becomes 1, and the oldest line is dropped. The "Sẵn sàng" placeholder is
     * treated as empty so it is replaced, not kept. A null or empty line is ignored.
     */
    public static void appendLogLine(TextView logView, String line) {
        if (logView == null || line == null || line.isEmpty()) {
            return;
        }
        String current = String.valueOf(logView.getText()).trim();
        if ("Sẵn sàng".equals(current)) {
            current = "";
        }
        String merged = current.isEmpty() ? line : current + "\n" + line;
        String[] lines = merged.split("\\n");
        StringBuilder out = new StringBuilder();
        int start = Math.max(0, lines.length - 6);
        for (int i = start; i < lines.length; i++) {
            if (out.length() > 0) {
                out.append('\n');
            }
            out.append(lines[i]);
        }
        logView.setText(out.toString());
    }

    /**
     * Requires a valid key and API 30 or higher, and otherwise shows the login dialog or a
     * snackbar and returns false. It then returns ShizukuManager.requestPermission's result for
     * request 1, handing over onGranted.
     */
    public final boolean requestStoragePermission(Runnable onGranted) {
        if (!KeyManager.isKeyValid()) {
            showLoginDialogIfNeeded();
            return false;
        }
        if (Build.VERSION.SDK_INT < 30) {
            SnackbarHelper.show(this, "Android 10 trở xuống không hỗ trợ chế độ tối ưu này", 0);
            return false;
        }
        return ShizukuManager.requestPermission(this, 1, onGranted);
    }

    /**
     * Shows progress in the queue line and a snackbar, then runs a ClearDataTask for "FFTH" or
     * "FFMax" on the executor. clearingData drops repeat requests while one is running.
     */
    public final void clearGameData(boolean isMax) {
        if (clearingData) {
            return;
        }
        clearingData = true;
        String variant = isMax ? "FFMax" : "FFTH";
        if (queueView != null) {
            queueView.setVisibility(View.VISIBLE);
            queueView.setText("Đang clear data " + variant + "...");
        }
        SnackbarHelper.show(this, "Đang clear data ".concat(variant), 0);
        ClearDataTask task = new ClearDataTask(this, isMax, variant);
        executor.execute(task);
    }

    /**
     * Always removes the pending refreshTask first, and re-posts it only while the key is valid.
     * With time remaining, the delay is clamped to 1–30 s: five minutes left gives 30000 ms and
     * 400 ms left gives 1000 ms. An expiry already passed also gives 1000 ms.
     */
    public final void scheduleKeyRefresh() {
        uiHandler.removeCallbacks(refreshTask);
        if (!KeyManager.isKeyValid()) {
            return;
        }
        long remaining = KeyManager.expiresAt - System.currentTimeMillis();
        uiHandler.postDelayed(refreshTask, remaining > 0L ? Math.min(30000L, Math.max(1000L, remaining)) : 1000L);
    }

    /**
     * Delegates to scheduleKeyRefresh without changing anything.
     */
    public final void scheduleRefresh() {
        scheduleKeyRefresh();
    }

    /**
     * Delegates to showLoginDialogIfNeeded, dropping its result.
     */
    public final void showLoginDialog() {
        showLoginDialogIfNeeded();
    }

    /**
     * Delegates to filterItems.
     */
    public final void renderList() {
        filterItems();
    }

    /**
     * Builds the system or game performance dialog. The game mode adds a variant row and a
     * sensitivity group. A valid key is required, and on API 30 or higher the permission request
     * must succeed first, with a PermissionCallback carrying gameMode handed over. Listeners, the
     * BoostStateUpdater and the PerformanceRunner all share the same one-element flag arrays, so a
     * flag written by one is seen by the rest.
     */
    public final void showPerformanceDialog(boolean gameMode) {
        if (this.drawerLayout != null) {
            if (this.drawerLayout.isDrawerOpen(GravityCompat.START)) {
                this.drawerLayout.closeDrawer(GravityCompat.START, false);
            }
        }
        if (!KeyManager.isKeyValid()) {
            showLoginDialogIfNeeded();
            return;
        }
        if (Build.VERSION.SDK_INT >= 30
                && !requestStoragePermission(new PermissionCallback(this, gameMode, 0))) {
            return;
        }

        View scrim = getLayoutInflater().inflate(com.solnolia.skinff.R.layout.dialog_performance_tool, null);
        View panel = scrim.findViewById(com.solnolia.skinff.R.id.performancePanel);
        TextView title = scrim.findViewById(com.solnolia.skinff.R.id.tvPerformanceTitle);
        TextView status = scrim.findViewById(com.solnolia.skinff.R.id.tvPerformanceStatus);
        View variantRow = scrim.findViewById(com.solnolia.skinff.R.id.performanceVariantRow);
        TextView ffButton = scrim.findViewById(com.solnolia.skinff.R.id.btnPerformanceFf);
        TextView maxButton = scrim.findViewById(com.solnolia.skinff.R.id.btnPerformanceMax);
        View sensitivityGroup = scrim.findViewById(com.solnolia.skinff.R.id.performanceSensitivityGroup);
        TextView sensitivityLabel = scrim.findViewById(com.solnolia.skinff.R.id.tvPerformanceSensitivity);
        TextView compatibilityNotice = scrim.findViewById(com.solnolia.skinff.R.id.tvPerformanceCompatibility);
        SeekBar seekBar = scrim.findViewById(com.solnolia.skinff.R.id.seekPerformanceSensitivity);
        TintSwitch switchView = scrim.findViewById(com.solnolia.skinff.R.id.switchPerformanceSensitivity);
        View actionRow = scrim.findViewById(com.solnolia.skinff.R.id.performanceActionRow);
        AppCompatImageView targetIcon = scrim.findViewById(com.solnolia.skinff.R.id.imgPerformanceTarget);
        TextView targetText = scrim.findViewById(com.solnolia.skinff.R.id.tvPerformanceTarget);
        TextView actionButton = scrim.findViewById(com.solnolia.skinff.R.id.btnPerformanceAction);
        View logPanel = scrim.findViewById(com.solnolia.skinff.R.id.performanceLogCard);
        TextView logText = scrim.findViewById(com.solnolia.skinff.R.id.tvPerformanceLog);
        TextView closeButton = scrim.findViewById(com.solnolia.skinff.R.id.btnPerformanceClose);

        ThemeColors colors = ThemeColors.from(this);
        panel.setBackground(ThemeColors.panelBackground(ThemeColors.PANEL_DARK, colors.primary));
        // ColorStateList picks the first state set that matches, so the order matters. The empty
        // set is last and acts as the fallback for any other state.
        int[][] switchStates = new int[][]{
                new int[]{android.R.attr.state_enabled, android.R.attr.state_checked},
                new int[]{android.R.attr.state_enabled, -android.R.attr.state_checked},
                new int[]{-android.R.attr.state_enabled, android.R.attr.state_checked},
                new int[0]
        };
        switchView.setTrackTintList(new ColorStateList(switchStates, new int[]{
                colors.primary,
                -12301476,
                (colors.primary & 0x00FFFFFF) | 0x6E000000,
                -13946820
        }));
        switchView.setThumbTintList(new ColorStateList(switchStates, new int[]{
                -1,
                -4669750,
                -1711276033,
                -9208948
        }));
        // The seek bar runs from 0 to 800 and keyboard steps move it 10 units.
        seekBar.setMax(800);
        seekBar.setKeyProgressIncrement(10);
        int soft = colors.highlight;
        seekBar.setProgressTintList(ColorStateList.valueOf(soft));
        seekBar.setProgressBackgroundTintList(ColorStateList.valueOf(soft & 0x00FFFFFF | 0x69000000));
        seekBar.setThumbTintList(ColorStateList.valueOf(soft));
        actionRow.setBackground(ThemeColors.roundedBackground(-14999248, colors.primary, 14.0F, 2));
        logPanel.setBackground(ThemeColors.roundedBackground(-15723230, -14274492, 12.0F, 1));
        closeButton.setBackground(ThemeColors.pillBackground(colors.primary, colors.highlight));

        title.setText(gameMode ? "TĂNG TỐC GAME" : "TĂNG TỐC HỆ THỐNG");
        variantRow.setVisibility(gameMode ? View.VISIBLE : View.GONE);
        sensitivityGroup.setVisibility(gameMode ? View.VISIBLE : View.GONE);

        // One-element arrays give the anonymous listener objects shared, mutable booleans. Each is
        // created once per dialog and passed by reference to every object below.
        final boolean[] maxFlags = new boolean[]{false};
        final boolean[] busyFlags = new boolean[]{false};
        final boolean[] suppressFlags = new boolean[]{false};
        final boolean[] checkFailedFlags = new boolean[]{false};
        final boolean[] enabledFlags = new boolean[]{false};
        final boolean[] supportedFlags = new boolean[]{true};
        SharedPreferences prefs = getSharedPreferences("performance_ui", Context.MODE_PRIVATE);
        // Starts from 60 Hz and raises it to the highest refresh rate among the display's
        // supported modes. Any failure keeps 60, and the result is converted with
        // PerformanceTuner.toFps.
        float maxRate = 60.0f;
        try {
            Display display = getWindowManager().getDefaultDisplay();
            for (Display.Mode mode : display.getSupportedModes()) {
                maxRate = Math.max(maxRate, mode.getRefreshRate());
            }
        } catch (Throwable ignored) {
        }
        int fps = PerformanceTuner.toFps(maxRate);

        BoostStateUpdater updateBoostUi = new BoostStateUpdater(this, gameMode, maxFlags, enabledFlags, supportedFlags, prefs, suppressFlags, switchView,
                seekBar, sensitivityLabel, ffButton, colors, maxButton, actionButton, checkFailedFlags,
                targetIcon, targetText, sensitivityGroup, compatibilityNotice, busyFlags);
        PerformanceRunner runner = new PerformanceRunner(this, gameMode, maxFlags, fps, busyFlags, enabledFlags, checkFailedFlags, supportedFlags, updateBoostUi, status, logText);

        ffButton.setOnClickListener(new VariantClickListener(busyFlags, maxFlags, enabledFlags, checkFailedFlags, logText, runner, 0));
        maxButton.setOnClickListener(new VariantClickListener(busyFlags, maxFlags, enabledFlags, checkFailedFlags, logText, runner, 1));

        seekBar.setOnSeekBarChangeListener(new TierSeekListener(this, suppressFlags, sensitivityLabel, maxFlags, prefs, fps, switchView, busyFlags, updateBoostUi, runner));

        switchView.setOnCheckedChangeListener(new CheckedChangeListener(this, suppressFlags, busyFlags, seekBar, maxFlags, fps
                , switchView, updateBoostUi, runner));
        actionButton.setOnClickListener(new ActionClickListener(this, busyFlags, enabledFlags, runner, gameMode, maxFlags, fps, actionButton, updateBoostUi, logText));

        AppDialog dialog = new DialogBuilder(this).create();
        dialog.setView(scrim);
        dialog.setCancelable(true);
        dialog.show();
        trackDialog(dialog);
        closeButton.setOnClickListener(new DialogDismissClickListener(dialog, 0));

        logText.setText("• Đang đồng bộ trạng thái tối ưu");
        // Called directly, not on the executor, to fill in the dialog's initial state right after
        // it is shown.
        runner.run();
    }



    // ===== IS TOY DIALOG =====
    private void showToyWarningDialog() {
        // Shows the toy warning, whose proceed button is wired with CardClickListener code 3. The
        // dialog is fitted once but not added to trackedDialogs, so onConfigurationChanged does
        // not refit it. Any exception while building it is swallowed.
        if (isFinishing()) return;
        try {
            View dialogView = getLayoutInflater().inflate(com.solnolia.skinff.R.layout.dialog_warn_toy, null);
            AppDialog dialog = new DialogBuilder(this).create();
            dialog.setView(dialogView);
            dialog.setCancelable(true);
            dialog.show();
            ShizukuModInstaller.fitDialog(dialog, this);
            dialogView.findViewById(com.solnolia.skinff.R.id.btnWarnBack).setOnClickListener(new DialogDismissClickListener(dialog, 2));
            dialogView.findViewById(com.solnolia.skinff.R.id.btnWarnProceed).setOnClickListener(new CardClickListener(this, 3, dialog));
        } catch (Throwable ignored) { }
    }

    // ===== CLEAR DATA DIALOG =====
    public final void showClearDataDialog(boolean isMax) {
        // Closes the drawer and asks for confirmation before clearing "FFTH" or "FFMax" data. Only
        // the confirm button's ClearConfirmListener, given isMax, can start the clear. Inflation
        // errors are swallowed, leaving no dialog.
        closeDrawer();
        try {
            String variant = isMax ? "FFMax" : "FFTH";
            View confirmDialogView = getLayoutInflater().inflate(com.solnolia.skinff.R.layout.dialog_confirm, null);
            View confirmPanelView = confirmDialogView.findViewById(com.solnolia.skinff.R.id.confirmPanel);
            TextView confirmTitleView = confirmDialogView.findViewById(com.solnolia.skinff.R.id.tvConfirmTitle);
            TextView confirmMessageView = confirmDialogView.findViewById(com.solnolia.skinff.R.id.tvConfirmMessage);
            TextView confirmNoButton = confirmDialogView.findViewById(com.solnolia.skinff.R.id.btnConfirmNo);
            TextView confirmYesButton = confirmDialogView.findViewById(com.solnolia.skinff.R.id.btnConfirmYes);

            ThemeColors colors = ThemeColors.from(this);
            confirmPanelView.setBackground(ThemeColors.panelBackground(ThemeColors.PANEL_DARK, colors.primary));
            confirmTitleView.setText("Clear data " + variant + "?");
            confirmMessageView.setText("Xóa toàn bộ dữ liệu ứng dụng " + variant + " như Clear data trong Thông tin thiết bị. Game sẽ như mới cài, cần đăng nhập lại.");
            confirmNoButton.setBackground(ThemeColors.outlineBackground(-14999248, colors.primary));
            confirmYesButton.setBackground(ThemeColors.pillBackground(-2024120, -4320708));
            confirmYesButton.setText("XÓA DATA");

            AppDialog confirmDialog = new DialogBuilder(this).create();
            confirmDialog.setView(confirmDialogView);
            confirmDialog.setCancelable(true);
            confirmDialog.show();
            trackDialog(confirmDialog);

            confirmNoButton.setOnClickListener(new DialogDismissClickListener(confirmDialog, 1));
            confirmYesButton.setOnClickListener(new ClearConfirmListener(this, confirmDialog, isMax));
        } catch (Throwable ignored) {
        }
    }

    // ===== FORCE UPDATE DIALOG =====
    public final void showForceUpdateDialog(RemoteConfig config) {
        // Shown at most once per activity instance and not cancellable. The app loader is closed
        // and its callbacks dropped so nothing else runs on top of it. The tutorial button stays
        // visible only when config.tutorialUrl passes isValidLink.
        if (this.forceUpdateShown) {
            return;
        }
        this.forceUpdateShown = true;
        if (this.appLoader != null) {
            this.appLoader.dismiss();
            this.appLoader.onDone = null;
            this.appLoader.onCancel = null;
        }
        try {
            View dialogView = getLayoutInflater().inflate(com.solnolia.skinff.R.layout.dialog_force_update, null);
            ((TextView) dialogView.findViewById(com.solnolia.skinff.R.id.tvDialogTitle)).setText("Cập nhật bắt buộc");
            ((TextView) dialogView.findViewById(com.solnolia.skinff.R.id.tvDialogMessage)).setText(
                    "Đã có phiên bản v" + config.latestVersion + ". Cập nhật để tiếp tục sử dụng.\n\nLưu ý: Không xóa bản cũ, chỉ cài cập nhật APK vừa tải để tránh phải vượt lại key."
            );

            AppDialog dialog = new DialogBuilder(this).create();
            dialog.setView(dialogView);
            dialog.setCancelable(false);
            dialog.show();
            trackDialog(dialog);

            dialogView.findViewById(com.solnolia.skinff.R.id.btnUpdateNow).setOnClickListener(new UpdateClickListener(this, config, 0));
            TextView tutorialButton = dialogView.findViewById(com.solnolia.skinff.R.id.btnTutorial);
            if (!RemoteConfig.isValidLink(config.tutorialUrl)) {
                tutorialButton.setVisibility(View.GONE);
            } else {
                tutorialButton.setOnClickListener(new UpdateClickListener(this, config, 1));
            }
        } catch (Throwable ignored) {
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        StorageInstaller.handleActivityResult(this, requestCode, resultCode, data);
        if (requestCode == 2001 && resultCode == RESULT_OK && data != null && pendingItem != null) {
            boolean isMax = data.getBooleanExtra("extra_is_max", false);
            ModItem item = pendingItem;
            if (!KeyManager.isKeyValid()) {
                showLoginDialogIfNeeded();
                return;
            }
            pendingIsMax = isMax;
            if (Build.VERSION.SDK_INT >= 30) {
                if (!ShizukuManager.requestPermission(this, 2, new MainActivityTask(this, 1))) {
                    return;
                }
            } else if (!StorageInstaller.hasInstallAccess(this)) {
                if (StorageInstaller.usesFolderPicker()) {
                    SnackbarHelper.show(this, "Chọn thư mục Android/data rồi bấm cài lại", 0);
                } else {
                    SnackbarHelper.show(this, "Cấp quyền bộ nhớ rồi bấm cài lại", 0);
                }
                // With the folder picker, the picker opens only when no tree URI is stored yet.
                // Either way the method returns, so install waits for a new tap.
                if (StorageInstaller.usesFolderPicker()) {
                    if (StorageInstaller.treeUri == null) {
                        StorageInstaller.openFolderPicker(this);
                    }
                    return;
                }
                if (!StorageInstaller.hasStorageAccess(this)) {
                    StorageInstaller.requestStorageAccess(this);
                }
                return;
            }
            ShareHandler.install(this, item, isMax);
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        sizeDrawer();
        updateGridSpan();
        // The loop walks a copy of trackedDialogs, so a change to the list while a dialog is
        // refitted cannot break the iteration.
        ArrayList dialogs = new ArrayList<>(trackedDialogs);
        for (int i = 0; i < dialogs.size(); i++) {
            AppDialog dialog = (AppDialog) dialogs.get(i);
            if (dialog != null && dialog.isShowing()) {
                ShizukuModInstaller.fitDialog(dialog, this);
            }
        }
        if (appLoader != null) {
            Dialog loaderDialog = appLoader.dialog;
            if (loaderDialog != null && loaderDialog.isShowing()) {
                ShizukuModInstaller.fitDialog(appLoader.dialog, appLoader.activity);
            }
        }
        if (glueLoader != null) {
            Dialog loaderDialog = glueLoader.dialog;
            if (loaderDialog != null && loaderDialog.isShowing()) {
                ShizukuModInstaller.fitDialog(glueLoader.dialog, glueLoader.activity);
            }
        }
        AnnouncementHolder holder = announcementHolder;
        if (holder != null) {
            Dialog shownDialog = holder.dialog;
            if (shownDialog != null && shownDialog.isShowing()) {
                ShizukuModInstaller.fitDialog(holder.dialog, holder.host);
            }
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        KeyManager.init(this);
        FileUtils.init(this);
        AppBootstrap.init(this);
        setContentView(com.solnolia.skinff.R.layout.activity_main);
        StorageInstaller.initialize(this);
        appLoader = new LoaderController(this, "app");
        glueLoader = new LoaderController(this, "glue");
        announcementHolder = new AnnouncementHolder(this, 12);
        titleView = findViewById(com.solnolia.skinff.R.id.tvTitle);
        keyMetaView = findViewById(com.solnolia.skinff.R.id.tvKeyMeta);
        bannerView = findViewById(com.solnolia.skinff.R.id.tvBanner);
        bannerContainer = findViewById(com.solnolia.skinff.R.id.banner);
        queueView = findViewById(com.solnolia.skinff.R.id.tvQueue);
        sectionTitleView = findViewById(com.solnolia.skinff.R.id.tvSectionTitle);
        emptyView = findViewById(com.solnolia.skinff.R.id.tvEmpty);
        glueShortcutButton = findViewById(com.solnolia.skinff.R.id.btnGlueCreateShortcut);
        searchWrap = findViewById(com.solnolia.skinff.R.id.searchWrap);
        searchInput = findViewById(com.solnolia.skinff.R.id.edtSearch);
        skeletonView = findViewById(com.solnolia.skinff.R.id.skeleton);
        cardList = findViewById(com.solnolia.skinff.R.id.rvCards);
        tabRow = findViewById(com.solnolia.skinff.R.id.tabRow);
        homeButton = findViewById(com.solnolia.skinff.R.id.btnHome);
        menuButton = findViewById(com.solnolia.skinff.R.id.btnMenu);
        themeButton = findViewById(com.solnolia.skinff.R.id.btnTheme);
        headerBar = findViewById(com.solnolia.skinff.R.id.headerBar);
        chromePad = findViewById(com.solnolia.skinff.R.id.chromePad);
        drawerLayout = findViewById(com.solnolia.skinff.R.id.drawer);
        drawerPanel = findViewById(com.solnolia.skinff.R.id.drawerPanel);
        drawerCard = findViewById(com.solnolia.skinff.R.id.drawerCard);
        closeDrawerButton = findViewById(com.solnolia.skinff.R.id.btnCloseDrawer);
        drawerBrandView = findViewById(com.solnolia.skinff.R.id.tvDrawerBrand);
        clearDataRow = findViewById(com.solnolia.skinff.R.id.rowClearData);
        childClearDataRow = findViewById(com.solnolia.skinff.R.id.childClearData);
        clearChevronView = findViewById(com.solnolia.skinff.R.id.icoChevronClear);
        if (drawerBrandView != null) {
            drawerBrandView.setText("MENU");
        }
        try {
            // If NativeConfig.getBrand throws, the title keeps the layout's text.
            titleView.setText(NativeConfig.getBrand());
        } catch (Throwable ignored) {
        }
        titleView.setOnClickListener(new MainActivityClickListener(this, 1));
        titleView.addOnLayoutChangeListener(new LayoutChangeListener(this, 1));
        keyMetaView.setText("Chưa đăng nhập");
        homeButton.setOnClickListener(new MainActivityClickListener(this, 9));
        menuButton.setOnClickListener(new MainActivityClickListener(this, 10));
        closeDrawerButton.setOnClickListener(new MainActivityClickListener(this, 11));
        clearDataRow.setOnClickListener(new MainActivityClickListener(this, 12));
        findViewById(com.solnolia.skinff.R.id.rowClearFfth).setOnClickListener(new MainActivityClickListener(this, 13));
        findViewById(com.solnolia.skinff.R.id.rowClearFfmax).setOnClickListener(new MainActivityClickListener(this, 14));
        findViewById(com.solnolia.skinff.R.id.rowSystemPerformance).setOnClickListener(new MainActivityClickListener(this, 15));
        findViewById(com.solnolia.skinff.R.id.rowGamePerformance).setOnClickListener(new MainActivityClickListener(this, 16));
        findViewById(com.solnolia.skinff.R.id.rowGlueModCreator).setOnClickListener(new MainActivityClickListener(this, 2));
        glueShortcutButton.setOnClickListener(new MainActivityClickListener(this, 3));
        findViewById(com.solnolia.skinff.R.id.rowDrawerYoutube).setOnClickListener(new MainActivityClickListener(this, 4));
        findViewById(com.solnolia.skinff.R.id.rowDrawerTelegram).setOnClickListener(new MainActivityClickListener(this, 5));
        findViewById(com.solnolia.skinff.R.id.rowDrawerZalo).setOnClickListener(new MainActivityClickListener(this, 6));
        findViewById(com.solnolia.skinff.R.id.rowDrawerFacebook).setOnClickListener(new MainActivityClickListener(this, 7));
        themeButton.setOnClickListener(new MainActivityClickListener(this, 8));
        applyTheme();
        sizeDrawer();
        if (chromePad != null) {
            chromePadLeft = chromePad.getPaddingLeft();
            chromePadTop = chromePad.getPaddingTop();
            chromePadRight = chromePad.getPaddingRight();
            chromePadBottom = chromePad.getPaddingBottom();
        }
        if (cardList != null) {
            gridPadLeft = cardList.getPaddingLeft();
            gridPadTop = cardList.getPaddingTop();
            gridPadRight = cardList.getPaddingRight();
            gridPadBottom = cardList.getPaddingBottom();
        }
        if (skeletonView != null) {
            skeletonPadLeft = skeletonView.getPaddingLeft();
            skeletonPadTop = skeletonView.getPaddingTop();
            skeletonPadRight = skeletonView.getPaddingRight();
            skeletonPadBottom = skeletonView.getPaddingBottom();
        }
        if (drawerPanel != null) {
            drawerPadLeft = drawerPanel.getPaddingLeft();
            drawerPadTop = drawerPanel.getPaddingTop();
            drawerPadRight = drawerPanel.getPaddingRight();
            drawerPadBottom = drawerPanel.getPaddingBottom();
        }
        // Insets are taken from the drawer root, or from the content view when the layout has no
        // drawer.
        View insetsRoot = drawerLayout;
        if (insetsRoot == null) {
            insetsRoot = findViewById(android.R.id.content);
        }
        MainScreenHolder insetsListener = new MainScreenHolder(this);
        ViewInsetsCompat.setInsetsListener(insetsRoot, insetsListener);
        ViewInsetsRequester.request(insetsRoot);
        if (drawerLayout != null) {
            drawerLayout.setScrimColor(-1727592945);
            drawerLayout.setDrawerElevation(getResources().getDisplayMetrics().density * 16.0F);
        }
        // The same back callback is handed to the drawer listener through DelegatingOwner.
        DrawerCallback backCallback = new DrawerCallback(this, 2);
        getOnBackPressedDispatcher().addCallback(this, backCallback);
        if (drawerLayout != null) {
            DelegatingOwner drawerListener = new DelegatingOwner(backCallback);
            drawerLayout.addDrawerListener(drawerListener);
        }
        startPulseAnimation();
        tabRow.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        String[][] tabs = TABS;
        // The bound 9 matches TABS' row count. Every tab shares MainActivityClickListener code 17,
        // which can tell tabs apart by their tag.
        for (int i = 0; i < 9; i++) {
            String[] tab = tabs[i];
            TextView tabView = (TextView) inflater.inflate(com.solnolia.skinff.R.layout.item_tab, tabRow, false);
            tabView.setText(tab[1]);
            tabView.setTag(tab[0]);
            tabView.setOnClickListener(new MainActivityClickListener(this, 17));
            tabRow.addView(tabView);
        }
        updateTabStyles();
        updateSectionTitle();
        itemAdapter = new ItemCardAdapter(new MainScreenHolder(this));
        updateGridSpan();
        cardList.setAdapter(itemAdapter);
        // With no item animator, diff updates apply with no change animation.
        cardList.setItemAnimator(null);
        cardList.addItemDecoration(cardSpacing);
        searchInput.addTextChangedListener(new TextWatcherAdapter(this, 1));
        // Restores the tab and search text saved by onSaveInstanceState. Setting a non-empty query
        // goes through the text watcher added just above.
        if (bundle != null) {
            currentTab = bundle.getString("tab", currentTab);
            updateTabStyles();
            updateSectionTitle();
            String query = bundle.getString("q", "");
            if (query != null && !query.isEmpty()) {
                searchInput.setText(query);
            }
        }
        ShizukuManager.attach(this, new PermissionRequestFactory(4));
        ShareHandler.callback = new MainScreenHolder(this);
        ShareHandler.activityRef = new WeakReference<>(this);
        handleGetKeyCallback(getIntent());
        // Decides between the login dialog and the account pass.
        checkKeyOnResume();
    }

    @Override
    public final void onDestroy() {
        AnimatorSet set = pulseAnimator;
        if (set != null) {
            try {
                set.cancel();
            } catch (Throwable ignored) {
            }
            pulseAnimator = null;
        }
        uiHandler.removeCallbacks(refreshTask);
        uiHandler.removeCallbacks(announceTask);
        uiHandler.removeCallbacks(keyCheckTask);
        uiHandler.removeCallbacks(getKeyReturnTask);
        if (appLoader != null) {
            appLoader.dismiss();
            appLoader.onDone = null;
            appLoader.onCancel = null;
        }
        if (glueLoader != null) {
            glueLoader.dismiss();
            glueLoader.onDone = null;
            glueLoader.onCancel = null;
        }
        AnnouncementHolder holder = announcementHolder;
        if (holder != null) {
            try {
                Dialog shownDialog = holder.dialog;
                if (shownDialog != null && shownDialog.isShowing()) {
                    holder.dialog.dismiss();
                }
            } catch (Throwable ignored) {
            }
            holder.dialog = null;
        }
        dismissLoginDialog();
        // ShizukuManager's fields are cleared only when they still point at this instance, so a
        // newer instance that has already registered in onResume keeps its own.
        if (ShizukuManager.activityRef.get() == this) {
            ShizukuManager.activityRef.clear();
            ShizukuManager.callback = null;
            ShizukuManager.pendingAction = null;
        }
        super.onDestroy();
        try {
            executor.shutdownNow();
        } catch (Throwable ignored) {
        }
        ShareHandler.callback = null;
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleGetKeyCallback(intent);
        if (!KeyManager.isKeyValid()) {
            checkKeyOnResume();
        }
    }

    @Override
    public final void onPause() {
        if (appLoader != null) {
            appLoader.pause();
        }
        if (glueLoader != null) {
            glueLoader.pause();
        }
        uiHandler.removeCallbacks(announceTask);
        uiHandler.removeCallbacks(keyCheckTask);
        super.onPause();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 9988) {
            if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (pendingClearData) {
                    pendingClearData = false;
                    clearGameData(pendingClearIsMax);
                }
            } else {
                pendingClearData = false;
                SnackbarHelper.show(this, "Cần quyền bộ nhớ để cài skin trên Android thấp", 0);
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (appLoader != null) {
            appLoader.resume();
        }
        if (glueLoader != null) {
            glueLoader.resume();
        }
        uiHandler.removeCallbacks(announceTask);
        uiHandler.removeCallbacks(keyCheckTask);
        KeyManager.refreshState(this);
        ShizukuManager.activityRef = new WeakReference<>(this);
        ShizukuManager.registerListeners();
        ShizukuManager.runPendingAction(this);
        Context applicationContext = getApplicationContext();
        // "restore_pending" is cleared whether or not the key is valid. Only with a valid key and
        // at least one boost enabled is RestoreTask queued on PerformanceTuner's executor.
        if (!KeyManager.isKeyValid()) {
            if (ShizukuModInstaller.performancePrefs(applicationContext).getBoolean("restore_pending", false)) {
                applicationContext.getSharedPreferences(PrefsHelper.PREFS, Context.MODE_PRIVATE).edit()
                        .putBoolean("restore_pending", false).commit();
            }
        } else {
            if (ShizukuModInstaller.performancePrefs(applicationContext).getBoolean("restore_pending", false)) {
                applicationContext.getSharedPreferences(PrefsHelper.PREFS, Context.MODE_PRIVATE).edit()
                        .putBoolean("restore_pending", false).commit();
            }
            if (ShizukuModInstaller.performancePrefs(applicationContext).getBoolean("system_enabled", false)
                    || ShizukuModInstaller.isGameBoostEnabled(applicationContext, false)
                    || ShizukuModInstaller.isGameBoostEnabled(applicationContext, true)) {
                PerformanceTuner.executor.execute(new RestoreTask(applicationContext, 3));
            }
        }
        if (!KeyManager.isKeyValid()) {
            SharedPreferences flowPrefs = getSharedPreferences("ml_getkey_flow", 0);
            long openedAt = flowPrefs.getLong("openedAt", 0L);
            if (openedAt > 0L) {
                boolean callbackPending = flowPrefs.getBoolean("callbackPending", false);
                long now = System.currentTimeMillis();
                long elapsed = now - openedAt;
                // 3,900,000 ms is 65 minutes. An older get-key flow is dropped by removing
                // openedAt, which also makes hasPendingGetKeyFlow false.
                if (elapsed > 3900000L) {
                    flowPrefs.edit().remove("openedAt").apply();
                } else {
                    long lastCheck = this.lastGetKeyCheckAt;
                    // A check runs once a callback is pending or 12 s have passed since opening,
                    // and only when enough time has passed since the last check: 1.5 s with a
                    // callback, 8 s without. Twenty seconds after opening with no callback and a
                    // check 5 s ago, 5 s is under 8 s, so nothing runs.
                    if (openedAt > 0L && now >= openedAt && elapsed <= 3900000L && (callbackPending || elapsed >= 12000L)
                            && now - lastCheck >= (callbackPending ? 1500L : 8000L)) {
                        this.lastGetKeyCheckAt = now;
                        if (callbackPending) {
                            flowPrefs.edit().putBoolean("callbackPending", false).apply();
                        }
                        verifyKey(true, false);
                        return;
                    }
                }
            }
        }
        // A login dialog whose window is still attached is left alone. One whose window has gone
        // is dismissed so a new one can be built.
        Dialog dialog = loginDialog;
        if (dialog != null && dialog.isShowing()) {
            try {
                Window window = loginDialog.getWindow();
                if (window != null && window.getDecorView().isAttachedToWindow()) {
                    return;
                }
            } catch (Throwable ignored) {
            }
        }
        if (loginDialog != null) {
            dismissLoginDialog();
        }
        if (!KeyManager.isKeyValid()) {
            checkKeyOnResume();
            return;
        }
        // When KeyManager says a recheck is due, the async check runs instead of the account pass.
        if (KeyManager.isCheckDue()) {
            checkKeyAsync();
            return;
        }
        refreshAccountState();
        long currentTimeMillis = System.currentTimeMillis();
        // The next announceTask waits until nextCheckAt, and at least two minutes after the last
        // online check. With that check 45 s ago and nextCheckAt 10 s ahead, the delay is max(10
        // s, 75 s) = 75 s.
        long delay = Math.max(0L, KeyManager.nextCheckAt - currentTimeMillis);
        if (KeyManager.checkedOnline && KeyManager.lastCheckAt > 0L) {
            delay = Math.max(delay, Math.max(0L, 120000L - (currentTimeMillis - KeyManager.lastCheckAt)));
        }
        if (delay > 0L) {
            uiHandler.postDelayed(announceTask, delay);
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putString("tab", currentTab);
        if (searchInput != null && searchInput.getText() != null) {
            bundle.putString("q", searchInput.getText().toString());
        }
    }

}
