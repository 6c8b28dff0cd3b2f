/*
 * Mutable holder of an ARGB fill colour and a corner radius, read by ShapeDrawableBase each time
 * it draws.
 */
package unnamed;

/**
 * What a ShapeDrawableBase draws: a rounded rectangle of one fill colour.
 */
public class ShapeState {
    public int fillColor;
    public float cornerRadius;
}
