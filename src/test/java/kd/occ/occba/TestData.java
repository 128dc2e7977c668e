package kd.occ.occba;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.DynamicObjectType;
import kd.bos.extplugin.PluginProxy;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MemoryStore;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** Seeds the store the way the host's data would be there. */
public final class TestData {

    private TestData() {
    }

    /** Empties the store, removes deployed extensions and logs the user out. */
    public static void reset() {
        // Called before each test so that no records, extensions or login carry over.
        MemoryStore.clear();
        PluginProxy.clear();
        // A user id of 0 means no one is logged in.
        RequestContext.get().setCurrUserId(0L);
    }

    /** Saves a record of that entity with these field/value pairs and returns it with its id. */
    public static DynamicObject save(String entity, Object... fieldValues) {
        // Pairs are field, value: an odd count fails on the missing value, and a non-String field
        // fails its cast.
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entity);
        set(obj, fieldValues);
        // The id is assigned on save, so the returned record carries it.
        SaveServiceHelper.save(new DynamicObject[] {obj});
        return obj;
    }

    /** The id of a record saved as save() does. */
    public static long id(String entity, Object... fieldValues) {
        // Each call saves a new record, even with the same values.
        return save(entity, fieldValues).getLong("id");
    }

    /** Sets field/value pairs on a record or row and returns it. */
    public static DynamicObject set(DynamicObject obj, Object... fieldValues) {
        // Applied in order, so a field given twice keeps the later value.
        for (int i = 0; i < fieldValues.length; i += 2) {
            obj.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        return obj;
    }

    /** Saves a user and logs it in; returns its id. */
    public static long login(String name) {
        long userId = id("bos_user", "name", name);
        RequestContext.get().setCurrUserId(userId);
        return userId;
    }

    /** Turns the named system parameters on (userebateamount, enablebalmodel, businessorg, bychanneluser). */
    public static void params(String... on) {
        // Each call saves a new parameter record; keys not named stay unset on it.
        DynamicObject param = BusinessDataServiceHelper.newDynamicObject("ocdbd_sysparam");
        for (String key : on) {
            param.set(key, true);
        }
        SaveServiceHelper.save(new DynamicObject[] {param});
    }

    /** Report rows as a report hands them out: plain rows keyed by column. */
    public static DynamicObjectCollection rows() {
        // A type with no declared properties, like report rows.
        return new DynamicObjectCollection(new DynamicObjectType("report"));
    }
}
