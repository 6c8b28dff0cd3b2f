/*
 * Reads colour state lists from a TypedArray, preferring AppCompat resolution for referenced
 * resources.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;

import androidx.appcompat.content.res.AppCompatResources;

/** A TypedArray whose colour lists are resolved through AppCompat (so themed lists work everywhere). */
public final class TintedAttributes {
    public Context context;
    public TypedArray array;

    /**
     * context and array must both be set before this is called.
     */
    public ColorStateList getColorStateList(int index) {
        if (array.hasValue(index)) {
            int resourceId = array.getResourceId(index, 0);
            // A literal colour has no resource id, so it is read from the array directly, as is
            // any list AppCompat cannot resolve.
            if (resourceId != 0) {
                ColorStateList list = AppCompatResources.getColorStateList(context, resourceId);
                if (list != null) {
                    return list;
                }
            }
        }
        return array.getColorStateList(index);
    }
}
