// Replacement of the base library (kd.occ.ocbase): date helpers.
package kd.occ.ocbase.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    public static String getDateFormat(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }
}
