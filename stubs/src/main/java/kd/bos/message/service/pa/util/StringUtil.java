// Stand-in of the host platform (kd.bos): string checks.
package kd.bos.message.service.pa.util;

public class StringUtil {

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
