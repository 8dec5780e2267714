/**
 * Pools effect Sprites in two static singly linked lists of EffectNode, active nodes through next
 * and free ones through nextFree. acquire loads the effect AnimData on first use, reuses a free
 * node or builds one, and pushes it on the active front; release unlinks the sprite's node onto
 * the free list.
 */
public final class EffectPool {

    public static AnimData effectSprites = null;
    public static EffectNode activeHead = null;
    public static EffectNode freeHead = null;

    public static Sprite acquire(int animation) {
        if (effectSprites == null) {
            try {
                effectSprites = AnimLoader.load("/effect", false, ResourceContext.current());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        EffectNode node;
        if (freeHead == null) {
            node = new EffectNode(new Sprite(effectSprites, 0, 0), animation);
        } else {
            node = freeHead;
            freeHead = freeHead.nextFree;
            node.reuse(animation);
        }

        if (activeHead == null) {
            activeHead = node;
        } else {
            node.next = activeHead;
            activeHead = node;
        }
        return node.sprite;
    }

    public static void release(Sprite sprite) {
        EffectNode node = activeHead;
        // The head is checked apart because the loop compares only each node's successor.
        if (activeHead.sprite != sprite) {
            for (EffectNode prev = activeHead; prev.next != null; prev = prev.next) {
                if (prev.next.sprite == sprite) {
                    node = prev.next;
                    prev.next = node.next;
                    node.next = null;
                    node.nextFree = null;
                    break;
                }
            }
        } else {
            activeHead = node.next;
        }

        if (freeHead == null) {
            freeHead = node;
        } else {
            node.nextFree = freeHead;
            freeHead = node;
        }
    }
}
