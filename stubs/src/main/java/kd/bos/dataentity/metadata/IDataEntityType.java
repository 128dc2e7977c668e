// Stand-in of the host platform (kd.bos): the type of a record or an entry row.
package kd.bos.dataentity.metadata;

public interface IDataEntityType {
    String getName();

    IDataEntityType getParent();
}
