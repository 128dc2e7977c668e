/*
 * Shows a B2B operation flow list only for records received by the logged-in B2B channel, and
 * narrows the filter-panel choices to match. getPayChannels queries enabled channel authorizations
 * where the login channel is the sale channel and the supply relation is SUPPLY_CHANNEL. Its order
 * channels feed both the channel-name combo and the channel F7 picker, so both offer the same set.
 * Organization and customer pickers are pinned to id 0, and the user picker shows only the current
 * user.
 */
package kd.occ.occba.formplugin.flowrecord;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.occ.ocbase.business.b2b.B2BUserHelper;
import kd.occ.ocbase.common.enums.channel.ChannelSupplyRelation;
import kd.occ.ocbase.common.util.F7Utils;
import kd.occ.ocbase.common.util.UserUtil;
import kd.occ.ocbase.formplugin.base.OcbaseListPlugin;
import kd.occ.ocbase.formplugin.template.BeForeF7Template;

import org.apache.commons.collections.CollectionUtils;

/**
 * @Description B2B操作流水
 */
public class CusFlowRecordList extends OcbaseListPlugin {

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        // The receive-channel condition is appended after the base filters, so both apply
        // together.
        e.getQFilters().add(new QFilter("receivechannel", "=", B2BUserHelper.getLoginChannelId()));
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs e) {
        super.filterContainerInit(e);
        List<FilterColumn> columns = e.getFilterContainerInitEvent().getCommonFilterColumns();
        for (FilterColumn column : columns) {
            // Only the channel-name column has its combo items replaced; other columns keep what
            // the base class set.
            if ("channel.name".equals(column.getFieldName())) {
                CommonFilterColumn col = (CommonFilterColumn) column;
                DynamicObjectCollection resultCol = this.getPayChannels();
                List<ComboItem> comboItems = new ArrayList(5);
                // When no authorization rows are found, an empty item list is still set, leaving
                // the combo with no options.
                if (CollectionUtils.isNotEmpty(resultCol)) {
                    ComboItem item = null;
                    for (DynamicObject channel : resultCol) {
                        item = new ComboItem();
                        // The id and the value both hold the order channel id as a string, and the
                        // caption shows that channel's name.
                        item.setId(String.valueOf(channel.get("orderchannel")));
                        item.setValue(String.valueOf(channel.get("orderchannel")));
                        item.setCaption(new LocaleString(channel.getString("orderchannel.name")));
                        comboItems.add(item);
                    }
                }
                col.setComboItems(comboItems);
            }
        }

    }

    /**
     * Each call runs the query again; every returned row holds an order channel id and its name.
     */
    private DynamicObjectCollection getPayChannels() {
        // 当前直接取当前b2b登录用户
        long receivechannelid = B2BUserHelper.getLoginChannelId();
        // 获取账套结算渠道
        return QueryServiceHelper.query("ocdbd_channel_authorize",//查询售达渠道下设置的充值渠道
                "orderchannel,orderchannel.name",
                F7Utils.getEnableFilter().and("supplyrelation", "=", ChannelSupplyRelation.SUPPLY_CHANNEL.getValue()).and("salechannel", "=", receivechannelid).toArray());//收款渠道
    }

    /**
     * 渠道过滤
     *
     * @param e the event which occurred before select F7 in filter area
     */
    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent e) {
        String entityId = e.getRefEntityId();
        switch (entityId) {
            case "ocdbd_channel":
                DynamicObjectCollection resultCol = this.getPayChannels();
                // Collecting into a set drops duplicate channel ids; with no rows, the filter
                // becomes "id in" an empty set.
                Set<Long> channelIdSet = new HashSet(100);
                if (CollectionUtils.isNotEmpty(resultCol)) {
                    channelIdSet.addAll(resultCol.stream().map(r -> r.getLong("orderchannel")).collect(Collectors.toSet()));
                }
                BeForeF7Template.fastAddListF7Filter(e, new QFilter("id", "in", channelIdSet));
                break;
            case "bos_org":
            case "bd_customer":
                // Both entity types are narrowed to the single id 0.
                BeForeF7Template.fastAddListF7Filter(e, new QFilter("id", "in", 0L));
                break;
            case "bos_user":    //用户
                //只能看自己的
                BeForeF7Template.fastAddListF7Filter(e, new QFilter("id", "=", UserUtil.getCurrUserId()));
                break;
            // Only unmatched entity types reach the base handler; the cases above replace it
            // rather than adding to it.
            default:
                super.filterContainerBeforeF7Select(e);
                break;
        }

    }
}
