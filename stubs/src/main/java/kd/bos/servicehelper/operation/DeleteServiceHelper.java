// Stand-in of the host platform (kd.bos): removes records from the in-memory store.
package kd.bos.servicehelper.operation;

import kd.bos.servicehelper.MemoryStore;

public class DeleteServiceHelper {

    public static void delete(String entity, Object[] pks) {
        for (Object pk : pks) {
            MemoryStore.delete(entity, pk);
        }
    }
}
