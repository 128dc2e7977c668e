/*
 * Narrows the inherited flow-record list to records whose channel is the logged-in B2B channel,
 * replacing the parent's setFilter without calling it, so the authorized-channel filter is not
 * applied here.
 */
package kd.occ.occba.formplugin.flowrecord;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.occ.ocbase.business.b2b.B2BUserHelper;

/**
 * @Description B2B前台-我的流水
 */
public class MyFlowRecordB2BList extends FlowRecordList {
    @Override
    public void setFilter(SetFilterEvent e) {
        e.addCustomQFilter(new QFilter("channel", "=", B2BUserHelper.getLoginChannelId()));
    }
}
