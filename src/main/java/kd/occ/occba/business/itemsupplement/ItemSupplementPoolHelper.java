package kd.occ.occba.business.itemsupplement;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Looks up item supplement pools (occba_supplement).
 */
public class ItemSupplementPoolHelper {

    /**
     * The entity every query here reads.
     */
    private static final String SUPPLEMENT = "occba_supplement";

    /**
     * The supplement pool with these keys, or null when none matches. Item, material, unit and aux property
     * always match (0 = the field is empty); org, channel and rebate account add no condition when 0.
     */
    public static DynamicObject queryItemSupplementInfo(long orgId, long channelId, long itemId, long materialId,
            long unitId, long auxptyId, long rebateAccountId) {
        // Room for the seven conditions this method can add.
        List<QFilter> filters = new ArrayList<>(7);
        addFilter(filters, "org", orgId);
        addFilter(filters, "channel", channelId);
        // Added even for 0, so an item id of 0 finds only pools with no item.
        filters.add(new QFilter("item", "=", itemId));
        filters.add(new QFilter("material", "=", materialId));
        filters.add(new QFilter("unitid", "=", unitId));
        filters.add(new QFilter("auxpty", "=", auxptyId));
        addFilter(filters, "rebateaccount", rebateAccountId);
        // Only the listed fields are loaded; a caller reading another field of the pool has to add
        // it here.
        return BusinessDataServiceHelper.loadSingle(SUPPLEMENT,
                "id,number,channel,org,item,material,auxpty,unitid,supqty,occupyqty,availableqty,lastupdatetime,"
                        + "rebateaccount",
                filters.toArray(new QFilter[0]));
    }

    /**
     * An id of 0 adds no condition, so that key then matches pools of any value.
     */
    private static void addFilter(List<QFilter> filters, String field, long id) {
        if (id != 0L) {
            filters.add(new QFilter(field, "=", id));
        }
    }
}
