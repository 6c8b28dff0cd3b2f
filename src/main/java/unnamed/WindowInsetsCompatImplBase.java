/*
 * Base for builders of a WindowInsetsWrapper. Subclasses supply setInsetMargins and
 * replaceSystemInsets. buildCompat returns the source wrapper after merging the per-type insets
 * into the system-window insets.
 */
package unnamed;

/**
 * Builds a WindowInsetsWrapper. insetTypes holds insets per type (index 0 status bars, 1 navigation
 * bars, null where not set); before building they are folded into the system-window insets.
 */
public abstract class WindowInsetsCompatImplBase {
    public final WindowInsetsWrapper source;
    /**
     * Null until a subclass fills it. A missing index or a null entry counts as not set.
     */
    public InsetValues[] insetTypes;

    public WindowInsetsCompatImplBase() {
        this(new WindowInsetsWrapper(null));
    }

    public WindowInsetsCompatImplBase(WindowInsetsWrapper source) {
        this.source = source;
    }

    /**
     * The system-window insets become, side by side, the larger of the status-bar and
     * navigation-bar insets that were set. Nothing changes when neither was set.
     */
    public void prepareInsetTypes() {
        if (insetTypes == null) {
            return;
        }
        InsetValues statusBars = insetTypes.length > 0 ? insetTypes[0] : null;
        InsetValues navigationBars = insetTypes.length > 1 ? insetTypes[1] : null;
        if (statusBars == null && navigationBars == null) {
            return;
        }
        // A single set type stands for both, so the merge keeps its values unchanged. With both
        // set, status (0,24,0,0) and navigation (0,0,0,48) give (0,24,0,48).
        if (statusBars == null) {
            statusBars = navigationBars;
        } else if (navigationBars == null) {
            navigationBars = statusBars;
        }
        replaceSystemInsets(new InsetValues(Math.max(statusBars.left, navigationBars.left),
                Math.max(statusBars.top, navigationBars.top),
                Math.max(statusBars.right, navigationBars.right),
                Math.max(statusBars.bottom, navigationBars.bottom)));
    }

    public WindowInsetsWrapper buildCompat() {
        prepareInsetTypes();
        // The wrapper returned is the one given at construction; the merge reaches it only through
        // replaceSystemInsets.
        return source;
    }

    public abstract void setInsetMargins(InsetValues insetMargins);

    public abstract void replaceSystemInsets(InsetValues systemInsets);
}
