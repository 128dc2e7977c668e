// Replacement of the base library (kd.occ.ocbase): value conversions.
package kd.occ.ocbase.common.util;

import java.math.BigDecimal;

public class Convert {

    /** The value as a decimal; null or empty gives zero. */
    public static BigDecimal toBigDecimal(Object value) {
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        return value == null || value.toString().isEmpty() ? BigDecimal.ZERO : new BigDecimal(value.toString());
    }
}
