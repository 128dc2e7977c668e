// Stand-in of the host platform (kd.bos): turns a bean into a map keyed by its capitalised property names; lists of beans become lists of maps.
package kd.bos.dataentity.serialization;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DcJsonSerializer {

    public DcJsonSerializer(ListDcxmlBinder binder) {
    }

    public Map<String, Object> serializeToMap(Object bean, Object option) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (Method m : bean.getClass().getMethods()) {
            String n = m.getName();
            int skip = n.startsWith("get") ? 3 : n.startsWith("is") ? 2 : 0;
            if (skip == 0 || n.length() == skip || m.getParameterCount() > 0 || n.equals("getClass")) {
                continue;
            }
            try {
                map.put(n.substring(skip), value(m.invoke(bean)));
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return map;
    }

    private Object value(Object v) {
        if (v instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) v) {
                list.add(value(item));
            }
            return list;
        }
        boolean plain = v == null || v instanceof String || v instanceof Number || v instanceof Boolean || v instanceof Enum;
        return plain ? v : serializeToMap(v, null);
    }
}
