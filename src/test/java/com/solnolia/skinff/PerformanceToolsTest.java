package com.solnolia.skinff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.Display;
import android.widget.CompoundButton;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplayManager;

/** The performance tools from the drawer and the restore on resume. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PerformanceToolsTest extends PerformanceTestBase {

    @Test
    public void systemToolWaitsForShizukuAccessThenOptimisesAndRestores() {
        // Earlier values of 1.0 and 0.8, with animator_duration_scale unset, let the restore be
        // checked value by value, including the absent one.
        device.putSetting("global", "window_animation_scale", "1.0");
        device.putSetting("global", "transition_animation_scale", "0.8");
        shizuku.setPermissionGranted(false);
        start().findViewById(R.id.rowSystemPerformance).performClick();
        // Without Shizuku permission the tap asks for it and opens no dialog.
        assertNull(toolDialog());
        // The user allows SkinFF in Shizuku and comes back: the dialog opens by itself.
        shizuku.setPermissionGranted(true);
        // Coming back to the activity opens the dialog the earlier tap asked for.
        controller.pause().resume();
        Dialog dialog = toolDialog();
        settle(dialog);
        assertEquals("TĂNG TỐC HỆ THỐNG", text(dialog, R.id.tvPerformanceTitle));
        assertEquals("TỐI ƯU", text(dialog, R.id.btnPerformanceAction));

        act(dialog);
        for (String name : new String[] {"window_animation_scale", "transition_animation_scale", "animator_duration_scale"}) {
            assertEquals("0.5", device.setting("global", name));
        }
        assertEquals("KHÔI PHỤC", text(dialog, R.id.btnPerformanceAction));
        assertTrue(text(dialog, R.id.tvPerformanceLog).contains("✓ Đã tối ưu hệ thống"));

        act(dialog);
        assertEquals("1.0", device.setting("global", "window_animation_scale"));
        assertEquals("0.8", device.setting("global", "transition_animation_scale"));
        // The setting that had no value is removed again rather than left at 0.5.
        assertNull(device.setting("global", "animator_duration_scale"));
        assertEquals("TỐI ƯU", text(dialog, R.id.btnPerformanceAction));
    }

    @Test
    public void gameToolFromTheAnnouncementOptimisesTheChosenVariantAndRestoresIt() {
        announcementSeen(false);
        // The display's top rate is 90 Hz, and MAX already holds an entry of its own, so the new
        // one must go before it.
        ShadowDisplayManager.setSupportedModes(Display.DEFAULT_DISPLAY, new Display.Mode(1, 1080, 2400, 60f), new Display.Mode(2, 1080, 2400, 90f));
        device.putDeviceConfig("game_overlay", MAX, "mode=3,fps=30");
        start();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAnnouncementOpen).performClick();
        Dialog dialog = toolDialog();
        settle(dialog);
        assertEquals("TĂNG TỐC GAME", text(dialog, R.id.tvPerformanceTitle));

        click(dialog, R.id.btnPerformanceMax);
        act(dialog);
        // The new entry comes first and the earlier one follows after a colon; FF is left
        // untouched.
        assertEquals("mode=2,fps=90:mode=3,fps=30", device.deviceConfig("game_overlay", MAX));
        assertEquals("performance", device.gameMode(MAX));
        assertNull(device.deviceConfig("game_overlay", FF));
        assertEquals("KHÔI PHỤC", text(dialog, R.id.btnPerformanceAction));
        assertTrue(text(dialog, R.id.tvPerformanceLog).contains("✓ Đã tối ưu Free Fire MAX"));
        // Free Fire is not optimised; back on MAX the restore action shows again.
        click(dialog, R.id.btnPerformanceFf);
        assertEquals("TỐI ƯU", text(dialog, R.id.btnPerformanceAction));
        click(dialog, R.id.btnPerformanceMax);

        act(dialog);
        // Restoring removes only the entry the tool added, so the earlier mode=3,fps=30 stays.
        assertEquals("mode=3,fps=30", device.deviceConfig("game_overlay", MAX));
        assertEquals("standard", device.gameMode(MAX));
        assertEquals("TỐI ƯU", text(dialog, R.id.btnPerformanceAction));
    }

    @Test
    public void sensitivityBarAndSwitchApplyTheChosenScale() {
        start();
        Dialog dialog = open(R.id.rowGamePerformance);
        CompoundButton toggle = dialog.findViewById(R.id.switchPerformanceSensitivity);

        // With the switch off, moving the bar only saves the scale for FF; nothing is written to
        // the device.
        slide(dialog, 520);
        assertEquals("Tăng nhạy game: 520", text(dialog, R.id.tvPerformanceSensitivity));
        assertEquals(520, app.getSharedPreferences("performance_ui", 0).getInt("sensitivity_scale_v2_ff", 0));
        assertNull(device.deviceConfig("game_overlay", FF));

        toggle.performClick();
        settle(dialog);
        assertTrue(toggle.isChecked());
        assertEquals("mode=2,downscaleFactor=0.52", device.deviceConfig("game_overlay", FF));
        // With the switch on, a new scale applies at once.
        slide(dialog, 1000);
        // Scale 1000 is written as 1.00, just as 520 was written as 0.52.
        assertEquals("mode=2,downscaleFactor=1.00", device.deviceConfig("game_overlay", FF));

        toggle.performClick();
        settle(dialog);
        assertFalse(toggle.isChecked());
        // Turning the switch off removes the entry, since FF had none before, and puts the game
        // mode back to standard.
        assertNull(device.deviceConfig("game_overlay", FF));
        assertEquals("standard", device.gameMode(FF));
    }

    @Test
    public void resumeAppliesTheSavedBoostAgain() {
        start();
        Dialog dialog = open(R.id.rowGamePerformance);
        ((CompoundButton) dialog.findViewById(R.id.switchPerformanceSensitivity)).performClick();
        settle(dialog);
        // With no saved scale the switch applies 1000, written as 1.00.
        assertEquals("mode=2,downscaleFactor=1.00", device.deviceConfig("game_overlay", FF));
        // Something on the device dropped the setting while SkinFF was in the background.
        device.putDeviceConfig("game_overlay", FF, null);

        controller.pause().resume();
        // The boost is written again off the main thread, so the test polls for it instead of
        // checking once.
        waitFor(() -> "mode=2,downscaleFactor=1.00".equals(device.deviceConfig("game_overlay", FF)));
        assertEquals("performance", device.gameMode(FF));
    }
}
