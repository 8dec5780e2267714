/*
 * Checks the effect pool two ways. An effect started by a cleared target is released by playBeat
 * once its one loop ends, and acquire then reuses it. The second test releases nodes from the
 * middle and from the head of the active list.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;
import org.junit.Test;

public class EffectTest {

    @Test
    public void clearedTargetShowsAnEffectThatEndsAndIsReused() throws Exception {
        Host.newRound(false);
        // Cell (162 - 3) / 26 = 6, so the target sits in row 2, cell 6.
        Actor.spawn(1, 162, 2);
        Target target = Target.getRow(2)[6];
        target.hit();
        EffectNode node = EffectPool.activeHead;
        Sprite effect = node.sprite;
        assertTrue(effect.animating);
        assertEquals(target.baseX + 13, effect.posX);
        // strike takes the target's y, which is its row's y.
        assertEquals(Layout.rowY[2], effect.posY);
        Image screen = Image.createImage(240, 320);
        Game.instance.paint(screen.getGraphics());
        assertEquals(0xFFE040, Host.rgb(screen, effect.posX, effect.posY));

        Host.play(0, 12);
        assertNull(EffectPool.activeHead);
        assertSame(node, EffectPool.freeHead);
        assertFalse(effect.animating);
        // The only free node comes back as the active head, with its animation started again.
        assertSame(effect, EffectPool.acquire(0));
        assertTrue(effect.animating);
        assertSame(node, EffectPool.activeHead);
        assertNull(EffectPool.freeHead);
    }

    @Test
    public void releaseFromTheMiddleAndFromTheHead() throws Exception {
        Host.newRound(false);
        Sprite first = EffectPool.acquire(0);
        Sprite second = EffectPool.acquire(0);
        // acquire puts each node at the head of the active list, and release puts each one at the
        // head of the free list.
        Sprite third = EffectPool.acquire(0); // active: third, second, first
        EffectPool.release(second);
        assertSame(third, EffectPool.activeHead.sprite);
        assertSame(first, EffectPool.activeHead.next.sprite);
        EffectPool.release(third);
        assertSame(first, EffectPool.activeHead.sprite);
        assertNull(EffectPool.activeHead.next);
        assertSame(third, EffectPool.freeHead.sprite);
        assertSame(second, EffectPool.freeHead.nextFree.sprite);
        assertNull(EffectPool.freeHead.nextFree.nextFree);
    }
}
