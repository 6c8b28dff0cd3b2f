package unnamed;

/**
 * One command of path data (type, such as 'M' or 'L', and its numbers). Same as PathSegment, under
 * the name vector paths use.
 */
public class PathNode extends PathSegment {
    public PathNode(PathSegment source) {
        super(source);
    }
}
