// Replacement of the base library (kd.occ.ocbase): decimal helpers.
package kd.occ.ocbase.common.util;

import java.math.BigDecimal;

public class BigDecimalUtil {

    public static BigDecimal toBigDecimal(Object value) {
        return Convert.toBigDecimal(value);
    }
}
