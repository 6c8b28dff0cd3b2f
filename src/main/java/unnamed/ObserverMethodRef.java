/*
 * Value that pairs a reflected method with its call form. Equality and hashing use only callType
 * and the method's name, so same-named methods from different classes count as equal.
 */
package unnamed;

import java.lang.reflect.Method;

/**
 * One observer method and how it is called: 0 with no arguments, 1 with the owner, 2 with the owner
 * and the event.
 */
public final class ObserverMethodRef {
    public int callType;
    public Method method;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ObserverMethodRef)) {
            return false;
        }
        ObserverMethodRef other = (ObserverMethodRef) obj;
        return callType == other.callType && method.getName().equals(other.method.getName());
    }

    @Override
    public int hashCode() {
        // Consistent with equals: callType 2 with the name "m" hashes to 62 + "m".hashCode().
        return callType * 31 + method.getName().hashCode();
    }
}
