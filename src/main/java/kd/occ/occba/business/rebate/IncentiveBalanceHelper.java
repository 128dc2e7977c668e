package kd.occ.occba.business.rebate;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Looks up rebate account balances.
 */
public class IncentiveBalanceHelper {

    /**
     * The entity every query here reads.
     */
    private static final String REBATE_ACCOUNT = "ocdbd_rebateaccount";

    /**
     * The rebate account with these keys, or null when none matches. Channel, account type and currency always
     * match (0 = the field is empty); org, customer and receiving channel add no condition when 0.
     */
    public static DynamicObject queryRebateAccount(long orgId, long customerId, long channelId,
            long receiveChannelId, long accountTypeId, long currencyId) {
        // Room for the six conditions this method can add.
        List<QFilter> filters = new ArrayList<>(6);
        addFilter(filters, "org", orgId);
        addFilter(filters, "customer", customerId);
        // Added even for 0, unlike org and customer, which widen the search to all values when 0.
        filters.add(new QFilter("channel", "=", channelId));
        addFilter(filters, "receivechannel", receiveChannelId);
        filters.add(new QFilter("accounttype", "=", accountTypeId));
        filters.add(new QFilter("setcurrency", "=", currencyId));
        // Only the listed fields are loaded; a caller needing another account field has to add it
        // here.
        return BusinessDataServiceHelper.loadSingle(REBATE_ACCOUNT,
                "id,org,customer,channel,receivechannel,accounttype,setcurrency,balance,availablebalance",
                filters.toArray(new QFilter[0]));
    }

    /**
     * An id of 0 adds no condition for that field.
     */
    private static void addFilter(List<QFilter> filters, String field, long id) {
        if (id != 0L) {
            filters.add(new QFilter(field, "=", id));
        }
    }
}
