package com.solnolia.skinff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.Display;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDisplayManager;

/** The rules the performance tools rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PerformanceRulesTest extends PerformanceTestBase {

    @Test
    public void frameRateComesFromTheDisplaysHighestMode() {
        // Modes of 60 and 144 Hz make 144 the display's top rate; the Game Manager path writes 120
        // from it, while the fallback path below writes 144 itself.
        ShadowDisplayManager.setSupportedModes(Display.DEFAULT_DISPLAY, new Display.Mode(1, 1080, 2400, 60f), new Display.Mode(2, 1080, 2400, 144f));
        start();
        Dialog dialog = open(R.id.rowGamePerformance);
        act(dialog);
        // The Game Manager takes the highest of its frame rates not above the display's.
        assertEquals("mode=2,fps=120", device.deviceConfig("game_overlay", FF));
        assertEquals("KHÔI PHỤC", text(dialog, R.id.btnPerformanceAction));

        // Without the Game Manager the display itself is held at its highest rate.
        device.setGameServiceAvailable(false);
        // Tapping the MAX variant reruns the state check, which now sees no game service, shows
        // the compatibility note and hides the sensitivity controls.
        click(dialog, R.id.btnPerformanceMax);
        assertTrue(dialog.findViewById(R.id.tvPerformanceCompatibility).isShown());
        assertEquals(View.GONE, dialog.findViewById(R.id.performanceSensitivityGroup).getVisibility());
        act(dialog);
        // Both the minimum and the peak rate are set to 144, so the display is held at its top
        // mode rather than only allowed to reach it.
        assertEquals("144", device.setting("system", "min_refresh_rate"));
        assertEquals("144", device.setting("system", "peak_refresh_rate"));
        assertEquals("KHÔI PHỤC", text(dialog, R.id.btnPerformanceAction));
    }

    @Test
    public void aLegacySensitivityIsMovedToTheNewScale() {
        app.getSharedPreferences("performance_ui", 0).edit().putInt("sensitivity_max", 100).commit();
        start();
        Dialog dialog = open(R.id.rowGamePerformance);
        // Only MAX takes the legacy value; FF has no saved scale and shows 1000.
        assertEquals("Tăng nhạy game: 1000", text(dialog, R.id.tvPerformanceSensitivity));
        click(dialog, R.id.btnPerformanceMax);
        assertEquals("Tăng nhạy game: 520", text(dialog, R.id.tvPerformanceSensitivity));
        // The bar starts at scale 200, so its progress is the scale minus 200: 520 - 200 = 320.
        assertEquals(320, ((SeekBar) dialog.findViewById(R.id.seekPerformanceSensitivity)).getProgress());
        assertEquals(520, app.getSharedPreferences("performance_ui", 0).getInt("sensitivity_scale_v2_max", 0));

        dialog.findViewById(R.id.switchPerformanceSensitivity).performClick();
        settle(dialog);
        // The scale is written as a factor of 1000, so 520 becomes downscaleFactor=0.52.
        assertEquals("mode=2,downscaleFactor=0.52", device.deviceConfig("game_overlay", MAX));
    }

    @Test
    public void aFailedChangeWritesTheEarlierBoostAgainAndAFailedRollbackSaysSo() {
        start();
        Dialog dialog = open(R.id.rowGamePerformance);
        act(dialog);
        // From here every shell command starting with cmd game mode fails, while device_config
        // writes still succeed.
        shizuku.failCommandsStartingWith("cmd game mode");
        CompoundButton toggle = dialog.findViewById(R.id.switchPerformanceSensitivity);
        toggle.performClick();
        settle(dialog);
        assertTrue(shizuku.commands().contains("device_config put game_overlay " + FF + " 'mode=2,fps=60,downscaleFactor=1.00'"));
        // The combined entry was written first, then the failed game mode step put the earlier
        // fps-only entry back and left the switch off.
        assertEquals("mode=2,fps=60", device.deviceConfig("game_overlay", FF));
        assertFalse(toggle.isChecked());
        assertEquals("KHÔI PHỤC", text(dialog, R.id.btnPerformanceAction));
        assertTrue(text(dialog, R.id.tvPerformanceLog).contains("hãy bấm KHÔI PHỤC."));
    }

    @Test
    public void theCheckDropsABoostTheDeviceLost() {
        start();
        Dialog dialog = open(R.id.rowGamePerformance);
        act(dialog);
        // Clears the FF entry behind the app's back; going to MAX and back to FF reruns the check,
        // which must then find no boost.
        device.putDeviceConfig("game_overlay", FF, null);
        click(dialog, R.id.btnPerformanceMax);
        click(dialog, R.id.btnPerformanceFf);
        assertEquals("TỐI ƯU", text(dialog, R.id.btnPerformanceAction));
        assertEquals("Chưa tối ưu Free Fire", text(dialog, R.id.tvPerformanceStatus));
    }
}
