/**
 * A pooled effect. param is the effect's animation, played once, so the sprite stops animating when
 * it has ended.
 */
public final class EffectNode {
    public Sprite sprite;
    public EffectNode next;
    public EffectNode nextFree;

    public EffectNode(Sprite sprite, int param) {
        this.sprite = sprite;
        reuse(param);
    }

    public final void reuse(int param) {
        sprite.playWithLoops(param, 1);
    }
}
