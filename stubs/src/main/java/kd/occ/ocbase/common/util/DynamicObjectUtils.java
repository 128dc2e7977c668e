// Replacement of the base library (kd.occ.ocbase): null-safe reads and writes of records.
package kd.occ.ocbase.common.util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.EntryProp;

public class DynamicObjectUtils {

    /** The record's key as a long; 0 for null. */
    public static long getPkValue(DynamicObject obj) {
        return obj == null ? 0L : obj.getLong("id");
    }

    /** The key of the record referenced by that basedata field; 0 when absent. */
    public static long getPkValue(DynamicObject obj, String field) {
        return obj == null ? 0L : obj.getLong(field + "_id");
    }

    public static long getDynamicObjectLPkValue(DynamicObject obj, String field) {
        return getPkValue(obj, field);
    }

    /** Points the basedata field at the record with that key (kept bare until loaded). */
    public static void setDynamicObjectLPkValue(DynamicObject obj, String field, long pk) {
        obj.set(field, pk);
    }

    public static void copyDynamicObjectLPkValue(DynamicObject src, String srcField, DynamicObject target, String targetField) {
        setDynamicObjectLPkValue(target, targetField, getPkValue(src, srcField));
    }

    public static String getString(DynamicObject obj, String field) {
        return obj == null ? null : obj.getString(field);
    }

    public static long getLong(DynamicObject obj, String field) {
        return obj == null ? 0L : obj.getLong(field);
    }

    public static BigDecimal getBigDecimal(DynamicObject obj, String field) {
        BigDecimal value = obj == null ? null : obj.getBigDecimal(field);
        return value == null ? BigDecimal.ZERO : value;
    }

    public static DynamicObject getDynamicObject(DynamicObject obj, String field) {
        return obj == null ? null : obj.getDynamicObject(field);
    }

    public static DynamicObjectCollection getDynamicObjectCollection(DynamicObject obj, String field) {
        return obj == null ? null : obj.getDynamicObjectCollection(field);
    }

    public static List<DynamicObject> convertDynamicObjList(DynamicObject[] objs) {
        return objs == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(objs));
    }

    /** Copies every field of source that target's type has, entries row by row, leaving target's ids as they are. */
    public static void copyPropertiesWithOutId(DynamicObject target, DynamicObject source) {
        for (IDataEntityProperty p : target.getDynamicObjectType().getProperties()) {
            String name = p.getName();
            if (name.equals("id") || !source.containsProperty(name)) {
                continue;
            }
            if (p instanceof EntryProp) {
                DynamicObjectCollection rows = target.getDynamicObjectCollection(name);
                rows.clear();
                for (DynamicObject row : source.getDynamicObjectCollection(name)) {
                    copyPropertiesWithOutId(rows.addNew(), row);
                }
            } else {
                target.set(name, source.get(name));
            }
        }
    }
}
