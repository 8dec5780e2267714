public final class ActorView extends AnimPlayer {

    private Actor actor;

    public ActorView(AnimData data, Actor actor) {
        super(data);
        this.actor = actor;
    }

    public final void onFrameStart() {
    }

    /**
     * Each end of a key animation counts down the actor's repeats through releaseKey.
     */
    public final void onAnimationEnd() {
        actor.releaseKey();
    }

    public final byte getFlip() {
        return actor.getFlip();
    }

    /**
     * Uses the actor's offset position, so drawing follows Gameplay's offsetX and offsetY.
     */
    public final int getBaseX() {
        return actor.getX();
    }

    public final int getBaseY() {
        return actor.getY();
    }

    public final void onMove(int x, int y) {
    }
}
