/*
 * Key-value state handle that can be created empty or from an initial map.
 */
package unnamed;

import java.util.Map;

/** Key-value state handle. */
public final class StateHandle {
    public StateHandle() {
    }

    public StateHandle(Map<String, Object> initialState) {
    }
}
