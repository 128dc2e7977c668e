// Stand-in of the host platform (kd.bos): a field that references a record of another entity.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.MetadataServiceHelper;

public class BasedataProp extends FieldProp {
    private final String baseEntityId;

    public BasedataProp(String name, String baseEntityId) {
        super(name, "basedata");
        this.baseEntityId = baseEntityId;
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }

    private boolean textKey() {
        FieldProp pk = (FieldProp) MetadataServiceHelper.getDataEntityType(baseEntityId).findProperty("id");
        return !"long".equals(pk.getKind());
    }

    /** The id read back from an empty reference: 0 for a numeric key, null for a text key. */
    public Object emptyId() {
        return textKey() ? null : 0L;
    }

    /** A record stays as it is; an id is kept bare in the referenced entity's key type; 0 or empty clears. */
    @Override
    public Object convert(Object v) {
        if (v == null || v instanceof DynamicObject) {
            return v;
        }
        String s = v.toString();
        if (s.isEmpty() || "0".equals(s)) {
            return null;
        }
        return textKey() ? s : Long.valueOf(s);
    }
}
