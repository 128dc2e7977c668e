/*
 * Customer-side (B2B) adjustment bill that defaults new bills to adjust type B, with the receive
 * channel set to the logged-in channel. Each row's account type comes from the bill type's
 * parameter for occba_cusbalancadjust_b2b. It is written to the first row on creation and to every
 * row added later. The row channel selector offers only channels the receive channel supplies.
 */
package kd.occ.occba.formplugin.amountadjust;

import java.util.EventObject;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.occ.ocbase.business.b2b.B2BUserHelper;
import kd.occ.ocbase.common.enums.channel.ChannelSupplyRelation;
import kd.occ.ocbase.common.util.BillTypeParameterHelper;
import kd.occ.ocbase.common.util.DynamicObjectUtils;
import kd.occ.ocbase.common.util.F7Utils;
import kd.occ.ocbase.formplugin.base.OcbaseBillPlugin;

import org.apache.commons.collections.CollectionUtils;

public class CusAmountAdjFormPlugin extends OcbaseBillPlugin implements BeforeF7SelectListener {

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);

        setValue("adjusttype", "B");  // 调整类型默认为渠道
        setValue("receivechannel", B2BUserHelper.getLoginChannelId());  // 默认为当前登录渠道
        // A new bill starts with just row 0, and rows added later get the value through
        // afterAddRow.
        this.getModel().setValue("accounttype", getAmountAccount(), 0);
    }

    /**
     * Reads the current bill type's parameter each call and returns its account type id, the same
     * for every row.
     */
    private long getAmountAccount() {
        DynamicObject billType = getF7Value("billtype");
        DynamicObject billTypeParam = BillTypeParameterHelper.getBillTypeParameter("occba_cusbalancadjust_b2b", DynamicObjectUtils.getPkValue(billType));
        return DynamicObjectUtils.getPkValue(billTypeParam.getDynamicObject("accounttype"));
    }

    @Override
    public void afterAddRow(AfterAddRowEventArgs e) {

        if ("entryentity".equals(e.getEntryProp().getName())) {
            RowDataEntity[] rowDataEntity = e.getRowDataEntities();
            if (rowDataEntity != null && rowDataEntity.length > 0) {
                long amountAccount = getAmountAccount();
                for (RowDataEntity rowData : rowDataEntity) {
                    this.setValue("accounttype", amountAccount, rowData.getRowIndex());
                }
            }
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);

        // Registering for the channel field is what routes its selector opening into
        // beforeF7Select.
        this.addF7Listener(this, "channel");
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        String key = e.getProperty().getName();
        switch (key) {
            case "channel":
                long receiveChannelId = DynamicObjectUtils.getPkValue(getF7Value("receivechannel")); // 销售渠道
                // Without a receive channel, or when no authorization rows are found, the selector
                // is restricted to id 0, the same filter in both cases.
                if (receiveChannelId > 0) {
                    // Enabled ocdbd_channel_authorize rows with a supply-channel relation whose
                    // salechannel is the receive channel give the orderchannel ids the selector
                    // may show.
                    DynamicObjectCollection resultCol = QueryServiceHelper.query("ocdbd_channel_authorize", "orderchannel", F7Utils.getEnableFilter()
                            .and("supplyrelation", "=", ChannelSupplyRelation.SUPPLY_CHANNEL.getValue())
                            .and("salechannel", "=", receiveChannelId).toArray());
                    if (CollectionUtils.isNotEmpty(resultCol)) {
                        Set<Long> channelIdSet = new HashSet<>(100);
                        channelIdSet.addAll(resultCol.stream().map(r -> r.getLong("orderchannel")).collect(Collectors.toSet()));
                        F7Utils.addF7Filter(e, new QFilter("id", "in", channelIdSet));
                    } else {
                        F7Utils.addF7Filter(e, new QFilter("id", "in", 0L));
                    }
                }else {
                    F7Utils.addF7Filter(e, new QFilter("id", "in", 0L));
                }
                break;

            default:
                break;
        }
    }
}
