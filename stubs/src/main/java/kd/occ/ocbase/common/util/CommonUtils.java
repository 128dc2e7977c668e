// Replacement of the base library (kd.occ.ocbase): emptiness checks and a form's custom parameters.
package kd.occ.ocbase.common.util;

import java.util.Collection;
import java.util.Map;

import kd.bos.form.IFormView;

public class CommonUtils {

    /** True for null, an empty collection or map, or an empty text. */
    public static boolean isNull(Object value) {
        if (value instanceof Collection) {
            return ((Collection<?>) value).isEmpty();
        }
        if (value instanceof Map) {
            return ((Map<?, ?>) value).isEmpty();
        }
        return value == null || value.toString().isEmpty();
    }

    public static Object getCustomParamValue(IFormView view, String key) {
        return view.getFormShowParameter().getCustomParam(key);
    }

    public static long getLongCustomParamValue(IFormView view, String key) {
        Object value = getCustomParamValue(view, key);
        return isNull(value) ? 0L : Long.parseLong(value.toString());
    }

    public static String getStringCustomParamValue(IFormView view, String key) {
        Object value = getCustomParamValue(view, key);
        return value == null ? null : value.toString();
    }
}
