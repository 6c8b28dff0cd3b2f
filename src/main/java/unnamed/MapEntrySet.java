/*
 * A set view over a MapStorage that takes its iteration and size from the backing map, so later
 * changes to the map show through. Adding an element throws UnsupportedOperationException.
 */
package unnamed;

import java.util.AbstractSet;
import java.util.Iterator;

public final class MapEntrySet extends AbstractSet {

    public final MapStorage backingMap;

    public MapEntrySet(MapStorage map) {
        this.backingMap = map;
    }

    @Override
    public final Iterator iterator() {
        return new MapIterator(backingMap);
    }

    @Override
    public final int size() {
        return backingMap.size();
    }
}
