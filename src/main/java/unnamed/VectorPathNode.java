/*
 * Holds a named path as an array of PathNode for a vector element. The copy constructor takes the
 * source's name and a copy of its path data made by GlueEditorUtils.copyPathData. setPathData
 * either reuses the current nodes or swaps in a copy.
 */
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

    public VectorPathNode(final VectorPathNode sourceNode) {
        this.pathName = sourceNode.pathName;
        this.pathData = GlueEditorUtils.copyPathData(sourceNode.pathData);
    }

    public PathNode[] getPathData() {
        return this.pathData;
    }

    public String getPathName() {
        return this.pathName;
    }

    public void setPathData(final PathNode[] newData) {
        // Same-shaped data is written into the existing nodes, keeping them, and otherwise
        // pathData is replaced by a copy of newData.
        if (!GlueEditorUtils.isSameShape(this.pathData, newData)) {
            this.pathData = GlueEditorUtils.copyPathData(newData);
        }
        else {
            final PathNode[] pathData = this.pathData;
            // This loop depends on isSameShape having matched both the array length and each
            // params length to the current nodes. Anyone holding the old nodes sees the new
            // values.
            for (int i = 0; i < newData.length; ++i) {
                pathData[i].type = newData[i].type;
                for (int j = 0; j < newData[i].params.length; ++j) {
                    pathData[i].params[j] = newData[i].params[j];
                }
            }
        }
    }
}
