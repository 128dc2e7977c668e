// Stand-in of the host platform (kd.bos): the data model of an open form: field values by key, entry rows, and the change events they raise.
package kd.bos.mvc.bill;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.DynamicObjectType;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.FormView;
import kd.bos.servicehelper.MemoryStore;

public class BillModel implements IDataModel {
    private final MainEntityType type;
    private final FormView view;
    private final Map<String, IDataEntityProperty> fields = new HashMap<>();
    private final Map<String, List<String>> entryPaths = new HashMap<>();
    private final Map<String, Integer> currentRows = new HashMap<>();
    private DynamicObject data;
    private boolean dataChanged;
    private int initDepth;

    public BillModel(MainEntityType type, FormView view) {
        this.type = type;
        this.view = view;
        index(type, new ArrayList<>());
        this.data = new DynamicObject(type);
    }

    private void index(DynamicObjectType t, List<String> path) {
        for (IDataEntityProperty p : t.getProperties()) {
            fields.putIfAbsent(p.getName(), p);
            entryPaths.putIfAbsent(p.getName(), path);
            if (p instanceof EntryProp) {
                List<String> sub = new ArrayList<>(path);
                sub.add(p.getName());
                index(((EntryProp) p).getItemType(), sub);
            }
        }
    }

    /** A new record: the metadata's defaults and the rows each entry starts with. */
    public void createNewData() {
        data = new DynamicObject(type);
        addStartRows(data);
    }

    private static void addStartRows(DynamicObject obj) {
        for (IDataEntityProperty p : obj.getDynamicObjectType().getProperties()) {
            if (p instanceof EntryProp) {
                for (int i = 0; i < ((EntryProp) p).getItemType().getNewRows(); i++) {
                    addStartRows(obj.getDynamicObjectCollection(p.getName()).addNew());
                }
            }
        }
    }

    public void setPKValue(Object pk) {
        data.set("id", pk);
    }

    /** Shows the stored record with that key. */
    public void load(Object pk) {
        DynamicObject stored = MemoryStore.find(type.getName(), pk);
        if (stored != null) {
            data = stored;
        }
    }

    /** A new record with the values of the stored one with that key, its ids cleared. */
    public void loadCopy(Object pk) {
        data = MemoryStore.find(type.getName(), pk);
        clearIds(data);
    }

    private static void clearIds(DynamicObject obj) {
        obj.set("id", null);
        for (IDataEntityProperty p : obj.getDynamicObjectType().getProperties()) {
            if (p instanceof EntryProp) {
                obj.getDynamicObjectCollection(p.getName()).forEach(BillModel::clearIds);
            }
        }
    }

    /** Writes made between beginInit and endInit raise no change events. */
    public void beginInit() {
        initDepth++;
    }

    public void endInit() {
        initDepth--;
    }

    @Override
    public DynamicObject getDataEntity() {
        return data;
    }

    /**
     * The includeEntries flag is ignored in this stub, which always returns the one record it
     * holds with its entry rows, while the platform's model includes entry data only when the flag
     * is true.
     */
    @Override
    public DynamicObject getDataEntity(boolean includeEntries) {
        return data;
    }

    @Override
    public MainEntityType getDataEntityType() {
        return type;
    }

    private String base(String key) {
        String k = key.toLowerCase();
        return !fields.containsKey(k) && k.endsWith("_id") ? k.substring(0, k.length() - 3) : k;
    }

    /** The record or row that holds the field: the header, or the given (-1: current) row of its entry. */
    private DynamicObject owner(String key, int row) {
        List<String> path = entryPaths.get(base(key));
        if (path == null) {
            return null;
        }
        DynamicObject obj = data;
        for (int i = 0; i < path.size() && obj != null; i++) {
            DynamicObjectCollection rows = obj.getDynamicObjectCollection(path.get(i));
            int r = i == path.size() - 1 && row >= 0 ? row : getEntryCurrentRowIndex(path.get(i));
            obj = r < rows.size() ? rows.get(r) : null;
        }
        return obj;
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        String k = entryKey.toLowerCase();
        DynamicObject parent = owner(k, -1);
        return parent == null ? new DynamicObjectCollection(((EntryProp) fields.get(k)).getItemType())
                : parent.getDynamicObjectCollection(k);
    }

    @Override
    public DynamicObject getEntryRowEntity(String entryKey, int row) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        return row >= 0 && row < rows.size() ? rows.get(row) : null;
    }

    @Override
    public int getEntryCurrentRowIndex(String entryKey) {
        return currentRows.getOrDefault(entryKey.toLowerCase(), 0);
    }

    @Override
    public void setEntryCurrentRowIndex(String entryKey, int row) {
        currentRows.put(entryKey.toLowerCase(), row);
    }

    @Override
    public Object getValue(String key) {
        return getValue(key, -1);
    }

    @Override
    public Object getValue(String key, int row) {
        DynamicObject obj = owner(key, row);
        return obj == null ? null : obj.get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        setValue(key, value, -1);
    }

    @Override
    public void setValue(String key, Object value, int row) {
        String k = key.toLowerCase();
        IDataEntityProperty p = fields.get(k);
        if (p instanceof EntryProp) {
            data.set(k, value);
            return;
        }
        DynamicObject obj = owner(k, row);
        if (p == null || obj == null) {
            return;
        }
        boolean ref = p instanceof BasedataProp;
        Object oldId = ref ? obj.get(k + "_id") : obj.get(k);
        Object old = obj.get(k);
        obj.set(k, value);
        Object nowId = ref ? obj.get(k + "_id") : obj.get(k);
        boolean same = oldId instanceof BigDecimal && nowId instanceof BigDecimal
                ? ((BigDecimal) oldId).compareTo((BigDecimal) nowId) == 0 : Objects.equals(oldId, nowId);
        if (!same) {
            dataChanged = true;
            if (initDepth == 0) {
                int index = entryPaths.get(k).isEmpty() ? -1 : row >= 0 ? row : getEntryCurrentRowIndex(last(entryPaths.get(k)));
                view.firePropertyChanged(new PropertyChangedArgs(p, new ChangeData[] {new ChangeData(index, old, obj.get(k), obj)}));
            }
        }
    }

    private static String last(List<String> path) {
        return path.get(path.size() - 1);
    }

    @Override
    public int createNewEntryRow(String entryKey) {
        return batchCreateNewEntryRow(entryKey, 1)[0];
    }

    @Override
    public int[] batchCreateNewEntryRow(String entryKey, int count) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        int[] indexes = new int[count];
        RowDataEntity[] added = new RowDataEntity[count];
        for (int i = 0; i < count; i++) {
            DynamicObject row = rows.addNew();
            addStartRows(row);
            indexes[i] = rows.size() - 1;
            added[i] = new RowDataEntity(indexes[i], row);
        }
        view.fireAfterAddRow(new AfterAddRowEventArgs(fields.get(entryKey.toLowerCase()), added));
        return indexes;
    }

    @Override
    public void deleteEntryRow(String entryKey, int row) {
        getEntryEntity(entryKey).remove(row);
        view.fireAfterDeleteRow(new AfterDeleteRowEventArgs(fields.get(entryKey.toLowerCase())));
    }

    @Override
    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
    }

    @Override
    public void setDataChanged(boolean changed) {
        this.dataChanged = changed;
    }

    @Override
    public boolean getDataChanged() {
        return dataChanged;
    }
}
