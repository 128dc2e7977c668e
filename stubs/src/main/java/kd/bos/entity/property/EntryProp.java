// Stand-in of the host platform (kd.bos): an entry (a list of rows) inside a record or a row.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.DynamicObjectType;

public class EntryProp extends FieldProp {
    private final DynamicObjectType itemType;

    public EntryProp(String name, DynamicObjectType itemType) {
        super(name, "entry");
        this.itemType = itemType;
    }

    public DynamicObjectType getItemType() {
        return itemType;
    }
}
