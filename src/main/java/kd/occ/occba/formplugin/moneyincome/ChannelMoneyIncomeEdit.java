/*
 * Edit plugin for channel-side money income bills. When a bill is created, it fills the receiving
 * channel and the settlement channel of each entry row with the logged-in user's channel. It also
 * narrows the pay-channel F7 to the order channels that the receiving channel supplies, according
 * to ocdbd_channel_authorize. beforeF7Select only fires for paychannelid because registerListener
 * adds this plugin as its F7 listener.
 */
package kd.occ.occba.formplugin.moneyincome;

import java.util.EventObject;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.occ.ocbase.business.b2b.B2BUserHelper;
import kd.occ.ocbase.common.enums.channel.ChannelSupplyRelation;
import kd.occ.ocbase.common.util.DynamicObjectUtils;
import kd.occ.ocbase.common.util.F7Utils;
import kd.occ.ocbase.formplugin.base.OcbaseBillPlugin;

import org.apache.commons.collections.CollectionUtils;

public class ChannelMoneyIncomeEdit  extends OcbaseBillPlugin implements BeforeF7SelectListener {

    /**
     * 创建数据后，设置默认值
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        //获取当前登录用户渠道，设置收款渠道和结算渠道默认值
        long channelid = B2BUserHelper.getLoginChannelId();
        this.setValue("receivechannel",channelid);
        // Only entry row 0 is filled here; rows added later get their value in afterAddRow.
        this.setValue("settlechannel",channelid,0);
    }

    /**
     * 监听收款列表添加行，设置结算渠道默认值
     */
    @Override
    public void afterAddRow(AfterAddRowEventArgs e) {
        super.afterAddRow(e);
        // Rows added to other entries are ignored; only entryentity rows get the default settle
        // channel.
        if("entryentity".equals(e.getEntryProp().getName())){
            RowDataEntity[] rowDataEntity = e.getRowDataEntities();
            if(rowDataEntity != null && rowDataEntity.length > 0){
                for(RowDataEntity rowData: rowDataEntity){
                    // Each new row is set to the current login channel, looked up again for every
                    // row.
                    this.setValue("settlechannel", B2BUserHelper.getLoginChannelId(), rowData.getRowIndex());
                }
            }
        }
    }

    /**
     * 监听F7点击事件，获取过滤条件
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        String key = e.getProperty().getName();
        switch (key) {
            case "paychannelid":
                long receiveChannelId = DynamicObjectUtils.getPkValue(this.getF7Value("receivechannel"));
                // With no receiving channel the key is not positive, so the query is skipped and
                // the control reaches the empty-result filter below.
                if(receiveChannelId > 0){
                    //获取收款渠道支持订货的供货渠道
                    DynamicObjectCollection resultCol = QueryServiceHelper.query("ocdbd_channel_authorize",
                            "orderchannel",
                            F7Utils.getEnableFilter().and("supplyrelation", "=", ChannelSupplyRelation.SUPPLY_CHANNEL.getValue())
                                    .and("salechannel", "=", receiveChannelId)
                                    .and(F7Utils.getEnableFilter()).toArray());
                    if(CollectionUtils.isNotEmpty(resultCol)){
                        Set<Long> channelIdSet = new HashSet<>(100);
                        // The set drops duplicate order channels returned by several authorization
                        // rows.
                        channelIdSet.addAll(resultCol.stream().map(r -> r.getLong("orderchannel")).collect(Collectors.toSet()));
                        F7Utils.addF7Filter(e, new QFilter("id", "in", channelIdSet).and(F7Utils.getCommonStatusFilter()));
                        // Returns early so that the id = 0 filter below is not also added.
                        return;
                    }
                }
                // Reached when there is no receiving channel or no authorized order channel; the
                // id = 0 filter leaves the F7 list empty.
                F7Utils.addF7Filter(e, new QFilter("id", "=", 0L));
                break;
            default:
                break;
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        //注册付款渠道的F7监听
        this.addF7Listener(this,new String[]{"paychannelid"});
    }
}
