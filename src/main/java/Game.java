import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The game screen and its beat loop: one beat every 50 ms.
 */
public final class Game extends Canvas implements Runnable {

    /** Target kind of each note. */
    public static int[] spawnTypes = { 0, 1, 2, 1 };
    /** The beat at which the pattern begins. */
    public static int[] startBeats = { 10 };
    public static Gameplay player;
    static Game instance;

    /**
     * A lead-in of two entries, then eight segments of four entries: [gap, 1, note, hit] plays a
     * note, [gap, 0, 0, 0] is a rest. Each segment's first gap leaves room for the ball throw.
     */
    private static final int[] PATTERN = {
        10, 1, 0, 1,  20, 1, 1, 2,
        90, 1, 0, 1,  20, 1, 1, 2,  20, 1, 2, 1,  20, 0, 0, 0,
        90, 1, 1, 1,  20, 1, 2, 3,  20, 0, 0, 0,  20, 1, 0, 1,
        90, 1, 2, 2,  20, 0, 0, 0,  20, 1, 3, 1,  20, 1, 0, 2,
        90, 0, 0, 0,  20, 1, 1, 2,  20, 1, 0, 1,  20, 1, 2, 1,
        90, 1, 3, 2,  20, 1, 0, 1,  20, 0, 0, 0,  20, 1, 1, 3,
        90, 1, 0, 3,  20, 1, 2, 1,  20, 1, 1, 1,  20, 0, 0, 0,
        90, 1, 2, 1,  20, 0, 0, 0,  20, 1, 0, 2,  20, 1, 3, 1,
        90, 1, 1, 2,  20, 1, 3, 1,  20, 0, 0, 0,  20, 1, 2, 2,
    };
    private static final int GOAL = 30;

    private GameMIDlet midlet;
    volatile Thread thread;
    private int beat;
    boolean finished;
    boolean won;

    public Game(GameMIDlet midlet) {
        this.midlet = midlet;
        instance = this;
        Gameplay.pattern = PATTERN;
        Gameplay.patternBase = 8;
        Gameplay.segmentLength = 16;
        try {
            Actor.sprites[0] = AnimLoader.load("/player", false, ResourceContext.current());
            Actor.sprites[1] = AnimLoader.load("/target", true, ResourceContext.current());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Drawn at x 162, where the ball and the spawns start; container 3 meets row 3.
        player = new Gameplay(new int[] { 0, 0, GOAL, 1 }, 240, Layout.rowY[3] + 40);
    }

    public void start(boolean autoPlay) {
        beat = 0;
        Actor.progress = 0;
        finished = false;
        player.begin(autoPlay);
        thread = new Thread(this);
        thread.start();
    }

    public void run() {
        Thread self = Thread.currentThread();
        while (thread == self) {
            long next = System.currentTimeMillis() + 50;
            playBeat(beat++);
            long wait = next - System.currentTimeMillis();
            if (wait > 0) {
                try {
                    Thread.sleep(wait);
                } catch (InterruptedException ex) {
                    return;
                }
            }
        }
    }

    /**
     * One beat: the performer, then the layered actors, then the effects, each released once it
     * has ended.
     */
    void playBeat(int beat) {
        player.update(beat);
        Actor.updateLayers(beat);
        EffectNode node = EffectPool.activeHead;
        while (node != null) {
            EffectNode next = node.next;
            node.sprite.advance();
            if (!node.sprite.animating) {
                EffectPool.release(node.sprite);
            }
            node = next;
        }
    }

    protected void paint(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, getWidth(), getHeight());
        for (int k = 0; k < 5; k++) {
            for (Actor actor = Actor.firstInLayer(k); actor != null; actor = actor.next) {
                if (actor.enabled) {
                    actor.draw(g);
                }
            }
        }
        player.draw(g);
        for (EffectNode node = EffectPool.activeHead; node != null; node = node.next) {
            node.sprite.draw(g);
        }
        if (finished) {
            g.setColor(0xFFFFFF);
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
            g.drawString(won ? "ROUND WON" : "ROUND OVER", getWidth() / 2, 20, Graphics.TOP | Graphics.HCENTER);
            g.drawString(player.getProgress() + " / " + player.getGoal(), getWidth() / 2, 44, Graphics.TOP | Graphics.HCENTER);
        }
    }

    public static void refresh(boolean now) {
        instance.repaint();
        if (now) {
            instance.serviceRepaints();
        }
    }

    /**
     * Stops the beat loop and shows the result; quit also ends the MIDlet.
     */
    public static void finish(boolean won, boolean quit) {
        instance.thread = null;
        instance.won = won;
        instance.finished = true;
        if (quit) {
            instance.midlet.notifyDestroyed();
        }
        refresh(false);
    }

    protected void keyPressed(int keyCode) {
        if (keyCode == KEY_STAR) {
            start(true);
        } else if (keyCode == KEY_POUND) {
            start(false);
        } else if (keyCode == KEY_NUM0) {
            player.restart();
        }
    }

    protected void keyReleased(int keyCode) {
        player.onRelease();
    }

    protected void pointerPressed(int x, int y) {
        player.checkHit(x, y, null);
    }
}
