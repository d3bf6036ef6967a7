/*
 * Stand-in for the platform's QFilter: one condition, "=" or "in", on a record's property.
 */
package kd.bos.orm.query;

import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Only "=" and "in" work here, and any other operator throws; the platform's QFilter also takes
 * ">" and "like".
 */
public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public boolean test(DynamicObject record) {
        Object actual = record.get(property);
        switch (cp) {
            case "=":
                return same(actual, value);
            case "in":
                return ((Collection<?>) value).stream().anyMatch(item -> same(actual, item));
            default:
                throw new UnsupportedOperationException(cp);
        }
    }

    private static boolean same(Object actual, Object expected) {
        return actual != null && expected != null && actual.toString().equals(expected.toString());
    }
}
