package unnamed;

import androidx.lifecycle.SavedStateHandle;

import java.util.Map;

/** Key-value state kept across process death, backed by a SavedStateHandle. */
public final class StateHandle {
    public final SavedStateHandle handle;

    public StateHandle() {
        this.handle = new SavedStateHandle();
    }

    public StateHandle(Map<String, Object> initialState) {
        this.handle = new SavedStateHandle(initialState);
    }
}
