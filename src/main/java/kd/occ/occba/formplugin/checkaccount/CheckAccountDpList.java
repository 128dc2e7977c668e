/*
 * Limits the statement list for a channel login to statements whose customer is linked to the
 * logged-in channel, using the base class's channel-to-customer lookup.
 */
package kd.occ.occba.formplugin.checkaccount;

import java.util.Collections;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.occ.ocbase.business.b2b.B2BUserHelper;

/**
 * DP对账单列表插件
 */
public class CheckAccountDpList extends CheckAccountBaseList {
    @Override
    public void setFilter(SetFilterEvent e) {
        long channelId = B2BUserHelper.getLoginChannelId();
        QFilter filter = new QFilter("customer", "in", super.getCustomerIds(Collections.singletonList(channelId)));
        e.getQFilters().add(filter);
    }
}
