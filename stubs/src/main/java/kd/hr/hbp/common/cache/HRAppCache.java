/*
 * Stand-in for the platform's HRAppCache: one in-memory cache per app id.
 */
package kd.hr.hbp.common.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HRAppCache {
    private static final Map<String, HRAppCache> CACHES = new ConcurrentHashMap<>();
    private final Map<String, Object> values = new ConcurrentHashMap<>();

    public static HRAppCache get(String appId) {
        return CACHES.computeIfAbsent(appId, key -> new HRAppCache());
    }

    public void put(String key, Object value) {
        values.put(key, value);
    }

    /** The cached entries, read back by the host part. */
    public Map<String, Object> entries() {
        return values;
    }
}
