/*
 * Limits the list to bills with pooltype A and, when the by-channel-user system parameter is on,
 * to bills whose paychannelid is among the current user's authorized channels. The list passes
 * false as the channel-list flag where the edit form passes true.
 */
package kd.occ.occba.formplugin.moneyincome;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.occ.ocbase.common.helper.CUserHelper;
import kd.occ.ocbase.common.util.SysParamsUtil;
import kd.occ.ocbase.common.util.UserUtil;
import kd.occ.ocbase.formplugin.base.OcbaseListPlugin;

/**
 * B2B收款单列表插件
 */
public class MoneyIncomeList extends OcbaseListPlugin {

    @Override
    public void setFilter(SetFilterEvent e) {
        e.addCustomQFilter(new QFilter("pooltype", "=", "A"));
        if (SysParamsUtil.isByChannelUser()) {
            e.addCustomQFilter(new QFilter("paychannelid", "in",
                    CUserHelper.getAuthorizedChannelIdList(UserUtil.getCurrUserId(), false)));
        }
    }
}
