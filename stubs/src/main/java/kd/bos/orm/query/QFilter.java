// Stand-in of the host platform (kd.bos): a filter on a field path, evaluated by the in-memory store.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> ands = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        ands.add(filter);
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    public String getProperty() {
        return property;
    }

    public Object getValue() {
        return value;
    }

    /** Whether the record passes this filter and every one joined to it with and. */
    public boolean test(DynamicObject obj) {
        if (!match(obj, property.toLowerCase().split("\\."), 0)) {
            return false;
        }
        for (QFilter f : ands) {
            if (!f.test(obj)) {
                return false;
            }
        }
        return true;
    }

    private boolean match(DynamicObject obj, String[] path, int i) {
        if (obj == null) {
            return compare(null);
        }
        IDataEntityProperty p = obj.getDynamicObjectType().getProperty(path[i]);
        boolean last = i == path.length - 1;
        if (p instanceof EntryProp) {
            for (DynamicObject row : obj.getDynamicObjectCollection(path[i])) {
                if (!last && match(row, path, i + 1)) {
                    return true;
                }
            }
            return false;
        }
        if (p instanceof BasedataProp && (last || (i + 2 == path.length && path[i + 1].equals("id")))) {
            return compare(obj.get(path[i] + "_id"));
        }
        if (last) {
            return compare(obj.get(path[i]));
        }
        return match(obj.getDynamicObject(path[i]), path, i + 1);
    }

    private boolean compare(Object v) {
        switch (cp) {
            case "=":
                return same(v, value);
            case "!=":
            case "<>":
                return !same(v, value);
            case "in":
                return values().stream().anyMatch(x -> same(v, x));
            case "not in":
                return values().stream().noneMatch(x -> same(v, x));
            // Any operator not handled above, such as like, which the platform's QFilter supports,
            // lands here in this stub and is tested as a less-or-equal ordering.
            default:
                int c = order(v, value);
                return cp.equals(">") ? c > 0 : cp.equals("<") ? c < 0 : cp.equals(">=") ? c >= 0 : c <= 0;
        }
    }

    private Collection<?> values() {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        if (value instanceof Object[]) {
            return Arrays.asList((Object[]) value);
        }
        return Collections.singletonList(value);
    }

    private static Object plain(Object v) {
        return v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v;
    }

    private static BigDecimal number(Object v) {
        if (v instanceof Number) {
            return new BigDecimal(v.toString());
        }
        try {
            return v == null ? null : new BigDecimal(v.toString());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static boolean same(Object a, Object b) {
        a = plain(a);
        b = plain(b);
        if (a instanceof Number || b instanceof Number) {
            BigDecimal x = number(a);
            BigDecimal y = number(b);
            return x != null && y != null ? x.compareTo(y) == 0 : x == y;
        }
        return a == null || b == null ? a == b : a.toString().equals(b.toString());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int order(Object a, Object b) {
        a = plain(a);
        b = plain(b);
        if (a == null || b == null) {
            return a == b ? 0 : a == null ? -1 : 1;
        }
        if (a instanceof Date || a instanceof String) {
            return ((Comparable) a).compareTo(b);
        }
        return number(a).compareTo(number(b));
    }

    @Override
    public String toString() {
        return property + " " + cp + " " + value + (ands.isEmpty() ? "" : " and " + ands);
    }
}
