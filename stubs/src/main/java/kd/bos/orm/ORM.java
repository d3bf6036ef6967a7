/*
 * Stand-in for the platform's ORM: hands out distinct new long ids.
 */
package kd.bos.orm;

import java.util.concurrent.atomic.AtomicLong;

public class ORM {
    private static final AtomicLong NEXT_ID = new AtomicLong(System.currentTimeMillis() << 10);

    public static ORM create() {
        return new ORM();
    }

    public long[] genLongIds(String entityName, int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = NEXT_ID.incrementAndGet();
        }
        return ids;
    }
}
