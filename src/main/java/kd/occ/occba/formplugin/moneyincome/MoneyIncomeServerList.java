/*
 * Server-side list plugin. Each time the list filter is built, it limits rows to pool type "B" and
 * to receive channels authorized to the current user.
 */
package kd.occ.occba.formplugin.moneyincome;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.occ.ocbase.common.helper.CUserHelper;
import kd.occ.ocbase.common.util.UserUtil;
import kd.occ.ocbase.formplugin.base.OcbaseListPlugin;

/**
 * 业务系统列表插件
 * */
public class MoneyIncomeServerList extends OcbaseListPlugin {

    @Override
    public void setFilter(final SetFilterEvent e){
        e.addCustomQFilter(new QFilter("pooltype", "=", "B"));//公共收款
        e.addCustomQFilter(new QFilter("receivechannel", "in",CUserHelper.getAuthorizedChannelIdList(UserUtil.getCurrUserId(), true)));
    }
}
