/*
 * An interactive editor for image layers placed on a square template measured in 511 units, plus
 * an offline renderer that turns the layers into a finished 511×511 bitmap. Touch events are
 * converted to template units and hit-tested first against the selected layer's handles, then
 * against layer bodies from the topmost down. The winning gesture then moves, resizes, rotates or
 * pinches the active layer. A snapshot taken at touch-down goes onto the undo stack only once the
 * gesture actually changes something. Other edits call pushUndo before mutating and
 * scheduleRefresh afterwards, which redraws and restarts the host activity's delayed refresh.
 * onDraw and renderBitmap draw while holding the same lock, and StorageInstaller supplies every
 * panel path, bounds rectangle and matrix.
 */
package com.solnolia.skinff;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ActivityHolderContract;
import unnamed.EditorSnapshot;
import unnamed.GlueCreatorHolder;
import unnamed.GlueExport;
import unnamed.GlueLayer;
import unnamed.RefreshTask;
import unnamed.StorageInstaller;

/**
 * The layer list is edited in place, while the undo and redo stacks hold EditorSnapshot copies of
 * it. All geometry (centre, width, height, rotation in degrees) is in template units, never in
 * view pixels.
 */
public final class GlueLayerEditorView extends View {
    /**
     * Side length of the template square. Each drawing and touch conversion divides the view width
     * by this value, so one template unit equals getWidth()/511 pixels.
     */
    private static final int SIZE = 511;
    /**
     * Gesture modes. L_NONE means no gesture is in progress. The corner modes each combine two
     * edge adjustments in the resize branch of ACTION_MOVE.
     */
    private static final int L_NONE = 1;
    private static final int L_MOVE = 2;
    private static final int L_SCALE = 3;
    private static final int L_ROTATE = 4;
    private static final int L_LEFT = 5;
    private static final int L_RIGHT = 6;
    private static final int L_TOP = 7;
    private static final int L_BOTTOM = 8;
    private static final int L_TL = 9;
    private static final int L_TR = 10;
    private static final int L_BL = 11;
    private static final int L_BR = 12;
    /**
     * Draw order follows list order, so the last element is the topmost layer. Touch hit-testing
     * walks the list from the end for that reason.
     */
    public final ArrayList<GlueLayer> layers = new ArrayList<>();
    /**
     * -1 means nothing is selected. Real layer ids are always positive, because nextLayerId never
     * returns zero or a negative value.
     */
    public long selectedId = -1L;
    /**
     * Held while drawing layers to the screen in onDraw and into the export bitmap in
     * renderBitmap.
     */
    public final Object lock = new Object();
    /**
     * The newest entry is at the tail. pushUndo and the gesture code trim from the head, so each
     * stack keeps at most 30 snapshots.
     */
    public final ArrayDeque<EditorSnapshot> undoStack = new ArrayDeque<>();
    public final ArrayDeque<EditorSnapshot> redoStack = new ArrayDeque<>();
    /**
     * Shared by every bitmap draw. The slot-2 editor preview changes its alpha temporarily and
     * restores it afterwards.
     */
    public final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Scratch source rectangle reused by drawLayer and drawCenterCrop, so no Rect is allocated for
     * each bitmap draw.
     */
    public final Rect sourceRect = new Rect();
    /**
     * Scratch matrix reset on each call to mapToLayerLocal.
     */
    public final Matrix matrix = new Matrix();

    public ActivityHolderContract listener;
    public final float density;
    /**
     * Set at ACTION_DOWN or ACTION_POINTER_DOWN and read by ACTION_MOVE to choose between move,
     * rotate, pinch and edge or corner resize.
     */
    public int editMode = L_NONE;
    public GlueLayer activeLayer;
    /**
     * Pointer position from the previous move event, in template units. A move gesture adds only
     * the change since that event.
     */
    public float lastX;
    public float lastY;
    /**
     * Pointer position at touch-down. The 0.7-unit history threshold and the rotate angle are
     * measured from it.
     */
    public float downX;
    public float downY;
    /**
     * Layer geometry captured when the gesture started. Rotate, resize and pinch compute the new
     * geometry from these fixed values rather than step by step, so rounding errors do not
     * accumulate.
     */
    public float startLayerX;
    public float startLayerY;
    public float startLayerWidth;
    public float startLayerHeight;
    public float startLayerRotation;
    /**
     * Finger span, finger-line angle in radians and finger midpoint captured when the second
     * finger lands.
     */
    public float pinchStartSpan;
    public float pinchStartAngle;
    public float pinchCenterX;
    public float pinchCenterY;
    /**
     * State before the gesture. historyPushed makes sure it goes onto the undo stack at most once
     * per gesture.
     */
    public EditorSnapshot gestureSnapshot;
    public boolean historyPushed;

    public GlueLayerEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Display density, used to convert the fallback width and the handle size from
        // density-independent pixels.
        density = getResources().getDisplayMetrics().density;
        setFocusable(true);
        setClickable(true);
        setContentDescription("Khung chỉnh sửa bom keo");
        fillPaint.setStyle(Paint.Style.FILL);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(1.4f);
        labelPaint.setTextSize(11f);
        labelPaint.setTypeface(Typeface.DEFAULT_BOLD);
    }

    public void setListener(ActivityHolderContract value) { listener = value; }

    /**
     * Returns true so a click always counts as handled.
     */
    @Override public final boolean performClick() { super.performClick(); return true; }

    /**
     * The height keeps the template's 511:439 ratio to the width. For example, a width of 1022 px
     * asks for 878 px. Because drawing scales by the width alone, that height shows template rows
     * 0 to 439. A width spec of zero falls back to 320 dp.
     */
    @Override public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredWidth = MeasureSpec.getSize(widthMeasureSpec);
        if (desiredWidth <= 0) desiredWidth = Math.round(320 * density);
        int desiredHeight = Math.round(desiredWidth * 439f / 511f);
        setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec), resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // For example, a 1022 px wide view gives a scale of 2.0, so everything after canvas.scale
        // is drawn in template units.
        float scale = getWidth() / (float) SIZE;
        synchronized (lock) {
            canvas.save();
            canvas.scale(scale, scale);
            canvas.drawColor(0xff07060f);
            // editor is true here, so only the front and inner panels are drawn, without panel
            // matrices, and each gets an outline and a label.
            drawSlots(canvas, true, layers);
            drawSelectionHandles(canvas);
            canvas.restore();
        }
    }

    @Override public final boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        // The touch point is converted to template units with the same width-based scale onDraw
        // uses, so hit tests match what is on screen.
        float scale = getWidth() / (float) SIZE;
        float x = event.getX() / scale;
        float y = event.getY() / scale;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                requestFocus();
                // Stops an enclosing scroll container from taking the gesture. ACTION_UP and
                // ACTION_CANCEL release this again.
                getParent().requestDisallowInterceptTouchEvent(true);
                GlueLayer selected = findLayerById(selectedId);
                int mode = L_NONE;
                if (selected != null) {
                    float[] local = mapToLayerLocal(selected, x, y);
                    // Handle hit radius, 2.2 times the drawn handle radius, so handles are easier
                    // to grab than they look.
                    float hit = handleRadius() * 2.2f;
                    float halfW = selected.width / 2f;
                    float halfH = selected.height / 2f;
                    // The tests run in a fixed order: rotate knob, then corners, then edge
                    // midpoints. On a small layer where these circles overlap, the earlier test
                    // wins.
                    if (isWithinDistance(local[0], local[1], 0f, -halfH - handleRadius() * 3.5f, hit)) mode = L_ROTATE;
                    else if (isWithinDistance(local[0], local[1], -halfW, -halfH, hit)) mode = L_TL;
                    else if (isWithinDistance(local[0], local[1], halfW, -halfH, hit)) mode = L_TR;
                    else if (isWithinDistance(local[0], local[1], -halfW, halfH, hit)) mode = L_BL;
                    else if (isWithinDistance(local[0], local[1], halfW, halfH, hit)) mode = L_BR;
                    else if (isWithinDistance(local[0], local[1], -halfW, 0f, hit)) mode = L_LEFT;
                    else if (isWithinDistance(local[0], local[1], halfW, 0f, hit)) mode = L_RIGHT;
                    else if (isWithinDistance(local[0], local[1], 0f, -halfH, hit)) mode = L_TOP;
                    else if (isWithinDistance(local[0], local[1], 0f, halfH, hit)) mode = L_BOTTOM;
                }
                // No handle was hit, so layer bodies are tested from the topmost down. This can
                // select a different layer than the current one.
                if (mode == L_NONE) {
                    GlueLayer hitLayer = null;
                    for (int i = layers.size() - 1; i >= 0; i--) {
                        GlueLayer candidate = layers.get(i);
                        float[] local = mapToLayerLocal(candidate, x, y);
                        // The point counts as inside when its layer-local coordinates fall within
                        // the unrotated half-width and half-height.
                        if (Math.abs(local[0]) <= candidate.width / 2f && Math.abs(local[1]) <= candidate.height / 2f) { hitLayer = candidate; break; }
                    }
                    // A touch on empty space clears the selection. editMode stays L_NONE, so later
                    // move events in this gesture change nothing.
                    if (hitLayer == null) {
                        selectedId = -1L;
                        activeLayer = null;
                        editMode = L_NONE;
                        invalidate();
                        notifyListener();
                        return true;
                    }
                    selectedId = hitLayer.id;
                    activeLayer = hitLayer;
                    editMode = L_MOVE;
                    notifyListener();
                } else {
                    // A handle hit always acts on the already-selected layer, keeping selectedId
                    // unchanged.
                    activeLayer = selected;
                    editMode = mode;
                }
                lastX = downX = x;
                lastY = downY = y;
                // The state before the gesture is captured now but pushed only once the finger
                // moves. A plain tap therefore leaves no undo entry and never clears redo.
                gestureSnapshot = snapshot();
                historyPushed = false;
                saveGestureStart(activeLayer);
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger turns any gesture into a pinch on the selected layer, even if
                // the first finger started on empty space or on a handle.
                if (event.getPointerCount() == 2 && findLayerById(selectedId) != null) {
                    activeLayer = findLayerById(selectedId);
                    if (activeLayer == null) return true;
                    // A gesture that began on empty space has no snapshot yet, so one is taken
                    // here, before the pinch changes anything.
                    if (gestureSnapshot == null) gestureSnapshot = snapshot();
                    editMode = L_SCALE;
                    saveGestureStart(activeLayer);
                    float x1 = event.getX(0) / scale, y1 = event.getY(0) / scale;
                    float x2 = event.getX(1) / scale, y2 = event.getY(1) / scale;
                    // The span has a floor of 1 unit, so the ratio computed in ACTION_MOVE never
                    // divides by zero.
                    pinchStartSpan = Math.max(1f, distance(x1, y1, x2, y2));
                    pinchStartAngle = (float) Math.atan2(y2 - y1, x2 - x1);
                    pinchCenterX = (x1 + x2) / 2f;
                    pinchCenterY = (y1 + y2) / 2f;
                    return true;
                }
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting a finger ends the pinch and continues as a move with the finger that
                // stays. The start values are re-read so later steps begin from the pinched geometry.
                if (editMode == L_SCALE) {
                    // Only pointers 0 and 1 are considered. The one not being lifted supplies the
                    // new move reference.
                    int kept = event.getActionIndex() == 0 ? 1 : 0;
                    lastX = event.getX(kept) / scale;
                    lastY = event.getY(kept) / scale;
                    editMode = L_MOVE;
                    saveGestureStart(findLayerById(selectedId));
                    return true;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // Width and height scale by the span ratio against the start. For example, fingers
                // 100 units apart spreading to 150 give a ratio of 1.5, turning a 200×100 layer
                // into 300×150. The centre follows the midpoint shift, and rotation follows the
                // change in the finger-line angle.
                if (editMode == L_SCALE && event.getPointerCount() >= 2 && activeLayer != null) {
                    float x1 = event.getX(0) / scale, y1 = event.getY(0) / scale;
                    float x2 = event.getX(1) / scale, y2 = event.getY(1) / scale;
                    float ratio = Math.max(1f, distance(x1, y1, x2, y2)) / pinchStartSpan;
                    float angle = (float) Math.atan2(y2 - y1, x2 - x1);
                    float centerX = (x1 + x2) / 2f;
                    float centerY = (y1 + y2) / 2f;
                    // History is pushed once the span changes by more than 0.3% or the midpoint
                    // moves more than 0.7 units.
                    if ((Math.abs(ratio - 1f) > 0.003f || distance(centerX, centerY, pinchCenterX, pinchCenterY) > 0.7f) && !historyPushed && gestureSnapshot != null) {
                        undoStack.addLast(gestureSnapshot);
                        while (undoStack.size() > 30) undoStack.removeFirst();
                        // A new edit makes the redo history unreachable, so it is discarded.
                        redoStack.clear();
                        historyPushed = true;
                    }
                    // Each side stays between 20 and 2044 template units.
                    activeLayer.width = clamp(startLayerWidth * ratio, 20f, 2044f);
                    activeLayer.height = clamp(startLayerHeight * ratio, 20f, 2044f);
                    // The centre may go half a template beyond each side, clamped to the range
                    // -255.5 to 766.5.
                    activeLayer.centerX = clamp(startLayerX + centerX - pinchCenterX, -SIZE / 2f, SIZE + SIZE / 2f);
                    activeLayer.centerY = clamp(startLayerY + centerY - pinchCenterY, -SIZE / 2f, SIZE + SIZE / 2f);
                    activeLayer.rotation = normalizeAngle(startLayerRotation + (float) Math.toDegrees(angle - pinchStartAngle));
                    invalidate();
                    return true;
                }
                if (activeLayer != null && editMode != L_NONE) {
                    // The first real move, more than 0.7 units from the touch-down point, commits
                    // the pre-gesture snapshot.
                    if (distance(x, y, downX, downY) > 0.7f && !historyPushed && gestureSnapshot != null) {
                        undoStack.addLast(gestureSnapshot);
                        while (undoStack.size() > 30) undoStack.removeFirst();
                        redoStack.clear();
                        historyPushed = true;
                    }
                    if (editMode == L_MOVE) {
                        // Each step adds the pointer delta since the last event. Because of the
                        // clamp, movement past the limit is dropped rather than stored.
                        activeLayer.centerX = clamp(activeLayer.centerX + x - lastX, -SIZE / 2f, SIZE + SIZE / 2f);
                        activeLayer.centerY = clamp(activeLayer.centerY + y - lastY, -SIZE / 2f, SIZE + SIZE / 2f);
                    } else if (editMode == L_ROTATE) {
                        // Rotation follows the pointer's angle around the layer centre, relative
                        // to the angle at touch-down. For example, starting at 0° with the finger
                        // straight above the centre (-90°) and dragging to the right of it (0°)
                        // gives a rotation of 90°.
                        float startAngle = (float) Math.atan2(downY - startLayerY, downX - startLayerX);
                        float currentAngle = (float) Math.atan2(y - startLayerY, x - startLayerX);
                        activeLayer.rotation = normalizeAngle(startLayerRotation + (float) Math.toDegrees(currentAngle - startAngle));
                    } else {
                        // Resize works in the layer's unrotated frame from the gesture start. The
                        // pointer is rotated by the negative start rotation around the start
                        // centre, and only the edges owned by the handle follow it while the
                        // opposite edges stay fixed.
                        float rotationRad = (float) Math.toRadians(-startLayerRotation);
                        float dx = x - startLayerX;
                        float dy = y - startLayerY;
                        float cos = (float) Math.cos(rotationRad);
                        float sin = (float) Math.sin(rotationRad);
                        float localX = dx * cos - dy * sin;
                        float localY = dx * sin + dy * cos;
                        float minX = -startLayerWidth / 2f;
                        float maxX = startLayerWidth / 2f;
                        float minY = -startLayerHeight / 2f;
                        float maxY = startLayerHeight / 2f;
                        // Each moving edge stays at least 20 units from the opposite edge. For
                        // example, with the right edge at 50, the left edge can go no further
                        // right than 30.
                        if (editMode == L_LEFT || editMode == L_TL || editMode == L_BL) minX = Math.min(localX, maxX - 20f);
                        if (editMode == L_RIGHT || editMode == L_TR || editMode == L_BR) maxX = Math.max(localX, minX + 20f);
                        if (editMode == L_TOP || editMode == L_TL || editMode == L_TR) minY = Math.min(localY, maxY - 20f);
                        if (editMode == L_BOTTOM || editMode == L_BL || editMode == L_BR) maxY = Math.max(localY, minY + 20f);
                        // Worked example: width 100 with an L_RIGHT drag to local x=80 gives minX
                        // -50 and maxX 80. The new width is 130 and the local centre is 15, so the
                        // centre shifts 15 units along the layer's own x-axis.
                        float newWidth = clamp(maxX - minX, 20f, 2044f);
                        float newHeight = clamp(maxY - minY, 20f, 2044f);
                        float localCenterX = (minX + maxX) / 2f;
                        float localCenterY = (minY + maxY) / 2f;
                        // The new local centre is rotated back by the start rotation and added to
                        // the start centre to get its template position.
                        float worldCos = (float) Math.cos((float) Math.toRadians(startLayerRotation));
                        float worldSin = (float) Math.sin((float) Math.toRadians(startLayerRotation));
                        activeLayer.centerX = clamp(startLayerX + localCenterX * worldCos - localCenterY * worldSin, -SIZE / 2f, SIZE + SIZE / 2f);
                        activeLayer.centerY = clamp(startLayerY + localCenterX * worldSin + localCenterY * worldCos, -SIZE / 2f, SIZE + SIZE / 2f);
                        activeLayer.width = newWidth;
                        activeLayer.height = newHeight;
                    }
                    lastX = x;
                    lastY = y;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The host is asked to refresh only if this gesture actually recorded a change.
                if (historyPushed) scheduleRefresh();
                activeLayer = null;
                gestureSnapshot = null;
                historyPushed = false;
                editMode = L_NONE;
                getParent().requestDisallowInterceptTouchEvent(false);
                // Reports the completed touch as a click to accessibility services.
                super.performClick();
                return true;
            default:
                return true;
        }
    }

    /**
     * Rejects an unusable bitmap, a non-positive source id, or a layer count already at 12. The
     * layer keeps the bitmap itself, and clearAll is the method that recycles it.
     */
    public final boolean addLayer(Bitmap bitmap, long sourceId) {
        if (!isBitmapUsable(bitmap) || layers.size() >= 12 || sourceId <= 0) return false;
        pushUndo();
        GlueLayer layer = new GlueLayer();
        layer.id = nextLayerId();
        layer.sourceId = sourceId;
        layer.bitmap = bitmap;
        // The first layer is placed on panel 0 and every later one on panel 1.
        RectF bounds = StorageInstaller.getPanelBounds(layers.isEmpty() ? 0 : 1);
        // Fits the bitmap inside the panel bounds while keeping its aspect ratio. For example,
        // bounds of 300×200 and a 600×300 bitmap give a scale of min(0.5, 0.667) = 0.5, so the
        // layer is 300×150, centred on the panel.
        float scale = Math.min(bounds.width() / bitmap.getWidth(), bounds.height() / bitmap.getHeight());
        layer.width = Math.max(20f, bitmap.getWidth() * scale);
        layer.height = Math.max(20f, bitmap.getHeight() * scale);
        layer.centerX = bounds.centerX();
        layer.centerY = bounds.centerY();
        layers.add(layer);
        selectedId = layer.id;
        scheduleRefresh();
        notifyListener();
        return true;
    }

    /**
     * Every bitmap referenced by the current layers or by any history snapshot goes into a set
     * first, so each is recycled only once even when several snapshots share it.
     */
    public final void clearAll() {
        HashSet<Bitmap> destroyBitmaps = new HashSet<>();
        for (GlueLayer layer : layers) destroyBitmaps.add(layer.bitmap);
        for (EditorSnapshot snapshot : undoStack) for (GlueLayer layer : snapshot.layers) destroyBitmaps.add(layer.bitmap);
        for (EditorSnapshot snapshot : redoStack) for (GlueLayer layer : snapshot.layers) destroyBitmaps.add(layer.bitmap);
        layers.clear();
        undoStack.clear();
        redoStack.clear();
        selectedId = -1L;
        // After this, every bitmap that was in the editor or its history is recycled and must not
        // be reused by the caller.
        for (Bitmap bitmap : destroyBitmaps) if (isBitmapUsable(bitmap)) bitmap.recycle();
        invalidate();
        notifyListener();
    }

    /**
     * Serialises geometry, source ids and the selection, but no pixels. Returns an empty string if
     * building the JSON throws.
     */
    public final String toJson() {
        try {
            JSONObject root = new JSONObject();
            root.put("version", 1);
            JSONArray array = new JSONArray();
            for (GlueLayer layer : layers) {
                JSONObject item = new JSONObject();
                item.put("id", layer.id);
                item.put("source", layer.sourceId);
                item.put("x", layer.centerX);
                item.put("y", layer.centerY);
                item.put("w", layer.width);
                item.put("h", layer.height);
                item.put("r", layer.rotation);
                array.put(item);
            }
            root.put("layers", array);
            root.put("selected", selectedId);
            return root.toString();
        } catch (Exception ignored) { return ""; }
    }

    /**
     * Collects each layer's "source" value in order, skipping non-positive values and repeats, so
     * the first occurrence wins. A missing "layers" array or more than 12 entries gives an empty
     * list. Malformed input returns whatever was collected before the failure.
     */
    public static ArrayList<Long> parseSourceIds(String value) {
        ArrayList<Long> ids = new ArrayList<>();
        HashSet<Long> seen = new HashSet<>();
        try {
            JSONArray array = new JSONObject(value).optJSONArray("layers");
            if (array == null || array.length() > 12) return ids;
            for (int i = 0; i < array.length(); i++) {
                long sourceId = array.getJSONObject(i).optLong("source", -1L);
                if (sourceId > 0 && seen.add(sourceId)) ids.add(sourceId);
            }
        } catch (Exception ignored) {}
        return ids;
    }

    /**
     * Throws when there are no layers. Otherwise the export holds copy() results of the layers, in
     * draw order.
     */
    public final GlueExport buildExport() throws Exception {
        if (layers.isEmpty()) throw new Exception("Hãy thêm ít nhất một ảnh");
        ArrayList<GlueLayer> copy = new ArrayList<>(layers.size());
        for (GlueLayer layer : layers) copy.add(layer.copy());
        return new GlueExport(copy, 16);
    }

    /**
     * Draws all three slots with their panel matrices onto black. Two pixel passes follow: one
     * spreads colour into gaps around covered areas, and one sharpens the interior.
     */
    public final Bitmap renderBitmap(GlueExport export) throws Exception {
        if (export.layers.isEmpty()) throw new Exception("Hãy thêm ít nhất một ảnh");
        Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        synchronized (lock) {
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.BLACK);
            drawSlots(canvas, false, export.layers);
        }
        // Spreads the colors of covered template pixels outward into uncovered ones, one ring per pass.
        if (StorageInstaller.isValidBitmap(bitmap) && bitmap.isMutable() && bitmap.getWidth() == SIZE && bitmap.getHeight() == SIZE) {
            Bitmap guide = StorageInstaller.createPanelMaskBitmap();
            int count = SIZE * SIZE;
            int[] current = new int[count];
            int[] guidePixels = new int[count];
            int[] swap = new int[count];
            boolean[] filled = new boolean[count];
            boolean[] swapFilled = new boolean[count];
            bitmap.getPixels(current, 0, SIZE, 0, 0, SIZE, SIZE);
            guide.getPixels(guidePixels, 0, SIZE, 0, 0, SIZE, SIZE);
            guide.recycle();
            // A pixel counts as covered when the panel mask alpha is at least 128. Every other
            // pixel starts uncovered and can be filled by the passes below.
            for (int i = 0; i < count; i++) filled[i] = Color.alpha(guidePixels[i]) >= 128;
            // Twelve passes, each filling one ring of uncovered pixels, so gaps up to 12 pixels
            // from a covered area get a colour.
            for (int pass = 0; pass < 12; pass++) {
                // Each pass writes into copies, so a pixel filled in this pass cannot feed its
                // neighbours until the next pass.
                System.arraycopy(current, 0, swap, 0, count);
                System.arraycopy(filled, 0, swapFilled, 0, count);
                for (int y = 1; y < SIZE - 1; y++) {
                    int offset = y * SIZE;
                    for (int x = 1; x < SIZE - 1; x++) {
                        int index = offset + x;
                        if (filled[index]) continue;
                        int bestColor = 0;
                        int bestAlpha = -1;
                        for (int oy = -1; oy <= 1; oy++) {
                            for (int ox = -1; ox <= 1; ox++) {
                                // Only the eight neighbours already covered count as candidates.
                                // Pixels in the outermost row and column are never visited, so
                                // they keep their drawn colour.
                                if ((ox == 0 && oy == 0) || !filled[index + oy * SIZE + ox]) continue;
                                int neighbor = current[index + oy * SIZE + ox];
                                int alpha = Color.alpha(neighbor);
                                // The neighbour with the highest alpha wins. On a tie the first
                                // one in scan order is kept.
                                if (alpha > bestAlpha) { bestAlpha = alpha; bestColor = neighbor; }
                            }
                        }
                        if (bestAlpha >= 0) {
                            // The chosen colour is written fully opaque, because Color.rgb sets
                            // alpha to 255.
                            swap[index] = Color.rgb(Color.red(bestColor), Color.green(bestColor), Color.blue(bestColor));
                            swapFilled[index] = true;
                        }
                    }
                }
                // The written buffers become the input of the next pass. Swapping avoids
                // allocating new arrays.
                int[] temp = current; current = swap; swap = temp;
                boolean[] tempFilled = filled; filled = swapFilled; swapFilled = tempFilled;
            }
            bitmap.setPixels(current, 0, SIZE, 0, 0, SIZE, SIZE);
        }
        // Sharpens fully covered template pixels using their four direct neighbours.
        if (StorageInstaller.isValidBitmap(bitmap) && bitmap.isMutable() && bitmap.getWidth() == SIZE && bitmap.getHeight() == SIZE) {
            Bitmap guide = StorageInstaller.createPanelMaskBitmap();
            int count = SIZE * SIZE;
            int[] current = new int[count];
            int[] guidePixels = new int[count];
            int[] swap = new int[count];
            bitmap.getPixels(current, 0, SIZE, 0, 0, SIZE, SIZE);
            guide.getPixels(guidePixels, 0, SIZE, 0, 0, SIZE, SIZE);
            // Pixels that fail the guide test keep their current value, because swap starts as a
            // full copy.
            System.arraycopy(current, 0, swap, 0, count);
            guide.recycle();
            for (int y = 1; y < SIZE - 1; y++) {
                int offset = y * SIZE;
                for (int x = 1; x < SIZE - 1; x++) {
                    int index = offset + x;
                    // Only pixels where the guide alpha is at least 250 at the pixel and all four
                    // direct neighbours are sharpened. Reads come from current and writes go to
                    // swap, so every average uses unsharpened values.
                    if (Color.alpha(guidePixels[index]) >= 250 && Color.alpha(guidePixels[index - 1]) >= 250 && Color.alpha(guidePixels[index + 1]) >= 250 && Color.alpha(guidePixels[index - SIZE]) >= 250 && Color.alpha(guidePixels[index + SIZE]) >= 250) {
                        int center = current[index];
                        // Integer average of the four direct neighbours for each channel,
                        // truncated toward zero.
                        int red = (Color.red(current[index - 1]) + Color.red(current[index + 1]) + Color.red(current[index - SIZE]) + Color.red(current[index + SIZE])) / 4;
                        int green = (Color.green(current[index - 1]) + Color.green(current[index + 1]) + Color.green(current[index - SIZE]) + Color.green(current[index + SIZE])) / 4;
                        int blue = (Color.blue(current[index - 1]) + Color.blue(current[index + 1]) + Color.blue(current[index - SIZE]) + Color.blue(current[index + SIZE])) / 4;
                        // The centre alpha is kept, and each colour channel goes through
                        // StorageInstaller.sharpenChannel together with its neighbour average.
                        swap[index] = Color.argb(Color.alpha(center), StorageInstaller.sharpenChannel(Color.red(center), red), StorageInstaller.sharpenChannel(Color.green(center), green), StorageInstaller.sharpenChannel(Color.blue(center), blue));
                    }
                }
            }
            bitmap.setPixels(swap, 0, SIZE, 0, 0, SIZE, SIZE);
        }
        return bitmap;
    }

    /**
     * When editor is true, only slots 0 and 1 are drawn, in plain template coordinates, with
     * outlines and labels. Otherwise slots 0 to 2 are drawn through their panel matrices, and slot
     * 2 is built by blending strips of the other two panels.
     */
    public final void drawSlots(Canvas canvas, boolean editor, ArrayList<GlueLayer> source) {
        int slotCount = editor ? 2 : 3;
        for (int slot = 0; slot < slotCount; slot++) {
            Path panelPath = StorageInstaller.getPanelPath(slot);
            if (!editor) {
                // For the export, the clip path is moved by the same matrix the slot's content is
                // drawn through.
                panelPath.transform(StorageInstaller.createPanelMatrix(slot));
            }
            RectF bounds = StorageInstaller.getPanelBounds(slot);
            if (slot == 2) {
                if (!editor) {
                    Bitmap front = null;
                    Bitmap back = null;
                    Bitmap frontStrip = null;
                    Bitmap backStrip = null;
                    Bitmap blended = null;
                    try {
                        // Panels 0 and 1 are rendered again in plain template coordinates, so
                        // strips can be cut from fixed rectangles.
                        front = renderPanel(0, source);
                        back = renderPanel(1, source);
                        // The strip size is taken from the slot-2 bounds, with at least 1 pixel on
                        // each side. Both cut-outs are stretched to that size.
                        int width = Math.max(1, Math.round(bounds.width()));
                        int height = Math.max(1, Math.round(bounds.height()));
                        frontStrip = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        backStrip = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        Canvas frontCanvas = new Canvas(frontStrip);
                        Canvas backCanvas = new Canvas(backStrip);
                        // Strips of the front and inner panels that meet at the seam.
                        frontCanvas.drawBitmap(front, new Rect(77, 174, 435, 214), new Rect(0, 0, width, height), bitmapPaint);
                        backCanvas.drawBitmap(back, new Rect(61, 377, 452, 417), new Rect(0, 0, width, height), bitmapPaint);
                        int count = width * height;
                        int[] frontPixels = new int[count];
                        int[] backPixels = new int[count];
                        int[] blendedPixels = new int[count];
                        frontStrip.getPixels(frontPixels, 0, width, 0, 0, width, height);
                        backStrip.getPixels(backPixels, 0, width, 0, 0, width, height);
                        for (int row = 0; row < height; row++) {
                            // Fades from the front strip at the top to the inner strip at the bottom.
                            float t = height <= 1 ? 0.5f : (float) row / (height - 1);
                            for (int col = 0; col < width; col++) {
                                int index = row * width + col;
                                int frontPixel = frontPixels[index];
                                int backPixel = backPixels[index];
                                // Each weight is scaled by its pixel's alpha, so a transparent
                                // pixel adds nothing to the blend.
                                float frontWeight = Color.alpha(frontPixel) / 255f * (1f - t);
                                float backWeight = Color.alpha(backPixel) / 255f * t;
                                float total = frontWeight + backWeight;
                                int color;
                                // If both pixels are transparent or carry zero weight, the result
                                // is transparent black. This also avoids dividing by zero.
                                if (total <= 0f) {
                                    color = 0;
                                } else {
                                    // Colour is the weighted mean and alpha the total weight. For
                                    // example, two opaque pixels at t = 0.25 give 75% front colour
                                    // at full alpha.
                                    int red = Math.round((Color.red(backPixel) * backWeight + Color.red(frontPixel) * frontWeight) / total);
                                    int green = Math.round((Color.green(backPixel) * backWeight + Color.green(frontPixel) * frontWeight) / total);
                                    int blue = Math.round((Color.blue(backPixel) * backWeight + Color.blue(frontPixel) * frontWeight) / total);
                                    color = Color.argb(Math.round(total * 255f), red, green, blue);
                                }
                                blendedPixels[index] = color;
                            }
                        }
                        blended = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        blended.setPixels(blendedPixels, 0, width, 0, 0, width, height);
                        canvas.save();
                        canvas.clipPath(panelPath);
                        canvas.drawBitmap(blended, null, bounds, bitmapPaint);
                        canvas.restore();
                    } finally {
                        recycleBitmap(front);
                        recycleBitmap(back);
                        recycleBitmap(frontStrip);
                        recycleBitmap(backStrip);
                        recycleBitmap(blended);
                    }
                } else {
                    GlueLayer front = findMostOverlappingLayer(StorageInstaller.getPanelBounds(0), source);
                    GlueLayer back = findMostOverlappingLayer(StorageInstaller.getPanelBounds(1), source);
                    fillPaint.setColor(0xff24212e);
                    canvas.drawPath(panelPath, fillPaint);
                    canvas.save();
                    canvas.clipPath(panelPath);
                    if (front != null) drawCenterCrop(canvas, front.bitmap, bounds);
                    if (back != null) {
                        int alpha = bitmapPaint.getAlpha();
                        bitmapPaint.setAlpha(0x80);
                        drawCenterCrop(canvas, back.bitmap, bounds);
                        bitmapPaint.setAlpha(alpha);
                    }
                    canvas.restore();
                }
            } else {
                // For the export, content is drawn through the panel matrix, so template-space
                // layers land transformed inside the panel.
                Matrix transform = editor ? null : StorageInstaller.createPanelMatrix(slot);
                fillPaint.setColor(0xff1d1a28);
                canvas.drawPath(panelPath, fillPaint);
                canvas.save();
                canvas.clipPath(panelPath);
                if (transform != null) canvas.concat(transform);
                // The layer that overlaps the panel most is first drawn centre-cropped to fill the
                // whole panel as a backdrop. Then every layer is drawn on top in list order, all
                // clipped to the panel shape.
                GlueLayer background = findMostOverlappingLayer(bounds, source);
                if (background != null) drawCenterCrop(canvas, background.bitmap, bounds);
                for (GlueLayer layer : source) drawLayer(canvas, layer);
                canvas.restore();
            }
            if (editor) {
                strokePaint.setColor(0xff81799a);
                canvas.drawPath(panelPath, strokePaint);
                drawSlotLabel(canvas, slot, bounds);
            }
        }
    }

    /**
     * Draws one panel, untransformed, onto a transparent 511×511 bitmap using the same
     * backdrop-then-layers order as drawSlots. The caller owns the returned bitmap and must
     * recycle it.
     */
    public final Bitmap renderPanel(int slot, List<GlueLayer> source) {
        Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Path panelPath = StorageInstaller.getPanelPath(slot);
        RectF bounds = StorageInstaller.getPanelBounds(slot);
        canvas.save();
        canvas.clipPath(panelPath);
        GlueLayer background = findMostOverlappingLayer(bounds, source);
        if (background != null) drawCenterCrop(canvas, background.bitmap, bounds);
        for (GlueLayer layer : source) drawLayer(canvas, layer);
        canvas.restore();
        return bitmap;
    }

    /**
     * The bitmap is stretched to exactly width × height around the layer centre after rotating by
     * the layer's degrees. Its aspect ratio is not preserved. Recycled or empty bitmaps are
     * skipped.
     */
    public final void drawLayer(Canvas canvas, GlueLayer layer) {
        if (!isBitmapUsable(layer.bitmap)) return;
        canvas.save();
        canvas.translate(layer.centerX, layer.centerY);
        canvas.rotate(layer.rotation);
        sourceRect.set(0, 0, layer.bitmap.getWidth(), layer.bitmap.getHeight());
        canvas.drawBitmap(layer.bitmap, sourceRect, new RectF(-layer.width / 2f, -layer.height / 2f, layer.width / 2f, layer.height / 2f), bitmapPaint);
        canvas.restore();
    }

    public final void drawCenterCrop(Canvas canvas, Bitmap bitmap, RectF target) {
        // The larger of the two ratios makes the bitmap cover the target fully. The excess is
        // trimmed equally from both sides. For example, a 200×100 target and a 400×400 bitmap give
        // a scale of 0.5, so the source rectangle is (0,100)-(400,300).
        float scale = Math.max(target.width() / bitmap.getWidth(), target.height() / bitmap.getHeight());
        float sourceWidth = target.width() / scale;
        float sourceHeight = target.height() / scale;
        float left = (bitmap.getWidth() - sourceWidth) / 2f;
        float top = (bitmap.getHeight() - sourceHeight) / 2f;
        sourceRect.set(Math.max(0, Math.round(left)), Math.max(0, Math.round(top)), Math.min(bitmap.getWidth(), Math.round(left + sourceWidth)), Math.min(bitmap.getHeight(), Math.round(top + sourceHeight)));
        canvas.drawBitmap(bitmap, sourceRect, target, bitmapPaint);
    }

    public final void drawSlotLabel(Canvas canvas, int slot, RectF bounds) {
        String text = slot == 0 ? "MẶT TRƯỚC" : slot == 1 ? "MẶT TRONG" : "NỐI TỰ ĐỘNG";
        float width = labelPaint.measureText(text);
        // The label pill sits 7 units inside the panel's top-left corner and is 21 units tall. Its
        // width is the measured text width plus 7 units of padding on each side.
        RectF label = new RectF(bounds.left + 7, bounds.top + 7, bounds.left + width + 14, bounds.top + 28);
        fillPaint.setColor(0xb0000000);
        canvas.drawRoundRect(label, 8, 8, fillPaint);
        labelPaint.setColor(Color.WHITE);
        canvas.drawText(text, label.left + 7, label.bottom - 7, labelPaint);
    }

    /**
     * Draws the selected layer's outline, eight white handles (corners and edge midpoints), and a
     * knob 3.5 handle radii above the top edge. These match the spots onTouchEvent hit-tests, in
     * the same rotated frame.
     */
    public final void drawSelectionHandles(Canvas canvas) {
        GlueLayer layer = findLayerById(selectedId);
        if (layer == null) return;
        float handle = handleRadius();
        canvas.save();
        canvas.translate(layer.centerX, layer.centerY);
        canvas.rotate(layer.rotation);
        strokePaint.setColor(0xff67e8f9);
        // Keeps the outline about 1.4 screen pixels wide, converted to template units, with a
        // minimum of 1 unit. For example, at 1022 px the value is 0.7, so 1 is used.
        strokePaint.setStrokeWidth(Math.max(1f, 1.4f * SIZE / Math.max(1, getWidth())));
        canvas.drawRect(new RectF(-layer.width / 2f, -layer.height / 2f, layer.width / 2f, layer.height / 2f), strokePaint);
        fillPaint.setColor(Color.WHITE);
        float[] xs = {-layer.width / 2f, 0, layer.width / 2f};
        float[] ys = {-layer.height / 2f, 0, layer.height / 2f};
        for (float x : xs) for (float y : ys) if (x != 0 || y != 0) {
            canvas.drawCircle(x, y, handle, fillPaint);
            canvas.drawCircle(x, y, handle, strokePaint);
        }
        canvas.drawLine(0, -layer.height / 2f, 0, -layer.height / 2f - handle * 3.5f, strokePaint);
        fillPaint.setColor(0xff67e8f9);
        canvas.drawCircle(0, -layer.height / 2f - handle * 3.5f, handle * 1.15f, fillPaint);
        canvas.restore();
    }

    /**
     * Returns the layer whose rotated axis-aligned bounding box covers the largest area of the
     * panel, or null when none overlaps. Because the comparison uses >=, a tie goes to the later,
     * higher layer. For example, a 100×50 layer rotated 90° has a box 50 wide and 100 tall.
     */
    public static GlueLayer findMostOverlappingLayer(RectF panel, List<GlueLayer> source) {
        GlueLayer best = null;
        float bestArea = 0f;
        for (GlueLayer layer : source) {
            float rotation = (float) Math.toRadians(layer.rotation);
            float cos = Math.abs((float) Math.cos(rotation));
            float sin = Math.abs((float) Math.sin(rotation));
            float halfW = (layer.width * cos + layer.height * sin) / 2f;
            float halfH = (layer.width * sin + layer.height * cos) / 2f;
            RectF bounds = new RectF(layer.centerX - halfW, layer.centerY - halfH, layer.centerX + halfW, layer.centerY + halfH);
            float overlap = Math.max(0, Math.min(bounds.right, panel.right) - Math.max(bounds.left, panel.left));
            overlap *= Math.max(0, Math.min(bounds.bottom, panel.bottom) - Math.max(bounds.top, panel.top));
            if (overlap >= bestArea && overlap > 0) { bestArea = overlap; best = layer; }
        }
        return best;
    }

    /**
     * Rotates the point by the negative layer rotation around the layer centre, then subtracts the
     * centre. The result is in the layer's unrotated frame with the origin at its centre, returned
     * in a new array.
     */
    public final float[] mapToLayerLocal(GlueLayer layer, float x, float y) {
        matrix.reset();
        matrix.setRotate(-layer.rotation, layer.centerX, layer.centerY);
        float[] point = {x, y};
        matrix.mapPoints(point);
        point[0] -= layer.centerX;
        point[1] -= layer.centerY;
        return point;
    }

    public final GlueLayer findLayerById(long id) { for (GlueLayer layer : layers) if (layer.id == id) return layer; return null; }
    /**
     * Starts from System.nanoTime with the sign bit cleared. The value is incremented until it is
     * positive and no current layer uses it.
     */
    public final long nextLayerId() { long id = System.nanoTime() & Long.MAX_VALUE; while (id <= 0 || findLayerById(id) != null) id++; return id; }

    /**
     * Must be called before a mutation, because it records the state as it is now. Any new edit
     * empties the redo stack.
     */
    public final void pushUndo() {
        undoStack.addLast(snapshot());
        while (undoStack.size() > 30) undoStack.removeFirst();
        redoStack.clear();
    }

    /**
     * Stores copy() of each layer together with the selected id, so the snapshot's layer objects
     * are separate from the live list.
     */
    public final EditorSnapshot snapshot() {
        ArrayList<GlueLayer> copies = new ArrayList<>(layers.size());
        for (GlueLayer layer : layers) copies.add(layer.copy());
        return new EditorSnapshot(copies, selectedId);
    }

    public final void restoreSnapshot(EditorSnapshot snapshot) {
        layers.clear();
        // Adds copy() of each stored layer, so later edits to the live layers leave the stored
        // snapshot's layer objects as they are.
        for (GlueLayer layer : snapshot.layers) layers.add(layer.copy());
        // Keeps the stored selection if that layer exists. Otherwise it selects the topmost layer,
        // or -1 when the list is empty.
        selectedId = findLayerById(snapshot.selectedId) == null ? (layers.isEmpty() ? -1L : layers.get(layers.size() - 1).id) : snapshot.selectedId;
    }

    /**
     * Copies the selected layer (same source image, new id), offset a little so it is visible,
     * and selects the copy. Refused when nothing is selected or there are already 12 layers.
     */
    public final boolean duplicateSelected() {
        GlueLayer selected = findLayerById(selectedId);
        if (selected == null || layers.size() >= 12) return false;
        pushUndo();
        GlueLayer copy = selected.copy();
        copy.id = nextLayerId();
        // The copy is offset 12 units right and down, with its centre clamped to the same range
        // used by gestures.
        copy.centerX = clamp(selected.centerX + 12f, -SIZE / 2f, SIZE + SIZE / 2f);
        copy.centerY = clamp(selected.centerY + 12f, -SIZE / 2f, SIZE + SIZE / 2f);
        layers.add(copy);
        selectedId = copy.id;
        scheduleRefresh();
        return true;
    }

    /**
     * Removes the selected layer and selects the topmost remaining one. The bitmap is kept, since
     * undo can bring the layer back; clearAll recycles it.
     */
    public final boolean deleteSelected() {
        GlueLayer selected = findLayerById(selectedId);
        if (selected == null) return false;
        pushUndo();
        layers.remove(selected);
        // The topmost remaining layer becomes the selection, or -1 when none are left.
        selectedId = layers.isEmpty() ? -1L : layers.get(layers.size() - 1).id;
        scheduleRefresh();
        return true;
    }

    /** Steps back one history entry; the current state goes to the redo stack (at most 30). */
    public final boolean undo() {
        if (undoStack.isEmpty()) return false;
        // The state being left goes onto redo, with the oldest entry dropped beyond 30.
        redoStack.addLast(snapshot());
        while (redoStack.size() > 30) redoStack.removeFirst();
        restoreSnapshot(undoStack.removeLast());
        scheduleRefresh();
        return true;
    }

    /** Re-applies the last undone step; the current state goes back to the undo stack. */
    public final boolean redo() {
        if (redoStack.isEmpty()) return false;
        // Mirrors undo: the state being left goes back onto the undo stack, limited to 30 entries.
        undoStack.addLast(snapshot());
        while (undoStack.size() > 30) undoStack.removeFirst();
        restoreSnapshot(redoStack.removeLast());
        scheduleRefresh();
        return true;
    }

    /**
     * Returns the union of source ids in the current layers and in every undo and redo snapshot,
     * so an id stays listed while any history entry can still restore it.
     */
    public final HashSet<Long> collectSourceIds() {
        HashSet<Long> ids = new HashSet<>();
        for (GlueLayer layer : layers) ids.add(layer.sourceId);
        for (EditorSnapshot snapshot : undoStack) for (GlueLayer layer : snapshot.layers) ids.add(layer.sourceId);
        for (EditorSnapshot snapshot : redoStack) for (GlueLayer layer : snapshot.layers) ids.add(layer.sourceId);
        return ids;
    }

    public final void notifyListener() {
        if (listener != null) {
            // The listener must be a GlueCreatorHolder; any other type throws ClassCastException
            // here.
            GlueModCreatorActivity activity = ((GlueCreatorHolder) listener).activity;
            activity.onLayersChanged();
        }
    }

    public static boolean isBitmapUsable(Bitmap bitmap) { return bitmap != null && !bitmap.isRecycled() && bitmap.getWidth() > 0 && bitmap.getHeight() > 0; }
    public static void recycleBitmap(Bitmap bitmap) { if (bitmap != null && !bitmap.isRecycled()) bitmap.recycle(); }
    /**
     * The drawn handle radius is at least 14 px or 7 dp on screen, whichever is larger, converted
     * to template units. For example, at density 3 and a width of 1022 px, that is 21 × 511 / 1022
     * = 10.5 units.
     */
    public final float handleRadius() { return Math.max(7f * density, 14f) * SIZE / Math.max(1, getWidth()); }
    public static float clamp(float value, float min, float max) { return Math.max(min, Math.min(max, value)); }
    public static float distance(float x1, float y1, float x2, float y2) { return (float) Math.hypot(x2 - x1, y2 - y1); }
    public static boolean isWithinDistance(float x1, float y1, float x2, float y2, float radius) { return distance(x1, y1, x2, y2) <= radius; }
    /**
     * Maps any angle into the range -180 to 180 inclusive. For example, 370 becomes 10, -190
     * becomes 170, and 540 stays 180.
     */
    public static float normalizeAngle(float angle) {
        angle %= 360f;
        if (angle < -180f) return angle + 360f;
        return angle > 180f ? angle - 360f : angle;
    }

    /**
     * A null layer leaves the previous start values in place.
     */
    public final void saveGestureStart(GlueLayer layer) {
        if (layer == null) return;
        startLayerX = layer.centerX;
        startLayerY = layer.centerY;
        startLayerWidth = layer.width;
        startLayerHeight = layer.height;
        startLayerRotation = layer.rotation;
    }

    /**
     * Redraws, tells the host activity that the layers changed, and then, unless the activity is
     * busy or has no selected profile, reposts its refresh task 240 ms ahead. Removing the pending
     * post first means a burst of edits triggers only one refresh, 240 ms after the last edit. The
     * listener cast has the same requirement as in notifyListener.
     */
    public final void scheduleRefresh() {
        invalidate();
        if (listener != null) {
            GlueModCreatorActivity activity = ((GlueCreatorHolder) listener).activity;
            activity.onLayersChanged();
            RefreshTask refreshTask = activity.refreshTask;
            Handler handler = activity.handler;
            if (!activity.busy && activity.selectedProfile != null) {
                handler.removeCallbacks(refreshTask);
                handler.postDelayed(refreshTask, 240L);
            }
        }
    }
}
