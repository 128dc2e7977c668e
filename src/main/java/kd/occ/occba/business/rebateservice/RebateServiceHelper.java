package kd.occ.occba.business.rebateservice;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.occ.ocbase.common.util.DynamicObjectUtils;

/**
 * Rebate account queries made for a whole bill.
 */
public class RebateServiceHelper {

    /**
     * The entity every query here reads.
     */
    private static final String REBATE_ACCOUNT = "ocdbd_rebateaccount";

    /** Pool type of a channel pool bill (adjusttype / occupytype). */
    private static final String CHANNEL_POOL = "B";

    /**
     * The rebate accounts of the bill's org (and receiving channel for a channel pool) and rows, in
     * one query; header keys of 0 add no condition; accountId, when not 0, keeps only that account.
     */
    public static DynamicObject[] queryRebateAccount(DynamicObject bill, long accountId) {
        // No bill, no query.
        if (bill == null) {
            return new DynamicObject[0];
        }
        List<QFilter> filters = new ArrayList<>(6);
        addFilter(filters, "org", DynamicObjectUtils.getPkValue(bill, "org"));
        // "B" in either field counts; a bill without the field gives null there and never matches.
        if (CHANNEL_POOL.equals(stringOf(bill, "adjusttype")) || CHANNEL_POOL.equals(stringOf(bill, "occupytype"))) {
            addFilter(filters, "receivechannel", DynamicObjectUtils.getPkValue(bill, "receivechannel"));
        }
        // An accountId of 0 keeps all matching accounts.
        addFilter(filters, "id", accountId);

        // Values of the rows, 0 included, so a row without a channel finds accounts without one.
        Set<Long> accountTypeIds = new LinkedHashSet<>();
        Set<Long> channelIds = new LinkedHashSet<>();
        Set<Long> currencyIds = new LinkedHashSet<>();
        // A bill without rows leaves all three sets empty.
        DynamicObjectCollection rows = bill.containsProperty("entryentity")
                ? bill.getDynamicObjectCollection("entryentity") : null;
        if (rows != null) {
            for (DynamicObject row : rows) {
                accountTypeIds.add(DynamicObjectUtils.getPkValue(row, "accounttype"));
                channelIds.add(DynamicObjectUtils.getPkValue(row, "channel"));
                currencyIds.add(DynamicObjectUtils.getPkValue(row, "currency"));
            }
        }
        // These three conditions are always added, whatever the sets hold.
        filters.add(new QFilter("accounttype", "in", accountTypeIds));
        filters.add(new QFilter("channel", "in", channelIds));
        filters.add(new QFilter("setcurrency", "in", currencyIds));

        return BusinessDataServiceHelper.load(REBATE_ACCOUNT,
                "id,org,customer,channel,receivechannel,accounttype,setcurrency,balance,availablebalance",
                filters.toArray(new QFilter[0]));
    }

    private static void addFilter(List<QFilter> filters, String field, long id) {
        if (id != 0L) {
            filters.add(new QFilter(field, "=", id));
        }
    }

    /**
     * Returns null rather than reading a field the object does not have.
     */
    private static String stringOf(DynamicObject obj, String field) {
        return obj.containsProperty(field) ? obj.getString(field) : null;
    }
}
