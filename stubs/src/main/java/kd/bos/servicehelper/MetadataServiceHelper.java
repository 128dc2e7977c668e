// Stand-in of the host platform (kd.bos): reads form and entity metadata from the classpath file metadata/<id>.json.
package kd.bos.servicehelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.dataentity.metadata.DynamicObjectType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;

public class MetadataServiceHelper {
    private static final Map<String, MainEntityType> CACHE = new HashMap<>();

    /** The metadata of that form or entity, or null when none ships. */
    public static synchronized MainEntityType getDataEntityType(String id) {
        if (id == null || id.isEmpty()) {
            return null;
        }
        String key = id.toLowerCase();
        if (!CACHE.containsKey(key)) {
            CACHE.put(key, read(key));
        }
        return CACHE.get(key);
    }

    @SuppressWarnings("unchecked")
    private static MainEntityType read(String id) {
        try (InputStream in = MetadataServiceHelper.class.getResourceAsStream("/metadata/" + id + ".json")) {
            if (in == null) {
                return null;
            }
            Map<String, Object> json = new ObjectMapper().readValue(in, Map.class);
            MainEntityType type = new MainEntityType(id);
            type.getPlugins().addAll((List<String>) json.getOrDefault("plugins", new java.util.ArrayList<>()));
            type.getListPlugins().addAll((List<String>) json.getOrDefault("listPlugins", new java.util.ArrayList<>()));
            ((Map<String, String>) json.getOrDefault("controls", new HashMap<>()))
                    .forEach((k, v) -> type.getControls().put(k.toLowerCase(), v));
            if (json.containsKey("entity")) {
                type.setDataEntityId((String) json.get("entity"));
            }
            addFields(type, (Map<String, Object>) json.getOrDefault("fields", new HashMap<>()));
            return type;
        } catch (IOException e) {
            throw new IllegalStateException("bad metadata " + id, e);
        }
    }

    @SuppressWarnings("unchecked")
    private static void addFields(DynamicObjectType type, Map<String, Object> fields) {
        if (!fields.containsKey("id")) {
            fields.put("id", "long");
        }
        for (Map.Entry<String, Object> f : fields.entrySet()) {
            String name = f.getKey().toLowerCase();
            if (name.equals("$rows")) {
                type.setNewRows((Integer) f.getValue());
                continue;
            }
            FieldProp prop;
            if (f.getValue() instanceof Map) {
                DynamicObjectType rowType = new DynamicObjectType(name);
                rowType.setParent(type);
                addFields(rowType, (Map<String, Object>) f.getValue());
                prop = new EntryProp(name, rowType);
            } else {
                String spec = (String) f.getValue();
                String dflt = null;
                int bar = spec.indexOf('|');
                if (bar >= 0) {
                    dflt = spec.substring(bar + 1);
                    spec = spec.substring(0, bar);
                }
                int colon = spec.indexOf(':');
                String kind = colon < 0 ? spec : spec.substring(0, colon);
                String arg = colon < 0 ? "" : spec.substring(colon + 1);
                if (kind.equals("basedata")) {
                    prop = new BasedataProp(name, arg);
                } else if (kind.equals("combo")) {
                    ComboProp combo = new ComboProp(name);
                    for (String item : arg.split(",")) {
                        String[] vc = item.split("=", 2);
                        combo.getComboItems().add(new ValueMapItem(null, vc[0], vc.length > 1 ? vc[1] : vc[0]));
                    }
                    prop = combo;
                } else {
                    prop = new FieldProp(name, kind);
                }
                if (dflt != null) {
                    prop.setDefaultValue(dflt);
                }
            }
            prop.setParent(type);
            type.addProperty(prop);
        }
    }
}
