/*
 * Stand-in for the platform's DynamicObject: one stored record, read by property or by a dotted
 * path such as "org.number".
 */
package kd.bos.dataentity.entity;

import java.util.Map;

public class DynamicObject {
    private final Map<String, Object> values;

    public DynamicObject(Map<String, Object> values) {
        this.values = values;
    }

    public Object get(String path) {
        Object value = values;
        for (String key : path.split("\\.")) {
            if (!(value instanceof Map)) {
                return null;
            }
            value = ((Map<?, ?>) value).get(key);
        }
        return value;
    }

    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }
}
