package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;

/** Loads drawables through AppCompat, which also inflates vector drawables on old versions. */
public final class DrawableManager {
    private static final DrawableManager INSTANCE = new DrawableManager();

    private DrawableManager() {
    }

    public static DrawableManager get() {
        return INSTANCE;
    }

    public Drawable getDrawable(Context context, int resId) {
        return AppCompatResources.getDrawable(context, resId);
    }
}
