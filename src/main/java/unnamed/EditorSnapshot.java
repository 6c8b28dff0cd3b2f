package unnamed;

import java.util.ArrayList;

/**
 * One undo/redo step of the glue editor: copies of the layers and the selected layer id.
 */
public final class EditorSnapshot {
    public final ArrayList<GlueLayer> layers;
    public final long selectedId;

    public EditorSnapshot(ArrayList<GlueLayer> layers, long selectedId) {
        this.layers = layers;
        this.selectedId = selectedId;
    }
}
