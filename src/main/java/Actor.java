import javax.microedition.lcdui.Graphics;

/**
 * Base of the performer and the targets. config is { layer, sprite set, goal, flip }. Targets live
 * in five layers of lists linked by next; the performer is in none.
 */
public abstract class Actor {

    /** Sprite sets by config[1]: 0 the performer, 1 the targets. Game loads them at start. */
    public static AnimData[] sprites = new AnimData[2];
    /** Targets cleared plus strikes landed in this round. */
    public static int progress;
    private static Actor[] layers = new Actor[5];

    public ActorView anim;
    public boolean enabled;
    public int baseX;
    public int baseY;
    public Actor next;
    public int[] config;

    public void init(int[] config, int x, int y) {
        this.config = config;
        baseX = x;
        baseY = y;
        enabled = true;
        anim = new ActorView(sprites[config[1]], this);
    }

    public int getX() {
        return baseX;
    }

    public int getY() {
        return baseY;
    }

    public byte getFlip() {
        return (byte) config[3];
    }

    public void releaseKey() {
    }

    public static Actor firstInLayer(int layer) {
        return layers[layer];
    }

    /**
     * A target of kind type in row takes the first free cell from the one under x towards cell 0.
     * With no free cell none is created.
     */
    public static void spawn(int type, int x, int row) {
        Target[] cells = Target.getRow(row);
        int cell = (x - 3) / 26;
        while (cell >= 0 && cells[cell] != null) {
            cell--;
        }
        if (cell < 0) {
            return;
        }
        Actor target = new Target(type, row, cell);
        target.next = layers[target.config[0]];
        layers[target.config[0]] = target;
    }

    /**
     * The beat's pass over the layers: enabled actors update, disabled ones leave their layer.
     */
    public static void updateLayers(int beat) {
        for (int k = 0; k < layers.length; k++) {
            Actor prev = null;
            for (Actor actor = layers[k]; actor != null; actor = actor.next) {
                if (actor.enabled) {
                    actor.update(beat);
                    prev = actor;
                } else if (prev == null) {
                    layers[k] = actor.next;
                } else {
                    prev.next = actor.next;
                }
            }
        }
    }

    public void update(int beat) {
        tick();
    }

    public void tick() {
        anim.advance();
    }

    public void draw(Graphics g) {
        anim.draw(g);
        paint(g);
    }

    public void paint(Graphics g) {
    }

    /** A layered actor leaves the round. */
    public void restart() {
    }

    public int getProgress() {
        return progress;
    }

    public int getGoal() {
        return config[2];
    }

    public void strike(int x) {
        progress++;
        Sprite effect = EffectPool.acquire(0);
        effect.posX = x;
        effect.posY = getY();
    }
}
