/**
 * Animates a sprite at posX and posY, which per-frame movement shifts via onMove. animating turns
 * on at each setAnimation and off when loopsLeft reaches zero in onAnimationEnd; any count other
 * than -1 also stops looping at the last frame.
 */
public final class Sprite extends AnimPlayer {

    public int posX;
    public int posY;
    private byte flip;
    public boolean animating;
    private int loopsLeft = 1;

    public Sprite(AnimData data, int x, int y) {
        super(data);
        posX = x;
        posY = y;
        loopsLeft = 1;
    }

    public final void playWithLoops(int index, int loops) {
        // super is needed because this class's setAnimation calls playWithLoops.
        super.setAnimation(index);
        if (loops != -1) {
            loopTarget = -1;
        }
        loopsLeft = loops;
    }

    public final void setLoops(int loops) {
        if (loops != -1) {
            loopTarget = -1;
        }
        loopsLeft = loops;
    }

    public final void setAnimation(int index) {
        playWithLoops(index, -1);
    }

    public final void onFrameStart() {
        animating = true;
    }

    public final void onAnimationEnd() {
        loopsLeft--;
        if (loopsLeft == 0) {
            animating = false;
        }
    }

    public final byte getFlip() {
        return flip;
    }

    public final int getBaseX() {
        return posX;
    }

    public final int getBaseY() {
        return posY;
    }

    public final void onMove(int dx, int dy) {
        posX += dx;
        posY += dy;
    }
}
