/**
 * A target in one of six rows of nine cells, 26 px wide from x 3. It plays the animation of its
 * kind from the target sprite set.
 */
public final class Target extends Actor {

    private static final int[] CONFIG = { 1, 1, 0, 0 };
    private static Target[][] rows = new Target[6][9];

    private int type;
    private int row;
    private int cell;

    public Target(int type, int row, int cell) {
        init(CONFIG, 3 + cell * 26, Layout.rowY[row]);
        this.type = type;
        this.row = row;
        this.cell = cell;
        rows[row][cell] = this;
        anim.setAnimation(type);
    }

    public static Target[] getRow(int row) {
        return rows[row];
    }

    /**
     * Cleared: it leaves the round, counts as progress with an effect at its centre, and stops a
     * ball of its own kind.
     */
    public final void hit() {
        restart();
        strike(baseX + 13);
        Game.player.catchBall(row, type);
    }

    public final void restart() {
        // A new target may already hold the cell of one that left before.
        if (rows[row][cell] == this) {
            rows[row][cell] = null;
        }
        enabled = false;
    }
}
