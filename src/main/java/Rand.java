import java.util.Random;

public final class Rand {

    private static Random random = new Random();

    /**
     * Both ends are included: range(0, 7) gives one of eight values.
     */
    public static int range(int min, int max) {
        return min + random.nextInt(max - min + 1);
    }
}
