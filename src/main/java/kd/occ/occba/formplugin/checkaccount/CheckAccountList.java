/*
 * Limits the statement list to channels the current user is authorized for, in three places. The
 * filter panel's settle-channel choices are built from the authorized channel filter. The
 * settle-channel F7 lookup gets an id restriction. The list rows are filtered by settle channel.
 */
package kd.occ.occba.formplugin.checkaccount;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.orm.query.QFilter;
import kd.occ.ocbase.common.helper.CUserHelper;
import kd.occ.ocbase.formplugin.template.FilterContainerInitTemplate;

/**
 * --对账单列表插件--
 */
public class CheckAccountList extends CheckAccountBaseList {

    @Override
    public void filterContainerInit(FilterContainerInitArgs e) {
        super.filterContainerInit(e);
        //[结算渠道]
        FilterContainerInitTemplate.initContainerFilterComboItem(this, e, "settlechannel",
                "ocdbd_channel", CUserHelper.getAuthorizedChannelFilter(false));
    }

    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent e) {
        String key = e.getFieldName();
        switch (key) {
            case "settlechannel.id": {
                List<QFilter> filters = e.getCustomQFilters();
                // The event may carry no filter list yet, so one is created and attached before
                // the restriction is added; otherwise the added filter would be lost.
                if (filters == null) {
                    filters = new ArrayList<>();
                    e.setCustomQFilters(filters);
                }
                filters.add(new QFilter("id", "in", CUserHelper.getAuthorizedChannelIdList(false)));
                break;
            }
            default:
                break;
        }
        super.filterContainerBeforeF7Select(e);
    }


    @Override
    public void setFilter(SetFilterEvent e) {
        // Applies the same authorized channel ids as the F7 lookup, so only statements for those
        // settle channels are listed.
        QFilter filter = new QFilter("settlechannel", "in",
                CUserHelper.getAuthorizedChannelIdList(false));
        e.getQFilters().add(filter);
    }
}
