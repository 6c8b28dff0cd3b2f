package unnamed;

import android.content.Context;

import androidx.annotation.RequiresApi;

public final class ContextHelper {
    @RequiresApi(29)
    public static String getOpPackageName(Context context) {
        return context.getOpPackageName();
    }
}
