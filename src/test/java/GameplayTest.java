/*
 * Drives a round beat by beat through Game.playBeat and its key and pointer handlers. It then
 * checks the performer's state, the target rows, progress and the pattern fields. The ball's kind
 * is read back from pixels. Where segments are chosen at random, the loops wait for a state and
 * animation instead of a fixed beat.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import org.junit.Test;

public class GameplayTest {

    /**
     * The index is the ball kind; ballKind compares row pixels against these colours.
     */
    private static final int[] BALL_COLOURS = { 0xE03030, 0x30C040, 0x3060F0 };

    /**
     * Plays from beat 0 until the segment-end throw has launched the ball, then clears the
     * targets; returns the next beat.
     */
    private static int playUntilThrown(Gameplay player) {
        int beat = 0;
        while (player.state != 2 || player.anim.animation != 1) {
            Game.instance.playBeat(beat++);
        }
        Gameplay.lastBeat += 1000; // no more notes while the test watches the ball
        // Clearing after the launch leaves only the targets a test spawns itself in the ball's
        // way.
        Host.clearTargets();
        return beat;
    }

    /** The kind of the ball drawn anywhere along row, or -1 when none is drawn there. */
    private static int ballKind(Gameplay player, int row) {
        Image screen = Image.createImage(240, 320);
        player.paint(screen.getGraphics());
        // Only the row's y line is scanned, left to right, so the leftmost ball pixel decides.
        for (int x = 0; x < 240; x++) {
            for (int kind = 0; kind < 3; kind++) {
                if (Host.rgb(screen, x, Layout.rowY[row]) == BALL_COLOURS[kind]) {
                    return kind;
                }
            }
        }
        return -1;
    }

    @Test
    public void notesMoveThePerformerAndSpawnTargetsSideBySide() throws Exception {
        Gameplay player = Host.newRound(false);
        Host.play(0, 21); // the lead-in starts at beat 10; its first entry [10, 1, 0, 1] fires at 20
        assertEquals(3, player.state);
        int row = player.container;
        assertEquals(Layout.rowY[row], player.getY());
        Host.play(21, 40);
        assertEquals(Game.spawnTypes[0], Target.getRow(row)[6].anim.animation);
        // The spawn at x 162 lands in cell (162 - 3) / 26 = 6. The next note is not due until beat
        // 40, so cell 5 is still empty.
        assertNull(Target.getRow(row)[5]);

        Host.play(40, 41); // [20, 1, 1, 2] ends the lead-in: a random segment follows
        // Segments begin at patternBase plus a multiple of segmentLength: with 8 and 16, segment 2
        // runs from 40 to 56.
        assertEquals(0, (Gameplay.patternPos - Gameplay.patternBase) % Gameplay.segmentLength);
        assertEquals(Gameplay.segmentLength, Gameplay.patternEnd - Gameplay.patternPos);
        Target[] cells = Target.getRow(player.container);
        // When the new segment keeps the same row, the lead-in's target still holds cell 6, so the
        // next targets start one cell further left.
        int first = row == player.container ? 5 : 6;
        Host.play(41, 60);
        assertEquals(Game.spawnTypes[1], cells[first].anim.animation);
        assertEquals(Game.spawnTypes[1], cells[first - 1].anim.animation);
        // The entry [20, 1, 1, 2] places two targets of note 1, each in the next free cell towards
        // 0, and no more.
        assertNull(cells[first - 2]);
    }

    @Test
    public void thrownBallClearsTargetsUntilOneOfItsKind() throws Exception {
        Gameplay player = Host.newRound(false);
        int beat = playUntilThrown(player);
        int row = player.container;
        int kind = ballKind(player, row);
        Actor.spawn((kind + 1) % 3, 162, row);
        Actor.spawn(kind, 162, row);
        Actor.spawn(kind, 162, row);
        // The test takes a copy because hit empties the cells while it still needs the targets.
        Target[] targets = (Target[]) Target.getRow(row).clone();
        Host.play(beat, beat + 100);
        // The other kind went into cell 6 and the ball's kind into cells 5 and 4. The ball clears
        // cell 6, then cell 5's own kind stops it, so cell 4 stays and progress is 2.
        assertFalse(targets[6].enabled);
        assertFalse(targets[5].enabled);
        assertTrue(targets[4].enabled);
        assertEquals(2, player.getProgress());
        assertEquals(-1, ballKind(player, row));
    }

    @Test
    public void ballWithNoTargetOfItsKindClearsTheRowAndRollsOff() throws Exception {
        Gameplay player = Host.newRound(false);
        int beat = playUntilThrown(player);
        int row = player.container;
        int kind = ballKind(player, row);
        for (int k = 0; k < 7; k++) {
            Actor.spawn((kind + 1) % 3, 162, row); // cells 6 down to 0
        }
        Host.play(beat, beat + 50);
        // After fifty beats the ball is still rolling along the row. After a hundred it has left,
        // and all seven targets count as progress.
        assertEquals(kind, ballKind(player, row));
        Host.play(beat + 50, beat + 100);
        assertEquals(-1, ballKind(player, row));
        assertArrayEquals(new Target[9], Target.getRow(row));
        assertEquals(7, player.getProgress());
    }

    @Test
    public void catchBallTakesKindZeroInAnyRowAndOthersInTheirOwn() throws Exception {
        Gameplay player = Host.newRound(false);
        playUntilThrown(player);
        int row = player.container;
        int kind = ballKind(player, row);
        // A ball of another kind in the same row is not caught.
        player.catchBall(row, (kind + 1) % 3);
        assertEquals(kind, ballKind(player, row));
        // In another row only kind 0 is caught, so kinds 1 and 2 stay drawn.
        player.catchBall((row + 1) % 6, kind);
        assertEquals(kind == 0 ? -1 : kind, ballKind(player, row));
        player.catchBall(row, kind);
        assertEquals(-1, ballKind(player, row));
    }

    @Test
    public void strikeLandsOnlyInTheHitWindow() throws Exception {
        Gameplay player = Host.newRound(false);
        int beat = 0;
        while (player.anim.animation != 8) { // key 8 of the opening chain, in state 0
            Game.instance.playBeat(beat++);
        }
        // Neither this press in state 0 nor the next one in state 3 lands a strike; only state 2
        // with animation 8 scores.
        Game.instance.pointerPressed(100, 0);
        while (player.state != 3) {
            Game.instance.playBeat(beat++);
        }
        Game.instance.pointerPressed(100, 0);
        assertEquals(0, player.getProgress());
        while (player.state != 2 || player.anim.animation != 8) {
            Game.instance.playBeat(beat++);
        }
        Game.instance.pointerPressed(100, 0);
        assertEquals(1, player.getProgress());
        // The effect sits at the pointer's x and the performer's y.
        assertEquals(100, EffectPool.activeHead.sprite.posX);
        assertEquals(player.getY(), EffectPool.activeHead.sprite.posY);
    }

    @Test
    public void restartClearsTheTargetsAndRestsThePerformer() throws Exception {
        Gameplay player = Host.newRound(false);
        Host.play(0, 60);
        Game.instance.keyPressed(Canvas.KEY_NUM0);
        // Key 0 calls restart, which empties every row and rests the performer in state 1 with
        // animation 7.
        assertEquals(1, player.state);
        assertEquals(7, player.anim.animation);
        for (int row = 0; row < 6; row++) {
            assertArrayEquals(new Target[9], Target.getRow(row));
        }
        player.changeState(3); // from state 1 only state 4 is taken
        assertEquals(1, player.state);
        Host.play(60, 80);
        // Twenty beats later it has moved on to state 4, and no target is left.
        assertEquals(4, player.state);
        assertNull(Actor.firstInLayer(1));
        Game.instance.keyReleased(Canvas.KEY_NUM1); // a normal round goes on
        assertFalse(Game.instance.finished);
    }

    @Test
    public void autoPlayRoundEndsOnAReleaseAfterRestart() throws Exception {
        Gameplay player = Host.newRound(true);
        Host.play(0, 21);
        Game.instance.keyPressed(Canvas.KEY_NUM0);
        Game.instance.keyReleased(Canvas.KEY_NUM0); // still in state 1
        assertFalse(Game.instance.finished);
        for (int beat = 21; player.state != 4; beat++) {
            Game.instance.playBeat(beat);
        }
        // In auto play a release in state 4 ends the round as won.
        Game.instance.keyReleased(Canvas.KEY_NUM1);
        assertTrue(Game.instance.finished);
        assertTrue(Game.instance.won);
    }

    @Test
    public void autoPlayRestThrowsAndHoldsThePattern() throws Exception {
        Gameplay player = Host.newRound(true);
        Host.play(0, 11);
        Gameplay.patternPos = 32; // segment 1's rest [20, 0, 0, 0], then [20, 1, 0, 1] ends it
        Gameplay.patternEnd = 40;
        Host.play(11, 31);
        assertEquals(2, player.state);
        // The rest holds patternPos at 36 through this whole stretch; state 3 follows only at beat
        // 190.
        Host.play(31, 190);
        assertEquals(36, Gameplay.patternPos);
        Host.play(190, 191);
        assertEquals(3, player.state);
        assertEquals(1, Gameplay.roundCount);
    }

    @Test
    public void autoPlayPacesRoundsByProgress() throws Exception {
        // { progress, last beat after the second segment, round count after it }
        int[][] cases = { { 0, 30, 2 }, { 16, 170, 0 } };
        // With progress 0 the round count goes up to 2 and the last beat is 30. With 16 the count
        // goes back to 0 and the last beat lands 140 beats later, at 170.
        for (int i = 0; i < cases.length; i++) {
            Host.newRound(true);
            Host.play(0, 11);
            Actor.progress = cases[i][0];
            Gameplay.roundCount = 1;
            Gameplay.patternPos = 36; // segment 1's last entry [20, 1, 0, 1]
            Gameplay.patternEnd = 40;
            Host.play(11, 31);
            assertEquals(cases[i][1], Gameplay.lastBeat);
            assertEquals(cases[i][2], Gameplay.roundCount);
        }
    }

    @Test
    public void aFullRowTakesNoMoreTargets() throws Exception {
        Host.newRound(false);
        for (int k = 0; k < 9; k++) {
            // Only seven calls create a target. The last two find no free cell at or left of cell
            // 6 and return.
            Actor.spawn(2, 162, 3);
        }
        int count = 0;
        for (Actor actor = Actor.firstInLayer(1); actor != null; actor = actor.next) {
            count++;
        }
        assertEquals(7, count); // cells 6 down to 0; 7 and 8 lie behind the performer
        assertNull(Target.getRow(3)[7]);
    }
}
