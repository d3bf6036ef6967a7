/*
 * Stand-in for the HR import framework's ImportLog: keeps the row messages by start index.
 */
package kd.hr.impt.common.dto;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ImportLog {
    private final Map<Integer, List<String>> rowLogs = new TreeMap<>();

    public void writeRowLog(String sheetName, int startIndex, int endIndex, String message) {
        rowLogs.computeIfAbsent(startIndex, key -> new ArrayList<>()).add(message);
    }

    public Map<Integer, List<String>> getRowLogs() {
        return rowLogs;
    }
}
