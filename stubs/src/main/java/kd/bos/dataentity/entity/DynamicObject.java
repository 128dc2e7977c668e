// Stand-in of the host platform (kd.bos): a record or entry row; basedata fields hold the record or its bare id.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.metadata.DynamicObjectType;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.servicehelper.MemoryStore;

public class DynamicObject {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new HashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public Set<String> keys() {
        return values.keySet();
    }

    public boolean containsProperty(String key) {
        return type.getProperty(key) != null || values.containsKey(key.toLowerCase());
    }

    public Object get(String key) {
        String k = key.toLowerCase();
        IDataEntityProperty p = type.getProperty(k);
        if (p == null) {
            if (values.containsKey(k) || !k.endsWith("_id")) {
                return values.get(k);
            }
            String base = k.substring(0, k.length() - 3);
            IDataEntityProperty bp = type.getProperty(base);
            Object raw = bp instanceof BasedataProp ? refValue((BasedataProp) bp) : values.get(base);
            if (bp instanceof BasedataProp) {
                return raw == null ? ((BasedataProp) bp).emptyId() : idOf(raw);
            }
            return raw == null ? null : idOf(raw);
        }
        if (p instanceof EntryProp) {
            Object rows = values.get(k);
            if (rows == null) {
                rows = new DynamicObjectCollection(((EntryProp) p).getItemType());
                values.put(k, rows);
            }
            return rows;
        }
        if (p instanceof BasedataProp) {
            Object raw = refValue((BasedataProp) p);
            if (raw != null && !(raw instanceof DynamicObject)) {
                DynamicObject ref = MemoryStore.find(((BasedataProp) p).getBaseEntityId(), raw);
                if (ref == null) {
                    return null;
                }
                values.put(k, ref);
                return ref;
            }
            return raw;
        }
        return values.containsKey(k) ? values.get(k) : ((FieldProp) p).emptyValue();
    }

    public void set(String key, Object value) {
        String k = key.toLowerCase();
        IDataEntityProperty p = type.getProperty(k);
        if (p instanceof EntryProp) {
            DynamicObjectCollection rows = getDynamicObjectCollection(k);
            if (value != rows) {
                rows.clear();
                if (value != null) {
                    for (Object row : (Iterable<?>) value) {
                        rows.add((DynamicObject) row);
                    }
                }
            }
            return;
        }
        values.put(k, p instanceof FieldProp ? ((FieldProp) p).convert(value) : value);
    }

    /** The stored value as written, without resolving a bare basedata id. */
    public Object getRaw(String key) {
        return values.get(key.toLowerCase());
    }

    public Object getPkValue() {
        return get("id");
    }

    public String getString(String key) {
        Object v = get(key);
        return v == null ? null : v instanceof DynamicObject ? String.valueOf(((DynamicObject) v).getPkValue()) : v.toString();
    }

    public long getLong(String key) {
        Object v = get(key);
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        return v == null || v.toString().isEmpty() ? 0L : Long.parseLong(v.toString());
    }

    public boolean getBoolean(String key) {
        Object v = get(key);
        return v instanceof Boolean ? (Boolean) v : v != null && ("true".equalsIgnoreCase(v.toString()) || "1".equals(v.toString()));
    }

    public BigDecimal getBigDecimal(String key) {
        Object v = get(key);
        if (v == null || v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        return new BigDecimal(v.toString());
    }

    public Date getDate(String key) {
        return (Date) get(key);
    }

    public DynamicObject getDynamicObject(String key) {
        Object v = get(key);
        return v instanceof DynamicObject ? (DynamicObject) v : null;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String key) {
        Object v = get(key);
        return v instanceof DynamicObjectCollection ? (DynamicObjectCollection) v : null;
    }

    /** The value of a basedata field; one never written takes the metadata's default id. */
    private Object refValue(BasedataProp p) {
        String k = p.getName().toLowerCase();
        if (!values.containsKey(k) && p.emptyValue() != null) {
            values.put(k, p.emptyValue());
        }
        return values.get(k);
    }

    private static Object idOf(Object raw) {
        return raw instanceof DynamicObject ? ((DynamicObject) raw).getPkValue() : raw;
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
