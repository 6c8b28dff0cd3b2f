package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Environment;

import androidx.appcompat.content.res.AppCompatResources;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class CompatHelpers {
    /** The paths, relative to the game's data folder, where the named bundle may be found. */
    public static List<String> bundleCandidates(String bundleName) {
        ArrayList<String> candidates = new ArrayList<>();
        if (bundleName != null && !bundleName.isEmpty()) {
            candidates.add(ShizukuModInstaller.BUNDLE_DIR + "/" + bundleName);
        }
        return candidates;
    }

    /** True when one of the candidates can be read directly from the game's data folder. */
    public static boolean hasReadableInstall(Activity activity, boolean isMax, List<String> candidates) {
        return findReadableRoot(isMax, candidates) != null;
    }

    /** The game's data folder holding a readable candidate, or the default one. */
    public static File resolveGameRoot(Activity activity, boolean isMax, List<String> candidates) {
        File root = findReadableRoot(isMax, candidates);
        return root != null ? root : gameRoots(isMax)[0];
    }

    public static File[] gameRoots(boolean isMax) {
        String pkg = ToolsHelper.gamePackage(isMax);
        return new File[]{
                new File("/sdcard/Android/data", pkg),
                new File("/storage/emulated/0/Android/data", pkg),
                new File(new File(Environment.getExternalStorageDirectory(), "Android/data"), pkg)
        };
    }

    public static File findReadableRoot(boolean isMax, List<String> candidates) {
        if (candidates == null) {
            return null;
        }
        for (File root : gameRoots(isMax)) {
            for (String candidate : candidates) {
                File file = new File(root, candidate);
                try {
                    if (file.isFile() && file.canRead() && file.length() > 0L) {
                        return root;
                    }
                } catch (SecurityException ignored) {
                }
            }
        }
        return null;
    }

    public static ColorStateList getColorStateList(Context context, int resId) {
        return AppCompatResources.getColorStateList(context, resId);
    }
}
