/*
 * Holds one SharedState, created at class initialization and reachable through a static field.
 */
package unnamed;

public abstract class SharedHolder
{
    public static final SharedState holder;

    static {
        holder = new SharedState();
    }
}
