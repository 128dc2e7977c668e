// Stand-in of the host platform (kd.bos): the grid of a list form.
package kd.bos.list;

public class BillList {
    private final String entityId;

    public BillList(String entityId) {
        this.entityId = entityId;
    }

    public String getEntityId() {
        return entityId;
    }
}
