/**
 * The y of the six rows (containers 0 to 5), 36 px apart as Gameplay's offsetY steps them.
 */
public final class Layout {
    public static final int[] rowY = { 60, 96, 132, 168, 204, 240 };
}
