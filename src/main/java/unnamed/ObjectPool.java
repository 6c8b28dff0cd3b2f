package unnamed;

import androidx.core.util.Pools;

/** A small pool of reusable objects. */
public class ObjectPool extends Pools.SimplePool<Object> {
    public ObjectPool(int maxPoolSize) {
        super(maxPoolSize);
    }
}
