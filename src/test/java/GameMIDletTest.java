import static org.junit.Assert.*;

import org.junit.Test;

public class GameMIDletTest {

    @Test
    public void startShowsTheGameAndPlaysANormalRound() throws Exception {
        Host.start();
        // The beat loop runs by itself: the first note (beat 20) moves the performer into a row,
        // and its target appears there.
        for (int wait = 0; wait < 100 && Actor.firstInLayer(1) == null; wait++) {
            Thread.sleep(50);
        }
        assertTrue(Game.instance.isShown());
        assertFalse(Game.player.autoPlay);
        assertTrue(Gameplay.lastBeat >= 20);
        Target target = (Target) Actor.firstInLayer(1);
        assertNotNull(target);
        assertSame(target, Target.getRow(Game.player.container)[6]);
    }
}
