/*
 * Limits the business account period list to the channels the current user is authorized for, at
 * three points: the settle-channel combo in the filter panel, the F7 picker opened from that
 * filter field, and the list query itself. After a check or cancel-check operation, the list is
 * refreshed so that changed rows show their new state.
 */
package kd.occ.occba.formplugin.checkbusinessaccount;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.orm.query.QFilter;
import kd.occ.ocbase.common.helper.CUserHelper;
import kd.occ.ocbase.formplugin.base.OcbaseListPlugin;
import kd.occ.ocbase.formplugin.template.FilterContainerInitTemplate;

/**
 * @Description 对账管理-业务帐期列表插件
 */
public class CheckBusinessAccountList extends OcbaseListPlugin {

    @Override
    public void filterContainerInit(FilterContainerInitArgs e) {
        super.filterContainerInit(e);
        // The combo items for the settle channel come from ocdbd_channel, narrowed by the
        // authorized-channel filter for the current user.
        FilterContainerInitTemplate.initContainerFilterComboItem(this, e, "settlechannel", "ocdbd_channel",
                CUserHelper.getAuthorizedChannelFilter(false));
    }

    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent e) {
        String key = e.getFieldName();
        switch (key) {
            case "settlechannel.id":
                List<QFilter> filters = e.getCustomQFilters();
                // The event may carry no filter list yet, so one is created and attached to the
                // event before adding to it; otherwise the added filter would not reach the picker
                // query.
                if (filters == null) {
                    filters = new ArrayList<>();
                    e.setCustomQFilters(filters);
                }
                filters.add(new QFilter("id", "in", CUserHelper.getAuthorizedChannelIdList(false)));
                break;
        }

        // The base handler runs after the channel filter is added, so it sees the filter already
        // in place.
        super.filterContainerBeforeF7Select(e);
    }

    @Override
    public void setFilter(SetFilterEvent e) {
        // This filter is added to every list query, whatever the user picks in the filter panel.
        QFilter filter = new QFilter("settlechannel", "in", CUserHelper.getAuthorizedChannelIdList(false));
        e.getQFilters().add(filter);
    }

    /**
     * 核对、取消核对后刷新列表
     *
     * @param evt the event which occurs after the operation executed
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs evt) {
        String key = evt.getOperateKey();
        switch (key) {
            case "check":
            case "cancelcheck":
                // Only these two operation keys trigger a refresh; any other key falls through to
                // the base handler unchanged.
                this.getView().invokeOperation("refresh");
                break;
        }

        super.afterDoOperation(evt);
    }
}
