package unnamed;

import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * Walks the entries of a MapStorage by index. Each entry reads and writes the map directly, and
 * remove deletes the entry last returned.
 */
public final class MapIterator implements Iterator<Map.Entry> {
    public final MapStorage map;
    public int index = -1;
    public boolean removable;

    public MapIterator(MapStorage map) {
        this.map = map;
    }

    @Override
    public boolean hasNext() {
        return index + 1 < map.size();
    }

    @Override
    public Map.Entry next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        index++;
        removable = true;
        final int position = index;
        return new Map.Entry() {
            @Override
            public Object getKey() {
                return map.keyAt(position);
            }

            @Override
            public Object getValue() {
                return map.valueAt(position);
            }

            @Override
            public Object setValue(Object value) {
                return map.setValueAt(position, value);
            }
        };
    }

    @Override
    public void remove() {
        if (!removable) {
            throw new IllegalStateException();
        }
        map.removeAt(index);
        index--;
        removable = false;
    }
}
