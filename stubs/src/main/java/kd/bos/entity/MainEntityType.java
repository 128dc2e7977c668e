// Stand-in of the host platform (kd.bos): the metadata of a form or entity: fields, plug-ins and named controls.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.DynamicObjectType;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.EntryProp;

public class MainEntityType extends DynamicObjectType {
    private final List<String> plugins = new ArrayList<>();
    private final List<String> listPlugins = new ArrayList<>();
    private final Map<String, String> controls = new HashMap<>();
    private String dataEntityId;

    public MainEntityType(String name) {
        super(name);
        this.dataEntityId = name;
    }

    public String getAlias() {
        return getName();
    }

    /** A field of the header or, failing that, of an entry at any depth (a record's own fields: getProperty). */
    @Override
    public IDataEntityProperty findProperty(String key) {
        return find(this, key);
    }

    private static IDataEntityProperty find(DynamicObjectType type, String key) {
        IDataEntityProperty p = type.getProperty(key);
        for (IDataEntityProperty e : type.getProperties()) {
            if (p == null && e instanceof EntryProp) {
                p = find(((EntryProp) e).getItemType(), key);
            }
        }
        return p;
    }

    public List<String> getPlugins() {
        return plugins;
    }

    public List<String> getListPlugins() {
        return listPlugins;
    }

    /** Control keys that are not fields, with their kind (toolbar, filtergrid, reportlist, button). */
    public Map<String, String> getControls() {
        return controls;
    }

    /** The entity whose records this form shows and saves (itself unless the metadata names another). */
    public String getDataEntityId() {
        return dataEntityId;
    }

    public void setDataEntityId(String dataEntityId) {
        this.dataEntityId = dataEntityId;
    }
}
