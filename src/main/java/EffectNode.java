/**
 * A pooled effect. Its sprite plays the effect's animation once, so it stops animating when it has
 * ended.
 */
public final class EffectNode {
    public Sprite sprite;
    public EffectNode next;
    public EffectNode nextFree;

    public EffectNode(Sprite sprite, int animation) {
        this.sprite = sprite;
        reuse(animation);
    }

    public final void reuse(int animation) {
        sprite.playWithLoops(animation, 1);
    }
}
