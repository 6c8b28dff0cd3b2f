package com.solnolia.skinff;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.AppBootstrap;
import unnamed.ArchiveEntry;
import unnamed.BundleCallback;
import unnamed.BundleInfo;
import unnamed.CardClickListener;
import unnamed.CreateInstallTask;
import unnamed.DrawerCallback;
import unnamed.GlueCreatorHolder;
import unnamed.GlueExport;
import unnamed.GlueModToolbarClickListener;
import unnamed.GlueProfile;
import unnamed.KeyManager;
import unnamed.LibraryTask;
import unnamed.ListState;
import unnamed.LoaderController;
import unnamed.MessageFormatter;
import unnamed.ModWorkRunnable;
import unnamed.PackageInstaller;
import unnamed.PaddingSnapshot;
import unnamed.PermissionRequestFactory;
import unnamed.ProfileComparator;
import unnamed.RefreshTask;
import unnamed.ShizukuManager;
import unnamed.StatusRunnable;
import unnamed.StorageInstaller;
import unnamed.TextWatcherAdapter;
import unnamed.ThemeColors;
import unnamed.ToastHelper;
import unnamed.ViewInsetsCompat;
import unnamed.ViewInsetsRequester;

/**
 * Editor screen for glue layers over a selected profile. Each executor below is single-threaded,
 * so tasks sent to the same one run one at a time in submission order. A slow install on
 * ioExecutor never holds up a preview or a load.
 */
public final class GlueModCreatorActivity extends AppCompatActivity {
    public static final int INITIAL_STATE;

    public final ExecutorService ioExecutor = Executors.newSingleThreadExecutor();
    public final ExecutorService previewExecutor = Executors.newSingleThreadExecutor();
    public final ExecutorService loadExecutor = Executors.newSingleThreadExecutor();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final RefreshTask captureRunnable = new RefreshTask(this, 7);
    public final RefreshTask refreshTask = captureRunnable;
    public final Handler handler = mainHandler;
    public final ExecutorService executor = ioExecutor;

    public GlueLayerEditorView editorView;
    public GridLayout profileGrid;
    public RecyclerView managerList;
    public TextView ffButton;
    public TextView maxButton;
    public TextView addImageButton;
    public TextView duplicateButton;
    public TextView deleteButton;
    public TextView undoButton;
    public TextView redoButton;
    public TextView createInstallButton;
    public TextView tutorialButton;
    public TextView managerEmptyText;
    public EditText searchField;
    public ProgressBar progressBar;
    public ListState managerAdapter;

    public LoaderController glueHelper;
    public List<GlueProfile> profiles = Collections.emptyList();
    public GlueProfile selectedProfile;
    public ArchiveEntry pendingLibrary;
    public String pendingAction = "";
    public boolean isMax;
    public boolean busy;
    public boolean loading;
    /**
     * These fields are volatile so that a write on one thread is seen by any other thread that
     * reads them. The remaining flags are plain fields.
     */
    public volatile boolean destroyed;
    public boolean paused;
    public volatile boolean previewPending;
    public volatile String lastPreviewKey = "";
    /**
     * Bumped before each export and again on destroy. Work that keeps the value it started with
     * can compare it later to tell whether it is out of date.
     */
    public volatile int editRevision;
    public String initError = "";
    public int teardownCount;
    public int loadGeneration;

    static {
        INITIAL_STATE = 0;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        KeyManager.init(this);
        // On failure this returns before setContentView, so every view field and glueHelper stays
        // null. onDestroy still runs after finish(), which is why its null checks are needed.
        if (!KeyManager.isValid()) { finish(); return; }
        AppBootstrap.apply(this);
        setContentView(R.layout.activity_glue_creator);
        // The saved tree URI is restored before anything below checks storage access.
        StorageInstaller.restoreTreeUri(this);
        glueHelper = new LoaderController(this, "glue");
        getOnBackPressedDispatcher().addCallback(this, new DrawerCallback(this));

        ffButton = findViewById(R.id.btnGlueFf);
        maxButton = findViewById(R.id.btnGlueMax);
        addImageButton = findViewById(R.id.btnGlueAddImage);
        duplicateButton = findViewById(R.id.btnGlueDuplicate);
        deleteButton = findViewById(R.id.btnGlueDelete);
        undoButton = findViewById(R.id.btnGlueUndo);
        redoButton = findViewById(R.id.btnGlueRedo);
        createInstallButton = findViewById(R.id.btnGlueCreateInstall);
        tutorialButton = findViewById(R.id.btnGlueTutorial);
        editorView = findViewById(R.id.glueEditor);
        searchField = findViewById(R.id.etGlueProfileSearch);
        profileGrid = findViewById(R.id.glueProfileList);
        managerList = findViewById(R.id.glueManagerList);
        managerEmptyText = findViewById(R.id.glueManagerEmpty);
        progressBar = findViewById(R.id.glueProgress);

        managerAdapter = new ListState(this, new BundleCallback(this));
        managerList.setLayoutManager(new LinearLayoutManager(this));
        // The list's height is set explicitly in updateManagerVisibility, so adapter changes do
        // not need to resize the RecyclerView.
        managerList.setHasFixedSize(true);
        managerList.setItemViewCacheSize(2);
        managerList.setAdapter(managerAdapter);

        findViewById(R.id.btnGlueBack).setOnClickListener(new GlueModToolbarClickListener(this, 0));
        findViewById(R.id.btnGlueHome).setOnClickListener(new GlueModToolbarClickListener(this, 2));
        ffButton.setOnClickListener(new GlueModToolbarClickListener(this, 3));
        maxButton.setOnClickListener(new GlueModToolbarClickListener(this, 4));
        addImageButton.setOnClickListener(new GlueModToolbarClickListener(this, 5));
        duplicateButton.setOnClickListener(new GlueModToolbarClickListener(this, 6));
        deleteButton.setOnClickListener(new GlueModToolbarClickListener(this, 7));
        undoButton.setOnClickListener(new GlueModToolbarClickListener(this, 8));
        redoButton.setOnClickListener(new GlueModToolbarClickListener(this, 9));
        editorView.setListener(new GlueCreatorHolder(this));
        searchField.addTextChangedListener(new TextWatcherAdapter(this, 0));
        createInstallButton.setOnClickListener(new GlueModToolbarClickListener(this, 10));
        tutorialButton.setOnClickListener(new GlueModToolbarClickListener(this, 1));

        View root = findViewById(R.id.glueRoot);
        // The padding is captured before the insets listener is attached, while it still holds the
        // layout values.
        PaddingSnapshot padding = new PaddingSnapshot(
            root.getPaddingLeft(), root.getPaddingTop(), root.getPaddingRight(), root.getPaddingBottom());
        ViewInsetsCompat.setInsetsListener(root, padding);
        ViewInsetsRequester.requestInsets(root);

        ThemeColors theme = ThemeColors.of(this);
        findViewById(R.id.glueStepTarget).setBackground(ThemeColors.panel(0xFF141222, theme.primary));
        findViewById(R.id.glueStepImage).setBackground(ThemeColors.panel(0xFF141222, theme.primary));
        findViewById(R.id.glueActionPanel).setBackground(ThemeColors.panel(0xFF141222, theme.primary));
        findViewById(R.id.glueManagerPanel).setBackground(ThemeColors.panel(0xFF141222, theme.primary));
        findViewById(R.id.btnGlueBack).setBackground(ThemeColors.outline(0xFF141222, theme.primary));
        findViewById(R.id.btnGlueHome).setBackground(ThemeColors.outline(0xFF141222, theme.primary));
        addImageButton.setBackground(ThemeColors.gradient(theme.primary, theme.secondary));
        duplicateButton.setBackground(ThemeColors.solid(0xFF141222, theme.primary));
        deleteButton.setBackground(ThemeColors.solid(0xFF141222, 0xFFEF5B78));
        undoButton.setBackground(ThemeColors.solid(0xFF141222, theme.primary));
        redoButton.setBackground(ThemeColors.solid(0xFF141222, theme.primary));
        createInstallButton.setBackground(ThemeColors.gradient(theme.primary, theme.secondary));
        progressBar.getIndeterminateDrawable().setTint(theme.secondary);

        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().setNavigationBarColor(0xFF07060F);

        // A failed engine start is not fatal. The message is kept in initError, and refreshButtons
        // keeps the create button disabled while initError is non-empty.
        try {
            PackageInstaller.prepare(getApplicationContext());
        } catch (Exception e) {
            initError = errorMessage(e);
            ToastHelper.show(this, "Không khởi động được engine tạo keo: " + initError, 2);
        }
        ShizukuManager.attach(this, new PermissionRequestFactory(3));
        // Restores the last FF/MAX choice. setMaxMode writes it back, so the stored value follows
        // the last mode applied.
        isMax = getSharedPreferences("glue_creator", MODE_PRIVATE).getBoolean("isMax", false);

        // At this point profiles is still empty. The selection therefore resets to null, the grid
        // shows its empty message, and requestPreview returns early.
        setMaxMode(isMax);
        // While loading is true, refreshButtons disables every editing tool and requestPreview
        // does nothing.
        loading = true;
        refreshButtons();
        // postOnAnimation defers this until the next frame, after the first layout pass.
        findViewById(R.id.glueRoot).postOnAnimation(new StatusRunnable(this, 4, findViewById(R.id.glueRoot)));
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The key is rechecked on every resume, not only at creation.
        KeyManager.refresh(this);
        if (!KeyManager.isValid()) { finish(); return; }
        // Each resume registers this instance. onDestroy clears the reference only if it still
        // points here, so a newer instance's registration survives.
        ShizukuManager.activityRef = new WeakReference<>(this);
        ShizukuManager.checkAvailability();
        ShizukuManager.runPendingAction(this);
        if (glueHelper != null) {
            glueHelper.resume();
        }
    }

    @Override
    public final void onPause() {
        if (glueHelper != null) {
            glueHelper.pause();
        }
        super.onPause();
    }

    @Override
    public final void onDestroy() {
        // Set before anything else, so canUpdateUi turns false for any work that finishes during
        // teardown.
        destroyed = true;
        // Invalidate results of pending background work
        editRevision++;
        mainHandler.removeCallbacks(captureRunnable);
        teardownCount++;
        // Any load that kept the earlier generation can now tell it is stale.
        loadGeneration++;
        if (ShizukuManager.activityRef.get() == this) {
            ShizukuManager.activityRef.clear();
            ShizukuManager.callback = null;
            ShizukuManager.pendingAction = null;
        }
        if (glueHelper != null) {
            glueHelper.release();
            glueHelper.listener = null;
            glueHelper.callback = null;
        }
        if (managerList != null) {
            managerList.setAdapter(null);
        }
        // Layers are cleared only when no operation is running; during one they are left in place.
        if (!busy && editorView != null) {
            editorView.clearAll();
        }
        // shutdownNow drops queued tasks and interrupts running ones, but a running task may still
        // complete. The flags and counters above are updated first so that its result is ignored.
        ioExecutor.shutdownNow();
        previewExecutor.shutdownNow();
        loadExecutor.shutdownNow();
        super.onDestroy();
    }

    /**
     * Only these three values are acted on; any other value, including "", does nothing. Each
     * target clears pendingAction itself, so one grant triggers at most one retry.
     */
    public final void retryPendingAction() {
        if ("install".equals(pendingAction)) {
            captureAndInstall();
        } else if ("library_install".equals(pendingAction)) {
            installPendingLibrary();
        } else if ("library_delete".equals(pendingAction)) {
            deleteLibrary();
        }
    }

    /**
     * Keeps the current selection if it has a variant for the current mode. Otherwise it picks the
     * first such profile in list order, which is not the sorted grid order. If no profile
     * qualifies, the selection is null.
     */
    public final void updateSelectedProfile() {
        if (selectedProfile != null && (isMax ? selectedProfile.hasFfMaxVariant : selectedProfile.hasFfVariant)) {
            return;
        }
        selectedProfile = null;
        for (GlueProfile profile : profiles) {
            if (isMax ? profile.hasFfMaxVariant : profile.hasFfVariant) {
                selectedProfile = profile;
                return;
            }
        }
    }

    /**
     * pendingLibrary and pendingAction are cleared before going busy, so a repeated tap or a later
     * retry finds nothing to do.
     */
    public final void deleteLibrary() {
        ArchiveEntry entry = pendingLibrary;
        if (busy || entry == null) {
            return;
        }
        pendingAction = "";
        pendingLibrary = null;
        setBusy("Đang xóa mod...", true);
        ioExecutor.execute(new LibraryTask(this, entry, 3));
    }

    /**
     * Same clearing order as deleteLibrary, for the same reason.
     */
    public final void installPendingLibrary() {
        ArchiveEntry entry = pendingLibrary;
        if (busy || entry == null) {
            return;
        }
        pendingAction = "";
        pendingLibrary = null;
        setBusy("Đang cài mod đã lưu...", true);
        ioExecutor.execute(new LibraryTask(this, entry, 0));
    }

    /**
     * Blocked while busy so a running operation is not abandoned.
     */
    public final void goToMain() {
        if (!busy && !isFinishing()) {
            Intent intent = new Intent(this, MainActivity.class);
            // CLEAR_TOP together with SINGLE_TOP reuses an existing MainActivity and finishes
            // whatever sits above it, instead of stacking a new copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        }
    }

    public final void requestPreview() {
        GlueProfile profile = selectedProfile;
        if (destroyed || busy || loading || profile == null || editorView == null || editorView.layers.isEmpty()) {
            return;
        }
        // previewPending allows only one load task to be queued at a time.
        if (!destroyed && !busy && !previewPending) {
            previewPending = true;
            loadExecutor.execute(new RefreshTask(this, 3));
        }
        boolean max = isMax;
        BundleInfo remoteBundle = max ? profile.ffMaxRemoteBundle : profile.ffRemoteBundle;
        if (remoteBundle == null) {
            return;
        }
        // The key combines profile id, mode and bundle code. For example, id 42 in MAX mode with
        // bundle code 7 gives "42|ffmax|7". The same combination is rendered once until the key
        // changes.
        String key = profile.id + "|" + (max ? "ffmax" : "ff") + "|" + remoteBundle.code;
        if (key.equals(lastPreviewKey)) {
            return;
        }
        // The key is recorded before the task runs, so a quick repeat call does not queue a
        // duplicate.
        lastPreviewKey = key;
        previewExecutor.execute(new CreateInstallTask(this, profile, max, key, 1));
    }

    /**
     * Returns true only when access is already available. Otherwise it starts a request and
     * returns false; the grant is handled by a callback or a result handler that leads back to the
     * pending action.
     */
    public final boolean checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return ShizukuManager.requestPermission(this, 4, new RefreshTask(this, 1));
        } else if (!StorageInstaller.canAccessData(this)) {
            if (StorageInstaller.isAndroid10()) {
                StorageInstaller.openTreePicker(this);
            } else {
                StorageInstaller.requestStoragePermissions(this);
            }
            return false;
        }
        return true;
    }

    /**
     * destroyed is set at the start of onDestroy, before isDestroyed() turns true. isFinishing
     * covers the time between finish() and destruction.
     */
    public final boolean canUpdateUi() {
        return !destroyed && !isFinishing() && !isDestroyed();
    }

    /**
     * Rebuilds the grid from scratch on every call. A null or blank keyword matches every profile
     * of the current mode. Otherwise the trimmed, lowercased keyword is matched as a substring of
     * the name plus the keywords.
     */
    public final void filterProfiles(String keyword) {
        if (profileGrid == null) return;

        profileGrid.removeAllViews();
        ThemeColors theme = ThemeColors.of(this);
        List<GlueProfile> filtered = new ArrayList<>();
        for (GlueProfile profile : profiles) {
            if (isMax ? profile.hasFfMaxVariant : profile.hasFfVariant) {
                String query = keyword == null ? "" : keyword.trim().toLowerCase(Locale.ROOT);
                boolean match = query.isEmpty() || (profile.name + " " + profile.keywords).toLowerCase(Locale.ROOT).contains(query);
                if (match) {
                    filtered.add(profile);
                }
            }
        }
        // A Vietnamese collator sorts accented names in dictionary order rather than by code
        // point.
        Collator collator = Collator.getInstance(new Locale("vi", "VN"));
        filtered.sort(new ProfileComparator(collator));
        int index = 0;
        for (GlueProfile profile : filtered) {
            TextView button = new TextView(this);
            button.setGravity(Gravity.CENTER);
            button.setPadding(dp(8), 0, dp(8), 0);
            button.setMaxLines(2);
            button.setText((profile == selectedProfile ? "✓ " : "").concat(profile.name));
            button.setTextColor(Color.WHITE);
            button.setTextSize(10);
            button.setTypeface(button.getTypeface(), Typeface.BOLD);
            button.setBackground(profile == selectedProfile
                ? ThemeColors.gradient(theme.primary, theme.secondary)
                : ThemeColors.solid(0xFF141222, theme.primary));
            button.setOnClickListener(new CardClickListener(this, 2, profile));
            boolean single = filtered.size() == 1;
            // Two columns: item i goes to row i/2, column i%2. For example, index 5 lands in row
            // 2, column 1, with a 3dp margin on its left. A single result spans both columns.
            GridLayout.LayoutParams params = new GridLayout.LayoutParams(
                GridLayout.spec(index / 2),
                GridLayout.spec(single ? 0 : index % 2, single ? 2 : 1, 1f)
            );
            // Width 0 combined with column weight 1 splits the row width evenly between the
            // columns.
            params.width = 0;
            params.height = dp(50);
            params.setMargins(!single && index % 2 != 0 ? dp(3) : 0, dp(3), !single && index % 2 == 0 ? dp(3) : 0, dp(3));
            profileGrid.addView(button, params);
            index++;
        }
        if (index == 0) {
            TextView empty = new TextView(this);
            empty.setText("Không tìm thấy mẫu phù hợp");
            empty.setTextColor(0xFF9C95AB);
            empty.setTextSize(11);
            empty.setGravity(Gravity.CENTER);
            // The empty message spans both columns, like a single result does.
            GridLayout.LayoutParams params = new GridLayout.LayoutParams(GridLayout.spec(0), GridLayout.spec(0, 2, 1f));
            params.width = 0;
            params.height = dp(42);
            profileGrid.addView(empty, params);
        }
    }

    /**
     * The text is only shown while busy; otherwise the create button returns to its default label.
     * The progress bar stays visible while either busy or loading is true.
     */
    public final void setBusy(String text, boolean value) {
        busy = value;
        progressBar.setVisibility(busy || loading ? View.VISIBLE : View.GONE);
        findViewById(R.id.btnGlueBack).setEnabled(!busy);
        findViewById(R.id.btnGlueHome).setEnabled(!busy);
        createInstallButton.setEnabled(!busy);
        ffButton.setEnabled(!busy);
        maxButton.setEnabled(!busy);
        searchField.setEnabled(!busy);
        editorView.setEnabled(!busy);
        createInstallButton.setText(busy ? formatBusyLabel(text) : "TẠO VÀ CÀI");
        // Runs last, so the create button's final enabled state comes from refreshButtons, not
        // from the setEnabled call above.
        refreshButtons();
    }

    /**
     * Ignored while busy, so the target mode cannot change during an operation.
     */
    public final void setMaxMode(boolean max) {
        if (busy) {
            return;
        }
        isMax = max;
        getSharedPreferences("glue_creator", MODE_PRIVATE).edit().putBoolean("isMax", max).apply();
        // The selection is updated before the grid is rebuilt and before the preview request. That
        // way the checkmark and the preview both use the new selection.
        updateSelectedProfile();
        filterProfiles(searchField.getText().toString());
        requestPreview();
        ThemeColors theme = ThemeColors.of(this);
        ffButton.setBackground(max
            ? ThemeColors.solid(0xFF141222, theme.primary)
            : ThemeColors.gradient(theme.primary, theme.secondary));
        maxButton.setBackground(max
            ? ThemeColors.gradient(theme.primary, theme.secondary)
            : ThemeColors.solid(0xFF141222, theme.primary));
        refreshButtons();
    }

    public final void captureAndInstall() {
        if (busy || editorView == null || editorView.layers.isEmpty()) {
            return;
        }
        // Pending capture work is invalidated and cancelled before the export is built, so it
        // cannot run on top of this one.
        editRevision++;
        mainHandler.removeCallbacks(captureRunnable);
        // The mode and profile are read here on the main thread. A later mode switch therefore
        // cannot change this install.
        boolean targetMax = isMax;
        GlueProfile profile = selectedProfile;
        pendingAction = "";
        GlueExport exportRequest;
        try {
            exportRequest = editorView.buildExport();
        } catch (Exception exception) {
            ToastHelper.show(this, "Không chụp được bản thiết kế: " + errorMessage(exception), 2);
            return;
        }
        setBusy("Đang dựng ảnh...", true);
        ioExecutor.execute(new CreateInstallTask(this, profile, targetMax, exportRequest, 0));
    }

    public final void refreshButtons() {
        boolean hasLayers = editorView != null && !editorView.layers.isEmpty();
        boolean hasSelection = editorView != null && editorView.findLayerById(editorView.selectedId) != null;
        boolean available = !busy && !loading;
        // Adding and duplicating are allowed only while there are fewer than 12 layers.
        setButtonEnabled(addImageButton, available && editorView != null && editorView.layers.size() < 12);
        setButtonEnabled(duplicateButton, available && hasSelection && editorView.layers.size() < 12);
        setButtonEnabled(deleteButton, available && hasSelection);
        setButtonEnabled(undoButton, available && editorView != null && !editorView.undoStack.isEmpty());
        setButtonEnabled(redoButton, available && editorView != null && !editorView.redoStack.isEmpty());
        // Creating needs layers, a selected profile and a successful engine start. The disabled
        // alpha here is 0.45, compared with 0.38 for the tool buttons.
        boolean canCreate = available && hasLayers && selectedProfile != null && initError.isEmpty();
        createInstallButton.setEnabled(canCreate);
        createInstallButton.setAlpha(canCreate ? 1f : 0.45f);
    }

    /**
     * Shows at most three rows of 112dp each. For example, 5 items give 3 rows, or 336dp; 2 items
     * give 224dp. The layout params are reset only when the height actually changes.
     */
    public final void updateManagerVisibility(int itemCount) {
        boolean empty = itemCount <= 0;
        if (empty) {
            managerEmptyText.setText("Chưa có mod keo");
        }
        managerEmptyText.setVisibility(empty ? View.VISIBLE : View.GONE);
        managerList.setVisibility(empty ? View.GONE : View.VISIBLE);
        if (!empty) {
            int rowCount = Math.min(itemCount, 3);
            ViewGroup.LayoutParams layoutParams = managerList.getLayoutParams();
            int targetHeight = dp(rowCount * 112);
            if (layoutParams.height != targetHeight) {
                layoutParams.height = targetHeight;
                managerList.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Rounds to the nearest pixel. For example, 3dp at density 2.75 is 8.25, which becomes 8px.
     */
    public final int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /** Editor callback after a layer or selection change. */
    public final void onLayersChanged() {
        if (!destroyed && createInstallButton != null) {
            refreshButtons();
        }
    }

    /** Queues a reload of the saved-mod list; the result is applied only to this generation. */
    public final void loadManagerList() {
        if (!destroyed) {
            loadExecutor.execute(new ModWorkRunnable(this, null, 0));
        }
    }

    public final boolean canProceed() {
        return checkStoragePermission();
    }

    public final void runPendingInstall() {
        installPendingLibrary();
    }

    public final void runPendingDelete() {
        deleteLibrary();
    }

    public final void showLoading(String text, boolean value) {
        setBusy(text, value);
    }

    /**
     * Masking with Long.MAX_VALUE clears the sign bit, and zero is mapped to 1, so the result is
     * always positive.
     */
    public static long nextNonZeroId() {
        long id = System.nanoTime() & Long.MAX_VALUE;
        return id == 0L ? 1L : id;
    }

    public static void setButtonEnabled(TextView button, boolean enabled) {
        if (button == null) {
            return;
        }
        button.setEnabled(enabled);
        button.setAlpha(enabled ? 1f : 0.38f);
    }

    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * A null exception or a blank message gives the generic text. Line breaks are flattened, any
     * "permission denied" in any case maps to a fixed message, and the result is capped at 180
     * characters.
     */
    public static String errorMessage(Exception exception) {
        String message = exception == null ? "" : exception.getMessage();
        if (message == null || message.trim().isEmpty()) {
            return "Lỗi không xác định";
        }
        String clean = message.replace('\n', ' ').replace('\r', ' ').trim();
        if (clean.toLowerCase(Locale.ROOT).contains("permission denied")) {
            return "Thiếu quyền truy cập dữ liệu game";
        }
        return clean.length() > 180 ? clean.substring(0, 180) : clean;
    }

    /**
     * The text is uppercased and its prefix and ellipsis are stripped, then both are re-added.
     * Input with or without them comes out the same: "Đang thêm ảnh..." becomes "ĐANG THÊM
     * ẢNH...". A null argument throws.
     */
    public static String formatBusyLabel(String busyText) {
        if (busyText.trim().isEmpty()) {
            return "ĐANG XỬ LÝ...";
        }
        String clean = busyText.toUpperCase(Locale.ROOT)
            .replace("ĐANG ", "")
            .replace("...", "")
            .trim();
        return MessageFormatter.join("ĐANG ", clean, "...");
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The tree-picker result is passed on whatever the result code. The retry happens only if
        // access now actually works.
        if (requestCode == 9999) {
            StorageInstaller.onPickTreeResult(this, requestCode, resultCode, data);
            if (StorageInstaller.canAccessData(this)) {
                retryPendingAction();
            }
        } else if (requestCode == GlueModToolbarClickListener.REQUEST_PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            Uri uri = data.getData();
            setBusy("Đang thêm ảnh...", true);
            ioExecutor.execute(new StatusRunnable(this, 2, uri));
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked.
        if (requestCode == 9988
            && grantResults.length > 0
            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            retryPendingAction();
        }
    }

}
