package unnamed;

import android.content.Context;

import androidx.annotation.RequiresApi;

public final class ContextHelper {
    /**
     * The package name app-op checks are made under (Android 10 and up).
     */
    @RequiresApi(29)
    public static String getOpPackageName(Context context) {
        return context.getOpPackageName();
    }
}
