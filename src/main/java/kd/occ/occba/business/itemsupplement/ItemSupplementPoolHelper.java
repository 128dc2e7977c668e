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

    private static final String SUPPLEMENT = "occba_supplement";

    /** The supplement pool with these keys (0 = not set, no condition), or null when none matches. */
    public static DynamicObject queryItemSupplementInfo(long orgId, long channelId, long itemId, long materialId,
            long unitId, long auxptyId, long rebateAccountId) {
        List<QFilter> filters = new ArrayList<>(7);
        addFilter(filters, "org", orgId);
        addFilter(filters, "channel", channelId);
        addFilter(filters, "item", itemId);
        addFilter(filters, "material", materialId);
        addFilter(filters, "unitid", unitId);
        addFilter(filters, "auxpty", auxptyId);
        addFilter(filters, "rebateaccount", rebateAccountId);
        return BusinessDataServiceHelper.loadSingle(SUPPLEMENT,
                "id,number,channel,org,item,material,auxpty,unitid,supqty,occupyqty,availableqty,lastupdatetime,"
                        + "rebateaccount",
                filters.toArray(new QFilter[0]));
    }

    private static void addFilter(List<QFilter> filters, String field, long id) {
        if (id != 0L) {
            filters.add(new QFilter(field, "=", id));
        }
    }
}
