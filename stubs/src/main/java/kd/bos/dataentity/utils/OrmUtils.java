// Stand-in of the host platform (kd.bos): the record type of a bean class.
package kd.bos.dataentity.utils;

import kd.bos.dataentity.metadata.DynamicObjectType;
import kd.bos.dataentity.metadata.IDataEntityType;

public class OrmUtils {

    public static IDataEntityType getDataEntityType(Class<?> type) {
        return new DynamicObjectType(type.getSimpleName());
    }
}
