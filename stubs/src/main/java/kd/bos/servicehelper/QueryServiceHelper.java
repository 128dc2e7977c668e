// Stand-in of the host platform (kd.bos): flat query rows keyed by the selected columns; basedata columns give ids.
package kd.bos.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.DynamicObjectType;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entity, String fields, QFilter[] filters) {
        DynamicObjectType rowType = new DynamicObjectType(entity);
        DynamicObjectCollection rows = new DynamicObjectCollection(rowType);
        String[] cols = fields.toLowerCase().replace(" ", "").split(",");
        for (DynamicObject record : MemoryStore.select(entity, filters)) {
            String entry = null;
            for (String col : cols) {
                String first = col.split("\\.")[0];
                if (record.getDynamicObjectType().getProperty(first) instanceof EntryProp) {
                    entry = first;
                }
            }
            if (entry == null) {
                fill(rows.addNew(), record, null, null, cols);
            } else {
                for (DynamicObject entryRow : record.getDynamicObjectCollection(entry)) {
                    fill(rows.addNew(), record, entry, entryRow, cols);
                }
            }
        }
        return rows;
    }

    private static void fill(DynamicObject row, DynamicObject record, String entry, DynamicObject entryRow, String[] cols) {
        for (String col : cols) {
            String[] path = col.split("\\.");
            DynamicObject obj = record;
            int i = 0;
            if (path[0].equals(entry)) {
                obj = entryRow;
                i = 1;
            }
            Object value = null;
            for (; obj != null && i < path.length; i++) {
                IDataEntityProperty p = obj.getDynamicObjectType().getProperty(path[i]);
                boolean last = i == path.length - 1;
                if (p instanceof BasedataProp && (last || path[i + 1].equals("id"))) {
                    value = obj.get(path[i] + "_id");
                    break;
                }
                if (last) {
                    value = obj.get(path[i]);
                } else {
                    obj = obj.getDynamicObject(path[i]);
                }
            }
            row.set(col, value);
        }
    }

    public static DynamicObject queryOne(String entity, String fields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entity, fields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static boolean exists(String entity, QFilter[] filters) {
        List<DynamicObject> found = MemoryStore.select(entity, filters);
        return !found.isEmpty();
    }
}
