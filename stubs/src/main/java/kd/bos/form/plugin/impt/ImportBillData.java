/*
 * Stand-in for the platform's batch-import ImportBillData: one row, its start index and the
 * template's column mapping.
 */
package kd.bos.form.plugin.impt;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

public class ImportBillData {
    private final JSONObject data;
    private final int startIndex;
    private final EntityMapping entityMapping;

    public ImportBillData(JSONObject data, int startIndex, EntityMapping entityMapping) {
        this.data = data;
        this.startIndex = startIndex;
        this.entityMapping = entityMapping;
    }

    public JSONObject getData() {
        return data;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public EntityMapping getEntityMapping() {
        return entityMapping;
    }

    /** The template's columns by field key. */
    public static class EntityMapping {
        private final Map<String, Column> cols;

        public EntityMapping(Map<String, Column> cols) {
            this.cols = cols;
        }

        public Map<String, Column> getCols() {
            return cols;
        }
    }

    public static class Column {
        private final String displayName;

        public Column(String displayName) {
            this.displayName = displayName;
        }

        public String getDisplayName() {
            return displayName;
        }
    }
}
