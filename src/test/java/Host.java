import javax.microedition.lcdui.Image;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator's headless host, as the README's headless run does.
 */
final class Host {

    static void start() {
        if (Game.instance == null) {
            Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "GameMIDlet" });
        }
    }

    /** Stops the beat loop, so that the test plays the beats, and begins a clean round. */
    static Gameplay newRound(boolean autoPlay) throws InterruptedException {
        start();
        Game.instance.thread = null;
        Thread.sleep(120);
        Game.instance.finished = false;
        clearTargets();
        EffectPool.activeHead = null;
        EffectPool.freeHead = null;
        Actor.progress = 0;
        Game.player.state = 4;
        Game.player.begin(autoPlay);
        return Game.player;
    }

    static void clearTargets() {
        for (int k = 0; k < 5; k++) {
            for (Actor actor = Actor.firstInLayer(k); actor != null; actor = actor.next) {
                actor.restart();
            }
        }
        Actor.updateLayers(0);
    }

    static void play(int from, int to) {
        for (int beat = from; beat < to; beat++) {
            Game.instance.playBeat(beat);
        }
    }

    static int rgb(Image image, int x, int y) {
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, x, y, 1, 1);
        return pixel[0] & 0xFFFFFF;
    }
}
