/*
 * A final pair of a layer list and an int tag, passed from the editor to the export task. The
 * fields cannot be reassigned, but the list's contents can still change.
 */
package unnamed;

import java.util.ArrayList;

/**
 * What the editor hands to the create-and-install task: copies of the layers taken on the UI
 * thread, so later edits cannot change a running export.
 */
public final class GlueExport {
    public final ArrayList<GlueLayer> layers;
    public final int tag;

    public GlueExport(ArrayList<GlueLayer> layers, int tag) {
        this.layers = layers;
        this.tag = tag;
    }
}
