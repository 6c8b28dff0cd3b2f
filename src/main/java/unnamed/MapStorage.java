package unnamed;

import androidx.collection.SimpleArrayMap;

/**
 * Array-backed map whose entries MapEntrySet and MapIterator expose.
 */
public class MapStorage<K, V> extends SimpleArrayMap<K, V> {
}
