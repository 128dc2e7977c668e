// Stand-in of the host platform (kd.bos): the in-memory database behind the service helpers, one table of records per entity.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.DynamicObjectType;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.orm.query.QFilter;

public final class MemoryStore {
    private static final Map<String, Map<Object, DynamicObject>> TABLES = new HashMap<>();
    private static long nextId = 100000L;

    private MemoryStore() {
    }

    /** Empties every table. */
    public static synchronized void clear() {
        TABLES.clear();
    }

    private static Map<Object, DynamicObject> table(String entity) {
        return TABLES.computeIfAbsent(entity.toLowerCase(), k -> new LinkedHashMap<>());
    }

    /** Stores a copy of the record, first giving it and its rows a new id where they have none. */
    public static synchronized void save(DynamicObject obj) {
        giveIds(obj);
        table(obj.getDynamicObjectType().getName()).put(obj.getPkValue(), copy(obj, true));
    }

    private static void giveIds(DynamicObject obj) {
        Object pk = obj.getPkValue();
        if (pk == null || (pk instanceof Long && (Long) pk == 0L)) {
            obj.set("id", nextId++);
        }
        for (IDataEntityProperty p : obj.getDynamicObjectType().getProperties()) {
            if (p instanceof EntryProp) {
                obj.getDynamicObjectCollection(p.getName()).forEach(MemoryStore::giveIds);
            }
        }
    }

    public static synchronized void delete(String entity, Object pk) {
        table(entity).remove(key(entity, pk));
    }

    /** A copy of the stored record with that key, or null. */
    public static synchronized DynamicObject find(String entity, Object pk) {
        DynamicObject stored = table(entity).get(key(entity, pk));
        return stored == null ? null : copy(stored, false);
    }

    /** Copies of the stored records that pass every filter, in the order they were first saved. */
    public static synchronized List<DynamicObject> select(String entity, QFilter[] filters) {
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject stored : table(entity).values()) {
            boolean pass = true;
            for (QFilter f : filters == null ? new QFilter[0] : filters) {
                pass &= f == null || f.test(stored);
            }
            if (pass) {
                result.add(copy(stored, false));
            }
        }
        return result;
    }

    private static Object key(String entity, Object pk) {
        DynamicObjectType type = MetadataServiceHelper.getDataEntityType(entity);
        return type == null || pk == null ? pk : ((FieldProp) type.findProperty("id")).convert(pk);
    }

    /** A deep copy; with bareRefs, referenced records are kept by id alone. */
    public static DynamicObject copy(DynamicObject src, boolean bareRefs) {
        DynamicObject to = new DynamicObject(src.getDynamicObjectType());
        copyInto(src, to, bareRefs);
        return to;
    }

    private static void copyInto(DynamicObject src, DynamicObject to, boolean bareRefs) {
        for (String k : src.keys()) {
            IDataEntityProperty p = src.getDynamicObjectType().getProperty(k);
            Object v = src.getRaw(k);
            if (p instanceof EntryProp) {
                DynamicObjectCollection rows = to.getDynamicObjectCollection(k);
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    copyInto(row, rows.addNew(), bareRefs);
                }
            } else if (v instanceof DynamicObject && bareRefs && p != null) {
                to.set(k, ((DynamicObject) v).getPkValue());
            } else {
                to.set(k, v);
            }
        }
    }
}
