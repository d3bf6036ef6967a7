/*
 * Stand-in for the HR import framework's ImportBillData: one row, under its main entity id.
 */
package kd.hr.impt.common.dto;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

public class ImportBillData {
    private final String mainEntityId;
    private final String sheetName;
    private final int startIndex;
    private final int endIndex;
    private final JSONObject row;

    public ImportBillData(String mainEntityId, String sheetName, int startIndex, int endIndex, JSONObject row) {
        this.mainEntityId = mainEntityId;
        this.sheetName = sheetName;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.row = row;
    }

    public String getMainEntityId() {
        return mainEntityId;
    }

    /** The row's data by entity id. */
    public Map<String, Object> getData() {
        return Map.of(mainEntityId, row);
    }

    public String getSheetName() {
        return sheetName;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }
}
