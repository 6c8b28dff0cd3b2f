package unnamed;

/**
 * Marker for listeners handed to GlueLayerEditorView.setListener. The editor expects an
 * ActivityHolder4 behind it.
 */
public interface ActivityHolderContract {
}
