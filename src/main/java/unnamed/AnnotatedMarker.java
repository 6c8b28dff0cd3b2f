/*
 * Marks a Kotlin reflection element that carries annotations and adds no members of its own.
 */
package unnamed;

import kotlin.reflect.KAnnotatedElement;

public interface AnnotatedMarker extends KAnnotatedElement {
}
