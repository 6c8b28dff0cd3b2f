package unnamed;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.internal.CheckableImageButton;
import com.google.android.material.internal.NavigationMenuItemView;
import com.solnolia.skinff.R;

/**
 * One delegate serves several widget kinds, picked by type: 0 a CheckableImageButton, 1 a
 * MaterialButtonToggleGroup, 2 a DatePickerDialogFragment, anything else a NavigationMenuItemView.
 * The target must match the type or the cast throws ClassCastException.
 */
public final class AccessibilityStateDelegate extends BaseAccessibilityDelegate {
    public final Object target;
    public final int type;

    public AccessibilityStateDelegate(Object obj, int i) {
        this.type = i;
        this.target = obj;
    }

    @Override
    public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
        switch (this.type) {
            case 0:
                super.onInitializeAccessibilityEvent(host, event);
                event.setChecked(((CheckableImageButton) this.target).d);
                return;
            default:
                super.onInitializeAccessibilityEvent(host, event);
                return;
        }
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeWrapper info) {
        Object obj = this.target;
        switch (this.type) {
            case 0:
                super.onInitializeAccessibilityNodeInfo(host, info);
                CheckableImageButton checkableImageButton = (CheckableImageButton) obj;
                AccessibilityNodeInfo nodeInfo = info.nodeInfo;
                nodeInfo.setCheckable(checkableImageButton.e);
                nodeInfo.setChecked(checkableImageButton.d);
                return;
            case 1:
                super.onInitializeAccessibilityNodeInfo(host, info);
                MaterialButtonToggleGroup materialButtonToggleGroup = (MaterialButtonToggleGroup) obj;
                int i = MaterialButtonToggleGroup.k;
                // Stays -1 when the host is not a MaterialButton or is not found among the group's
                // children.
                int i2 = -1;
                if (host instanceof MaterialButton) {
                    int i3 = 0;
                    for (int i4 = 0; i4 < materialButtonToggleGroup.getChildCount(); i4++) {
                        if (materialButtonToggleGroup.getChildAt(i4) == host) {
                            i2 = i3;
                            break;
                        }
                        // Only earlier MaterialButton children for which c returns true advance
                        // the index, so other children do not shift the reported column.
                        if ((materialButtonToggleGroup.getChildAt(i4) instanceof MaterialButton) && materialButtonToggleGroup.c(i4)) {
                            i3++;
                        }
                    }
                }
                // The host must be a MaterialButton here. The cast runs whether or not the loop
                // above ran.
                MaterialButton materialButton = (MaterialButton) host;
                // Places the button in a single row, at the column counted above, spanning one
                // cell.
                info.setCollectionItemInfo(CollectionItemInfoWrapper.obtain(0, 1, i2, 1, materialButton.o));
                return;
            case 2:
                super.onInitializeAccessibilityNodeInfo(host, info);
                DatePickerDialogFragment datePickerDialogFragment = (DatePickerDialogFragment) obj;
                // The state description follows whether toggleView is visible (0 is View.VISIBLE).
                info.setStateDescription(datePickerDialogFragment.toggleView.getVisibility() == 0 ? datePickerDialogFragment.getString(R.string.mtrl_picker_toggle_to_year_selection) : datePickerDialogFragment.getString(R.string.mtrl_picker_toggle_to_day_selection));
                return;
            default:
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.nodeInfo.setCheckable(((NavigationMenuItemView) obj).x);
                return;
        }
    }
}
