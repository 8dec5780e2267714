import java.util.Vector;

/**
 * Animation data as AnimLoader reads it and AnimPlayer plays it. images holds one entry per module:
 * an Image[] { image }, or an Image[tiles][3] of the module's tiles per flip when prerendered.
 */
public final class AnimData {
    public int[] animRanges;
    public short[] animFrames;
    public int[] frameRanges;
    public int[] frameParts;
    public int[] anchorSizes;
    public short[] tileRects;
    public int[] imageOffsets;
    public int[] arcs;
    public int[] lines;
    public int[] rects;
    public int[] roundRects;
    public boolean prerendered;
    public Vector images;
}
