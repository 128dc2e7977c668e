/*
 * Server-side edit plugin for the money income bill. It gives a new or copied bill a number from
 * the "occba_moneyincome_b2b" code rule when none is set. The receive-channel picker shows only
 * channels authorized to the current user, and the pay-channel picker shows only channels that the
 * chosen receive channel supplies. Every entry row's settlechannel follows the header
 * receivechannel. registerListener must hook both picker fields so that beforeF7Select sees them.
 */
package kd.occ.occba.formplugin.moneyincome;

import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.occ.ocbase.common.enums.channel.ChannelSupplyRelation;
import kd.occ.ocbase.common.helper.CUserHelper;
import kd.occ.ocbase.common.util.CodeRuleUtil;
import kd.occ.ocbase.common.util.DynamicObjectUtils;
import kd.occ.ocbase.common.util.F7Utils;
import kd.occ.ocbase.common.util.StringUtils;
import kd.occ.ocbase.common.util.UserUtil;

import org.apache.commons.collections.CollectionUtils;

/*
* 业务系统端-收款单编辑界面插件
* */
public class MoneyIncomeServerEdit extends MoneyIncomeEdit implements BeforeF7SelectListener {

    @Override
    public void afterCreateNewData(EventObject e) {
        DynamicObject moneyIncome = this.getModel().getDataEntity();
        String billNo = moneyIncome.getString("billno");
        // A bill number that already exists is kept; only an empty one is filled from the code
        // rule.
        if (StringUtils.isEmpty(billNo)) {
            moneyIncome.set("billno", CodeRuleUtil.getCodeRule("occba_moneyincome_b2b"));
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        // F7下拉列表及点击打开列表现场显示
        String key = e.getProperty().getName();
        switch (key) {
            // Pay-channel candidates are the orderchannel values of enabled authorization records
            // whose salechannel is the chosen receive channel and whose relation is
            // SUPPLY_CHANNEL. For example, records (salechannel 10, orderchannel 21) and (10, 22)
            // limit the list to ids 21 and 22.
            case "paychannelid": {
                //按收款渠道的供货关系过滤打款渠道
                long receiveChannelId = DynamicObjectUtils.getPkValue(this.getF7Value("receivechannel"));
                // When no receive channel is chosen (pk not above 0), no extra filter is added and
                // the pay-channel list is not narrowed here.
                if (receiveChannelId > 0) {
                    DynamicObjectCollection resultCol = QueryServiceHelper.query("ocdbd_channel_authorize", "orderchannel"
                            , F7Utils.getEnableFilter()
                                    .and("supplyrelation", "=", ChannelSupplyRelation.SUPPLY_CHANNEL.getValue())
                                    .and("salechannel", "=", receiveChannelId)
                                    .toArray());
                    if (CollectionUtils.isNotEmpty(resultCol)) {//有值进行过滤
                        Set<Long> channelIdSet = new HashSet<>(100);
                        channelIdSet.addAll(resultCol.stream().map(r -> r.getLong("orderchannel")).collect(Collectors.toSet()));
                        F7Utils.addF7Filter(e, new QFilter("id", "in", channelIdSet));
                    } else {//否则一条都不显示
                        F7Utils.addF7Filter(e, new QFilter("id", "in", 0L));
                    }
                }
                break;
            }
            case "receivechannel": {
                //登陆用户所有的渠道（自己配置的和授权的）
                List<Long> channelIds = CUserHelper.getAuthorizedChannelIdList(UserUtil.getCurrUserId(), true);
                if (CollectionUtils.isNotEmpty(channelIds)) {
                    F7Utils.addF7Filter(e, new QFilter("id", "in", channelIds));
                } else {//否则一条都不显示
                    F7Utils.addF7Filter(e, new QFilter("id", "=", 0L));
                }
            }
            break;
            // Any other picker field keeps the parent plugin's filtering.
            default:
                super.beforeF7Select(e);
                break;
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Registers this plugin as the picker listener for exactly the two fields that
        // beforeF7Select handles.
        addF7Listener(this, new String[]{"receivechannel", "paychannelid"});
    }

    @Override
    public void afterAddRow(AfterAddRowEventArgs e) {
        super.afterAddRow(e);
        // Only rows added to entryentity are touched. Each new row's settlechannel is set to the
        // header receive channel's pk, row by row through its row index.
        if ("entryentity".equals(e.getEntryProp().getName())) {
            RowDataEntity[] rowDataEntity = e.getRowDataEntities();
            long receiveChannelId = DynamicObjectUtils.getPkValue(this.getF7Value("receivechannel"));
            if (rowDataEntity != null && rowDataEntity.length > 0) {
                for (RowDataEntity rowData : rowDataEntity) {
                    this.setValue("settlechannel", receiveChannelId, rowData.getRowIndex());
                }
            }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        switch (e.getProperty().getName()) {
            case "receivechannel":
                // The pay-channel candidates are derived from the receive channel, so a pay
                // channel chosen earlier may no longer be valid and is cleared.
                this.getModel().setValue("paychannelid", null);
                // The new value is written straight into each row's data object rather than
                // through the model, so updateView is needed afterwards to show the rows' new
                // settlechannel.
                Object newValue = e.getChangeSet()[0].getNewValue();
                DynamicObjectCollection detailList = this.getView().getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
                for (DynamicObject detail : detailList) {
                    detail.set("settlechannel", newValue);
                }
                this.getView().updateView("entryentity");
                break;
            // Pay-channel changes are consumed here and are not passed to the parent plugin.
            case "paychannelid":
                break;
            default:
                super.propertyChanged(e);
                break;
        }
    }

    @Override
    public void afterCopyData(EventObject e) {
        // Runs after the parent's copy handling, so a copy whose number ends up empty still gets a
        // fresh one.
        super.afterCopyData(e);
        DynamicObject moneyIncome = this.getModel().getDataEntity();
        String billNo = moneyIncome.getString("billno");
        if (StringUtils.isEmpty(billNo)) {
            moneyIncome.set("billno", CodeRuleUtil.getCodeRule("occba_moneyincome_b2b"));
        }
    }

    @Override
    protected String getFormId() {
        // Form key this plugin hands to its base class.
        return "occba_moneyincome_s";
    }

}
