// Stand-in of the host platform (kd.bos): the types a serializer may meet.
package kd.bos.dataentity.serialization;

import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityType;

public class ListDcxmlBinder {

    public ListDcxmlBinder(boolean onlyDbProperty, List<IDataEntityType> types) {
    }
}
