/*
 * Static helpers that call Android's ContentInfo.Builder and WindowInsets APIs directly. One
 * creates a builder from a clip and source. Three set flags, a link URI or extras on a builder
 * that the caller keeps and later builds. Two read the top-left or top-right rounded corner from
 * window insets.
 */
package unnamed;

import android.content.ClipData;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContentInfo;
import android.view.RoundedCorner;
import android.view.WindowInsets;

public abstract class ContentInfoHelper {

    public static ContentInfo.Builder newContentInfoBuilder(ClipData clip,
                                                            int source) {
        return new ContentInfo.Builder(clip, source);
    }

    /**
     * Returns what the platform reports for that corner, which is null when the display has no
     * rounded corner there.
     */
    public static RoundedCorner getTopLeftRoundedCorner(WindowInsets insets) {
        return insets.getRoundedCorner(RoundedCorner.POSITION_TOP_LEFT);
    }

    public static void setContentFlags(ContentInfo.Builder builder,
                                       int flags) {
        builder.setFlags(flags);
    }

    public static void setContentLinkUri(ContentInfo.Builder builder, Uri uri) {
        builder.setLinkUri(uri);
    }

    public static void setContentExtras(ContentInfo.Builder builder, Bundle extras) {
        builder.setExtras(extras);
    }

    public static RoundedCorner getTopRightRoundedCorner(WindowInsets insets) {
        return insets.getRoundedCorner(RoundedCorner.POSITION_TOP_RIGHT);
    }
}
