/*
 * Saved view state that adds one boolean, enabled, to the parent's state and parcels it as the int
 * 1 or 0.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.customview.view.AbsSavedState;

public final class SavedState extends AbsSavedState {
        public static final Parcelable.Creator<SavedState> CREATOR = new CreatorFactory(6);
        public boolean enabled;

        public SavedState(Parcel source, ClassLoader loader) {
            super(source, loader);
            if (loader == null) {
                loader = SavedState.class.getClassLoader();
            }
            // Any int other than 1 reads back as false; the read has to follow the superclass
            // state, matching the order writeToParcel uses.
            this.enabled = source.readInt() == 1;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(this.enabled ? 1 : 0);
        }

        /**
         * Used when saving a new state; enabled starts as false here.
         */
        public SavedState(Parcelable superState) {
            super(superState);
        }
    }
