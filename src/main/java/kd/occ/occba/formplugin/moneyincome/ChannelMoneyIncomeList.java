/*
 * Limits the list to bills whose receivechannel is the logged-in user's channel, added to the base
 * filters.
 */
package kd.occ.occba.formplugin.moneyincome;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.occ.ocbase.business.b2b.B2BUserHelper;

public class ChannelMoneyIncomeList extends AbstractListPlugin {

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        //过滤当前登录用户渠道
        e.getQFilters().add(new QFilter("receivechannel", "=", B2BUserHelper.getLoginChannelId()));
    }
}
