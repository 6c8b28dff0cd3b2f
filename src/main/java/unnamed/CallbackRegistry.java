/*
 * Inverts a map from observer method to lifecycle event into one handler list per event, then
 * calls a list's methods reflectively on a target. The constructor keeps the original map and
 * builds eventHandlers from it. invokeCallbacks takes one of those lists and chooses the arguments
 * for each method from its callType.
 */
package unnamed;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class CallbackRegistry
{
    public final HashMap handlerEvents;
    public final HashMap eventHandlers;

    /**
     * Each key must be an ObserverMethodRef and each value a LifecycleEvent, or the casts throw
     * ClassCastException. Methods that share an event are added in the map's iteration order.
     */
    public CallbackRegistry(HashMap handlerEvents) {
        this.handlerEvents = handlerEvents;
        this.eventHandlers = new HashMap();
        Iterator iterator = handlerEvents.entrySet().iterator();
        while (iterator.hasNext())
        {
            Map.Entry entry = (Map.Entry) iterator.next();
            LifecycleEvent event = (LifecycleEvent) entry.getValue();
            List handlers = (List) eventHandlers.get(event);
            // The first method seen for an event creates that event's list.
            if (handlers == null) {
                handlers = new ArrayList();
                eventHandlers.put(event, handlers);
            }
            handlers.add((ObserverMethodRef) entry.getKey());
        }
    }

    public static void invokeCallbacks(List handlers, LifecycleSource source, LifecycleEvent event, Listener target) {
        // A null list, such as the result of eventHandlers.get for an event with no handlers, does
        // nothing.
        if (handlers != null) {
            // Walks from the end, so handlers run in reverse of insertion order: a list [a, b, c]
            // calls c, then b, then a.
            for (int i = handlers.size() - 1; i >= 0; --i) {
                ObserverMethodRef ref = (ObserverMethodRef) handlers.get(i);
                Method method = ref.method;

                try {
                    // call type: 0 = no arguments, 1 = owner only, 2 = owner and event
                    int callType = ref.callType;
                    if (callType != 0) {
                        if (callType != 1) {
                            // A callType other than 0, 1 or 2 is skipped without any error.
                            if (callType == 2) {
                                method.invoke(target, source, event);
                            }
                        } else {
                            method.invoke(target, source);
                        }
                    } else {
                        // A null argument array is accepted by Method.invoke for a method with no
                        // parameters.
                        method.invoke(target, null);
                    }
                } catch (InvocationTargetException e) {
                    // Unwraps the observer's own exception so the RuntimeException's cause is the
                    // real failure, not the reflection wrapper.
                    throw new RuntimeException("Failed to call observer method", e.getCause());
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        }

    }

}
