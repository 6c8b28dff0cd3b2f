package unnamed;

import android.app.Activity;

import java.io.File;

public final class PublicBundleFetcher {
    /** Copies the template's server bundle (through the encrypted cache) to dest; returns its file name. */
    public static String fetch(Activity activity, GlueTemplate template, boolean isMax, File dest) throws Exception {
        return GlueBundleCache.fetchBundle(activity, template.profile, isMax, dest);
    }
}
