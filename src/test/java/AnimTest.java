import static org.junit.Assert.*;

import java.io.IOException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.Test;

public class AnimTest {

    /** A player at 100, 100 with the flip the test sets, recording its callbacks. */
    static final class Probe extends AnimPlayer {
        byte flip;
        int ends;
        int movedX;
        int movedY;

        Probe(AnimData data) {
            super(data);
        }

        public void onFrameStart() {
        }

        public void onAnimationEnd() {
            ends++;
        }

        public void onMove(int dx, int dy) {
            movedX += dx;
            movedY += dy;
        }

        public int getBaseX() {
            return 100;
        }

        public int getBaseY() {
            return 100;
        }

        public byte getFlip() {
            return flip;
        }
    }

    @Test
    public void drawsTheResourcesTilesPlainAndPrerenderedAndShapes() throws Exception {
        Host.start();
        AnimData target = AnimLoader.load("/target", true, ResourceContext.current());
        assertTrue(target.prerendered);
        assertEquals(20, ((Image[][]) target.images.elementAt(0))[2][1].getWidth());
        Image screen = Image.createImage(240, 320);
        Graphics g = screen.getGraphics();

        // The performer's strike pose, mirrored: its head's eye block moves to the left side.
        Probe performer = new Probe(AnimLoader.load("/player", false, ResourceContext.current()));
        performer.flip = 1;
        performer.setAnimation(5);
        performer.draw(g);
        assertEquals(0x202020, Host.rgb(screen, 95, 82));
        assertEquals(0xF0C090, Host.rgb(screen, 103, 82));
        assertEquals(0xFF8000, Host.rgb(screen, 81, 92)); // filled round rect, left of the body
        assertEquals(0x804020, Host.rgb(screen, 99, 101)); // filled rect
        assertEquals(0xE0E0E0, Host.rgb(screen, 103, 106)); // line

        // A prerendered target tile, plain and then as a mirrored part.
        Sprite tile = new Sprite(target, 50, 200);
        tile.setAnimation(1);
        tile.draw(g);
        assertEquals(0xA0FFA0, Host.rgb(screen, 54, 200));
        tile.seekFrame(1);
        tile.draw(g);
        assertEquals(0x30C040, Host.rgb(screen, 54, 200));
        assertEquals(0xA0FFA0, Host.rgb(screen, 70, 200));

        Sprite ball = new Sprite(AnimLoader.load("/ball", false, ResourceContext.current()), 150, 250);
        ball.setAnimation(2);
        ball.draw(g);
        assertEquals(0x3060F0, Host.rgb(screen, 150, 250)); // filled arc
        Sprite effect = new Sprite(AnimLoader.load("/effect", false, ResourceContext.current()), 200, 60);
        effect.setAnimation(0);
        effect.seekFrame(1);
        effect.draw(g);
        assertEquals(0xFFFFFF, Host.rgb(screen, 204, 60)); // line inside an arc outline

        try {
            AnimLoader.load("/missing", false, ResourceContext.current());
            fail();
        } catch (IOException expected) {
        }
    }

    /** Animation 0 is frames 0 and 1, animation 1 is frame 2. Frame 0 shows entry 1, two anchors. */
    private static AnimData steps() {
        AnimData data = new AnimData();
        data.animRanges = new int[] { 0, 1, 2, 2 };
        data.animFrames = new short[] { 1, 1, 0, 0, 0, 0, 3, 4, 0, 0, 0, 0 };
        data.frameRanges = new int[] { 0, 0, 0, 12 };
        data.frameParts = new int[] { 0, 5, 6, 15, 0, 0, 0, 5, 1, 5, 6, 15 };
        data.anchorSizes = new int[] { 10, 20, 30, 40 };
        return data;
    }

    @Test
    public void framesHoldMoveLoopAndEnd() {
        Probe player = new Probe(steps());
        player.setAnimation(0);
        player.advance();
        assertEquals(0, player.frame); // hold 1, plus one advance after setAnimation
        player.advance();
        assertEquals(1, player.frame);
        assertEquals(3, player.movedX);
        assertEquals(4, player.movedY);
        player.advance();
        assertEquals(0, player.frame); // loop target 0
        player.advance();
        assertEquals(1, player.frame); // entered by a step, frame 0 holds one advance less
        assertEquals(6, player.movedX);
        assertEquals(0, player.ends);

        player.flip = 1;
        player.loopTarget = -1;
        player.seekFrame(0);
        player.advance();
        player.advance();
        assertEquals(3, player.movedX); // mirrored movement
        assertEquals(12, player.movedY);
        player.advance();
        player.advance();
        assertEquals(1, player.frame); // no loop target: stays on the last frame
        assertEquals(2, player.ends);
    }

    @Test
    public void findAnchorCountsAnchorPartsAndMirrorsThem() {
        Probe player = new Probe(steps());
        player.setAnimation(0);
        assertArrayEquals(new int[] { 5, 6, 30, 40 }, player.findAnchor(1));
        assertNull(player.findAnchor(2));
        player.flip = 1;
        assertEquals(-15, player.findAnchor(0)[0]);
        player.flip = 2;
        assertEquals(-46, player.findAnchor(1)[1]);
        player.setAnimation(1);
        assertNull(player.findAnchor(0));
    }

    @Test
    public void drawTileCombinesPartAndPlayerFlips() throws Exception {
        Host.start();
        Probe player = new Probe(AnimLoader.load("/target", false, ResourceContext.current()));
        Image screen = Image.createImage(240, 320);
        Graphics g = screen.getGraphics();
        // { player flip, part flip, x of the tile's light stripe (-1: not drawn), its y }
        int[][] cases = { { 0, 0, 101, 110 }, { 1, 0, 97, 110 }, { 1, 1, 81, 110 }, { 2, 0, 101, 90 }, { 1, 2, -1, 0 } };
        for (int i = 0; i < cases.length; i++) {
            g.setClip(0, 0, 240, 320); // drawTile leaves the clip narrowed to the tile
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, 240, 320);
            player.flip = (byte) cases[i][0];
            player.drawTile(g, 0, 0, (byte) 0, 1, (byte) cases[i][1]);
            if (cases[i][2] < 0) {
                assertEquals(0xFFFFFF, Host.rgb(screen, 81, 110));
                assertEquals(0xFFFFFF, Host.rgb(screen, 101, 110));
            } else {
                assertEquals(0xA0FFA0, Host.rgb(screen, cases[i][2], cases[i][3]));
            }
        }
    }
}
