package unnamed;

public abstract class VectorPathNode extends VectorElement
{
    public PathNode[] pathData;
    public int pathCount;
    public String pathName;

    public VectorPathNode() {
        this.pathData = null;
        this.pathCount = 0;
    }

    /**
     * Copies the name and the path data through copyPathData; pathCount is not copied.
     */
    public VectorPathNode(final VectorPathNode vectorPathNode) {
        this.pathName = vectorPathNode.pathName;
        this.pathData = GlueEditorUtils.copyPathData(vectorPathNode.pathData);
    }

    public PathNode[] getPathData() {
        return this.pathData;
    }

    public String getPathName() {
        return this.pathName;
    }

    public void setPathData(final PathNode[] array) {
        // Same-shaped data is written into the existing nodes, keeping them, and otherwise
        // pathData is replaced by a copy of array.
        if (!GlueEditorUtils.isSameShape(this.pathData, array)) {
            this.pathData = GlueEditorUtils.copyPathData(array);
        }
        else {
            final PathNode[] pathData = this.pathData;
            for (int i = 0; i < array.length; ++i) {
                pathData[i].type = array[i].type;
                for (int j = 0; j < array[i].params.length; ++j) {
                    pathData[i].params[j] = array[i].params[j];
                }
            }
        }
    }
}
