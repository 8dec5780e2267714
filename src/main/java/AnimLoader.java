/*
 * Turns a text resource and a set of PNGs into an AnimData. load reads the arrays through
 * readArray, which takes a length and then that many values from readInt, and closes the text
 * stream before it opens any image. Each module's image is then kept whole or cut into its tiles,
 * with every tile made once per flip.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import javax.microedition.lcdui.Image;

/**
 * Reads an animation file: whitespace-separated decimal ints, '#' starts a comment to the end of
 * the line. Eleven arrays follow, each written as its length then its values. Module m's image is
 * the resource name + "_" + m + ".png".
 */
public final class AnimLoader {

    // drawRegion transforms for flips 0, 1 and 2, as drawTile uses them
    private static final int[] FLIP_TRANSFORMS = { javax.microedition.lcdui.game.Sprite.TRANS_NONE,
            javax.microedition.lcdui.game.Sprite.TRANS_MIRROR, javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT180 };

    /**
     * The reads must follow the file's order, since nothing in the data names the arrays; one
     * value too many or too few shifts every array after it.
     */
    public static AnimData load(String name, boolean prerender, ResourceContext context) throws IOException {
        AnimData data = new AnimData();
        InputStream in = context.open(name);
        try {
            data.animRanges = readArray(in);
            data.animFrames = toShorts(readArray(in));
            data.frameRanges = readArray(in);
            data.frameParts = readArray(in);
            data.anchorSizes = readArray(in);
            data.tileRects = toShorts(readArray(in));
            data.imageOffsets = readArray(in);
            data.arcs = readArray(in);
            data.lines = readArray(in);
            data.rects = readArray(in);
            data.roundRects = readArray(in);
        } finally {
            in.close();
        }

        data.prerendered = prerender;
        data.images = new Vector();
        // Every entry of imageOffsets needs its PNG; one that cannot be opened ends load with an
        // IOException.
        for (int m = 0; m < data.imageOffsets.length; m++) {
            in = context.open(name + "_" + m + ".png");
            Image image;
            try {
                image = Image.createImage(in);
            } finally {
                in.close();
            }
            if (!prerender) {
                data.images.addElement(new Image[] { image });
                continue;
            }
            // A module's tiles run up to the next module's first tile, or to the end of tileRects.
            int first = data.imageOffsets[m];
            // tileRects holds four values per tile, passed to createImage as x, y, width and
            // height, so its length over four counts the tiles. With imageOffsets { 0, 3 } and 20
            // values, module 0 takes tiles 0 to 2 and module 1 takes tiles 3 and 4.
            int end = m + 1 < data.imageOffsets.length ? data.imageOffsets[m + 1] : data.tileRects.length >> 2;
            Image[][] tiles = new Image[end - first][3];
            for (int t = first; t < end; t++) {
                int offset = t << 2;
                for (int flip = 0; flip < 3; flip++) {
                    // Tile t's values start at tileRects[t * 4]. The flip index picks the
                    // transform, so tiles[i][f] holds the tile as flip f shows it.
                    tiles[t - first][flip] = Image.createImage(image, data.tileRects[offset], data.tileRects[offset + 1],
                            data.tileRects[offset + 2], data.tileRects[offset + 3], FLIP_TRANSFORMS[flip]);
                }
            }
            data.images.addElement(tiles);
        }
        return data;
    }

    private static int[] readArray(InputStream in) throws IOException {
        int[] values = new int[readInt(in)];
        for (int i = 0; i < values.length; i++) {
            values[i] = readInt(in);
        }
        return values;
    }

    private static short[] toShorts(int[] values) {
        short[] shorts = new short[values.length];
        for (int i = 0; i < values.length; i++) {
            // The cast keeps the low 16 bits, so 40000 is stored as -25536.
            shorts[i] = (short) values[i];
        }
        return shorts;
    }

    private static int readInt(InputStream in) throws IOException {
        int c = in.read();
        // Any byte up to the space, -1 included, is a separator. Testing for -1 inside the loop
        // makes a stream that ends before a token throw.
        while (c <= ' ' || c == '#') {
            if (c == -1) {
                throw new IOException("animation data ends early");
            }
            if (c == '#') {
                while (c != '\n' && c != -1) {
                    c = in.read();
                }
            } else {
                c = in.read();
            }
        }
        StringBuffer digits = new StringBuffer();
        while (c > ' ') {
            digits.append((char) c);
            c = in.read();
        }
        try {
            // A '#' right after digits joins the token, so "5#x" fails to parse; a comment must
            // follow whitespace. A leading minus is accepted.
            return Integer.parseInt(digits.toString());
        } catch (NumberFormatException ex) {
            throw new IOException("not a number in animation data: " + digits);
        }
    }
}
