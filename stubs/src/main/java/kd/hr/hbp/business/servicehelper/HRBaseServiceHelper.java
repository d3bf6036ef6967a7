/*
 * Stand-in for the platform's data access: keeps each entity's records in memory and returns
 * the whole records that meet every condition.
 */
package kd.hr.hbp.business.servicehelper;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {
    private static final Map<String, List<DynamicObject>> STORE = new ConcurrentHashMap<>();
    private final List<DynamicObject> records;

    public HRBaseServiceHelper(String entityName) {
        this.records = STORE.computeIfAbsent(entityName, key -> new CopyOnWriteArrayList<>());
    }

    public void save(DynamicObject[] objects) {
        records.addAll(Arrays.asList(objects));
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        return records.stream()
                .filter(record -> Arrays.stream(filters).allMatch(filter -> filter.test(record)))
                .toArray(DynamicObject[]::new);
    }
}
