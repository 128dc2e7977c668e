/*
 * List plugin that adds a filter on paychannelid equal to the channel id from
 * B2BUserHelper.getLoginChannelId, looked up again each time setFilter runs.
 */
package kd.occ.occba.formplugin.moneyincome;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.occ.ocbase.business.b2b.B2BUserHelper;
import kd.occ.ocbase.formplugin.base.OcbaseListPlugin;

/**
 * 渠道分销端列表插件
 * */
public class MyMoneyIncomeB2BList extends OcbaseListPlugin {

    @Override
    public void setFilter(final SetFilterEvent e){
        //只显示当前登录渠道为打款渠道的单据
        e.addCustomQFilter(new QFilter("paychannelid", "=", B2BUserHelper.getLoginChannelId()));
    }
}
