// Stand-in of the host platform (kd.bos): a record or entry-row type built from metadata; one without fields takes any key.
package kd.bos.dataentity.metadata;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DynamicObjectType implements IDataEntityType {
    private final String name;
    private IDataEntityType parent;
    private final Map<String, IDataEntityProperty> properties = new LinkedHashMap<>();
    private int newRows;

    public DynamicObjectType(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public IDataEntityType getParent() {
        return parent;
    }

    public void setParent(IDataEntityType parent) {
        this.parent = parent;
    }

    public List<IDataEntityProperty> getProperties() {
        return new ArrayList<>(properties.values());
    }

    public void addProperty(IDataEntityProperty property) {
        properties.put(property.getName().toLowerCase(), property);
    }

    /** The field of that key, case-insensitive; null when the type has none. */
    public IDataEntityProperty findProperty(String key) {
        // Only this type's own fields here; the platform's also finds fields of its entries.
        return getProperty(key);
    }

    /** The field of that key declared on this type itself (a main type's findProperty also looks in its entries). */
    public IDataEntityProperty getProperty(String key) {
        return key == null ? null : properties.get(key.toLowerCase());
    }

    /** Rows a new record gets in an entry of this type. */
    public int getNewRows() {
        return newRows;
    }

    public void setNewRows(int newRows) {
        this.newRows = newRows;
    }

    @Override
    public String toString() {
        return name;
    }
}
