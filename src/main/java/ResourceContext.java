import java.io.IOException;
import java.io.InputStream;

/**
 * Opens the resources of the jar. One context is shared by every loader.
 */
public final class ResourceContext {

    private static ResourceContext current = new ResourceContext();

    public static ResourceContext current() {
        return current;
    }

    public InputStream open(String name) throws IOException {
        InputStream in = getClass().getResourceAsStream(name);
        if (in == null) {
            throw new IOException("missing resource " + name);
        }
        return in;
    }
}
