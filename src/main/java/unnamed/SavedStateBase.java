package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.customview.view.AbsSavedState;

/**
 * Saved view state that keeps the parent's state and writes it first.
 */
public abstract class SavedStateBase extends AbsSavedState {
    protected SavedStateBase(Parcelable superState) {
        super(superState);
    }

    protected SavedStateBase(Parcel source, ClassLoader loader) {
        super(source, loader);
    }
}
