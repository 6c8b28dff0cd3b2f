package unnamed;

import java.util.Map;

/** Key-value state handle. Nothing reads the state, so none is kept. */
public final class StateHandle {
    public StateHandle() {
    }

    public StateHandle(Map<String, Object> initialState) {
    }
}
