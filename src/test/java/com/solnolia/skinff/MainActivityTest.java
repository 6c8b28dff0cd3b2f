package com.solnolia.skinff;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

// Real text measuring: the title's gradient waits for a title wider than 8 px.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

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
