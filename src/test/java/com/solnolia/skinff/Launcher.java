/*
 * Renders the launch screen headlessly: it builds MainActivity from a launcher intent at a fixed
 * 360x640dp xhdpi size and drains the main looper. It then walks the view tree and prints every
 * visible text or hint. Finally it draws the window into a bitmap, overlays each showing dialog
 * centred over a dimmed layer, and saves the result as a PNG.
 */
package com.solnolia.skinff;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start of the app here: launches MainActivity in Robolectric as Android's launcher would,
 * prints the texts on screen and writes target/screenshot.png. Kept out of the default test run;
 * run it with the command in README.md.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {

    @Test
    public void start() throws Exception {
        // An explicit ACTION_MAIN intent in CATEGORY_LAUNCHER, so the activity receives the same
        // intent it would get from a home screen.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.solnolia.skinff", MainActivity.class.getName());
        Activity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Runs work posted during setup, such as dialogs shown after creation, before anything is
        // printed or drawn.
        ShadowLooper.idleMainLooper();
        System.out.println("=== Screen: " + activity.getClass().getSimpleName());
        printTexts(activity.getWindow().getDecorView(), "");
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which @Config fixes; a 360dp width at
        // xhdpi's 2x density is about 720 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (Dialog dialog : dialogs) {
            // getShownDialogs also lists dialogs that were later dismissed, so only those still
            // showing are printed and drawn.
            if (!dialog.isShowing()) {
                continue;
            }
            View decor = dialog.getWindow().getDecorView();
            System.out.println("=== Dialog");
            printTexts(decor, "");
            // Dims everything drawn so far with black at alpha 150 of 255, so each dialog stands
            // out over the screen.
            canvas.drawColor(Color.argb(150, 0, 0, 0));
            canvas.save();
            // Centres the dialog: a 720-pixel root and a 600-pixel dialog give a shift of (720 -
            // 600) / 2 = 60 pixels. save and restore undo the shift before the next dialog is
            // drawn.
            canvas.translate((root.getWidth() - decor.getWidth()) / 2f, (root.getHeight() - decor.getHeight()) / 2f);
            decor.draw(canvas);
            canvas.restore();
        }
        File out = new File("target/screenshot.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("=== Screenshot: " + out.getAbsolutePath());
    }

    private static void printTexts(View view, String indent) {
        // A view that is INVISIBLE or GONE is skipped together with all of its children, matching
        // what the screen shows.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // Text wins over hint. An empty field prints its hint in brackets, and a TextView with
            // neither prints nothing.
            if (text != null && text.length() > 0) {
                System.out.println(indent + text);
            } else if (hint != null && hint.length() > 0) {
                System.out.println(indent + "[" + hint + "]");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Children get the same indent as their parent, so the output is a flat list in
                // child order.
                printTexts(group.getChildAt(i), indent);
            }
        }
    }
}
