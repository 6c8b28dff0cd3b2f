/*
 * Mutable path command whose copying constructor duplicates the number array, so changing one
 * copy's numbers never reaches the other.
 */
package unnamed;

import java.util.Arrays;

/** One command of SVG-style path data: its letter (such as 'M' or 'L') and its numbers. */
public class PathSegment {
    public char type;
    public float[] params;

    public PathSegment(char type, float[] params) {
        this.type = type;
        this.params = params;
    }

    /** Copies the command and its numbers, so the copy can be changed on its own. */
    public PathSegment(PathSegment source) {
        this.type = source.type;
        // A source with null params throws here.
        this.params = Arrays.copyOf(source.params, source.params.length);
    }
}
