/*
 * Stand-in for the platform's ImportLogger: keeps the messages by row and the failed count.
 */
package kd.bos.entity.plugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ImportLogger {
    private final Map<Integer, List<String>> messages = new TreeMap<>();
    private int failed;

    public void log(Integer rowIndex, String message) {
        messages.computeIfAbsent(rowIndex, key -> new ArrayList<>()).add(message);
    }

    public void fail() {
        failed++;
    }

    public Map<Integer, List<String>> getMessages() {
        return messages;
    }

    public int getFailed() {
        return failed;
    }
}
