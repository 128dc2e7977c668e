// Stand-in of the host platform (kd.bos): a plain field (text, decimal, long, integer, boolean, date) and how it keeps values.
package kd.bos.entity.property;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

public class FieldProp implements IDataEntityProperty {
    private final String name;
    private final String kind;
    private IDataEntityType parent;
    private Object defaultValue;

    public FieldProp(String name, String kind) {
        this.name = name;
        this.kind = kind;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getKind() {
        return kind;
    }

    @Override
    public LocaleString getDisplayName() {
        return new LocaleString(name);
    }

    @Override
    public IDataEntityType getParent() {
        return parent;
    }

    public void setParent(IDataEntityType parent) {
        this.parent = parent;
    }

    public void setDefaultValue(Object defaultValue) {
        this.defaultValue = convert(defaultValue);
    }

    /** What the field reads as before anything is written to it. */
    public Object emptyValue() {
        return defaultValue != null ? defaultValue : convert(null);
    }

    /** Normalises a written value to the field's kind. */
    public Object convert(Object v) {
        if (v instanceof LocaleString) {
            v = v.toString();
        }
        boolean blank = v == null || v.toString().isEmpty();
        switch (kind) {
            case "decimal":
                return blank ? BigDecimal.ZERO : v instanceof BigDecimal ? v : new BigDecimal(v.toString());
            case "long":
                return blank ? 0L : v instanceof Number ? ((Number) v).longValue() : Long.valueOf(v.toString());
            case "integer":
                return blank ? 0 : v instanceof Number ? ((Number) v).intValue() : Integer.valueOf(v.toString());
            case "boolean":
                return blank ? Boolean.FALSE : v instanceof Boolean ? v : Boolean.valueOf("1".equals(v.toString()) || Boolean.parseBoolean(v.toString()));
            case "date":
                return v;
            default:
                return v == null ? null : v.toString();
        }
    }

    @Override
    public String toString() {
        return name;
    }
}
