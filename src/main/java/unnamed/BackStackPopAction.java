package unnamed;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public final class BackStackPopAction implements BackStackAction {
    public final int recordIndex;
    public final androidx.fragment.app.m manager;

    public BackStackPopAction(androidx.fragment.app.m manager, int recordIndex) {
        this.manager = manager;
        this.recordIndex = recordIndex;
    }

    @Override
    public final boolean popRecords(ArrayList arrayList, ArrayList arrayList2) {
        androidx.fragment.app.m manager = this.manager;
        Fragment fragment = manager.x;
        int i = this.recordIndex;
        // With a negative recordIndex and x set, a true result from the child manager's K returns
        // false here, leaving this manager's records untouched.
        if (fragment != null && i < 0) {
            if (fragment.getChildFragmentManager().K(-1, 0)) {
                return false;
            }
        }
        return manager.L(arrayList, arrayList2, i, 1);
    }
}
