// Replacement of the base library (kd.occ.ocbase): string checks.
package kd.occ.ocbase.common.util;

public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
