// Stand-in host (stubs/): what the stand-in renderer drew, counted by render type or shader.
package standin.client;

import java.util.Map;
import java.util.TreeMap;

public final class DrawLog {
    private static final Map<String, Integer> VERTICES = new TreeMap<>();

    private DrawLog() {
    }

    public static synchronized void record(String target, int vertices) {
        if (vertices > 0) {
            VERTICES.merge(target, vertices, Integer::sum);
        }
    }

    /** The vertex counts since the last call, then empties the log. */
    public static synchronized Map<String, Integer> drain() {
        Map<String, Integer> copy = new TreeMap<>(VERTICES);
        VERTICES.clear();
        return copy;
    }
}
