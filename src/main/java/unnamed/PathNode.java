/*
 * Subclass of PathSegment that only adds a copying constructor.
 */
package unnamed;

/**
 * One command of path data (type, such as 'M' or 'L', and its numbers).
 */
public class PathNode extends PathSegment {
    public PathNode(PathSegment source) {
        super(source);
    }
}
