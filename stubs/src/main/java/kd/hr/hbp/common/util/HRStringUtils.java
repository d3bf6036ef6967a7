/*
 * Stand-in for the platform's HRStringUtils.
 */
package kd.hr.hbp.common.util;

import java.util.Objects;

public class HRStringUtils {
    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean equals(String a, String b) {
        return Objects.equals(a, b);
    }
}
