public final class ActorView extends AnimPlayer {

    private Actor target;

    public ActorView(AnimData data, Actor target) {
        super(data);
        this.target = target;
    }

    public final void onFrameStart() {
    }

    /**
     * Each end of a key animation counts down the target's repeats through releaseKey.
     */
    public final void onAnimationEnd() {
        target.releaseKey();
    }

    public final byte getFlip() {
        return target.getFlip();
    }

    /**
     * Uses the target's offset position, so drawing follows Gameplay's offsetX and offsetY.
     */
    public final int getBaseX() {
        return target.getX();
    }

    public final int getBaseY() {
        return target.getY();
    }

    public final void onMove(int x, int y) {
    }
}
