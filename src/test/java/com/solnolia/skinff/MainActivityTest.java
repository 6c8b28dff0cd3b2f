package com.solnolia.skinff;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void framesRunAsOnADevice() {
        // Android draws a frame between posted tasks; with no delay Robolectric's frames do too.
        ShadowChoreographer.setFrameDelay(Duration.ZERO);
    }

    @Test
    public void startShowsLoginDialogWithoutAValidKey() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        Dialog login = activity.loginDialog;
        assertNotNull(login);
        assertTrue(login.isShowing());
        assertNotNull(login.findViewById(R.id.edtKey));
    }
}
