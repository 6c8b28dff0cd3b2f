package unnamed;

/**
 * Marker for listeners handed to GlueLayerEditorView.setListener. The editor expects an
 * GlueCreatorHolder behind it.
 */
public interface ActivityHolderContract {
}
