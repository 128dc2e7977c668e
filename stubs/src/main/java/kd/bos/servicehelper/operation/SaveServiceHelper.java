// Stand-in of the host platform (kd.bos): writes records to the in-memory store.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.MemoryStore;

public class SaveServiceHelper {

    public static void save(DynamicObject[] objs) {
        for (DynamicObject obj : objs) {
            MemoryStore.save(obj);
        }
    }

    public static void update(DynamicObject obj) {
        MemoryStore.save(obj);
    }

    public static void update(DynamicObject[] objs) {
        save(objs);
    }
}
