package n5;

import java.util.UUID;

public final class Ids {
    /** An id unique across runs. */
    public static String next() {
        return UUID.randomUUID().toString();
    }
}
