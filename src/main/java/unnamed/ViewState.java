package unnamed;

/** The state of a dragged view handed to DragCallback.onFling. */
public interface ViewState {
}
