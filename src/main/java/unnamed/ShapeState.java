package unnamed;

/**
 * What a ShapeDrawableBase draws: a rounded rectangle of one fill colour.
 */
public class ShapeState {
    public int fillColor;
    public float cornerRadius;

    public ShapeState(int fillColor, float cornerRadius) {
        this.fillColor = fillColor;
        this.cornerRadius = cornerRadius;
    }
}
