/*
 * Fetches a template's glue bundle into dest by passing the template's profile to
 * GlueBundleCache.fetchBundle, and returns what that call returns.
 */
package unnamed;

import android.app.Activity;

import java.io.File;

public final class PublicBundleFetcher {
    public static String fetch(Activity activity, GlueTemplate template, boolean isMax, File dest) throws Exception {
        return GlueBundleCache.fetchBundle(activity, template.profile, isMax, dest);
    }
}
