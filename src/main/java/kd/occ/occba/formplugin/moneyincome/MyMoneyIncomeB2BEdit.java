/*
 * Distribution-side edit plugin for a money income bill in which the logged-in channel is the
 * payer. A new bill gets its number, pay channel, currency and pay customer from the login
 * channel, its settlement company from the login supply relation, and a pool type chosen from the
 * channel's property. The picker filters limit receive channels to balance channels related to the
 * pay channel, and dporg to companies of the sale orgs in the login channel's enabled
 * authorizations. dporg is kept in step with moneyorgid in both directions. Header moneyorgid and
 * receivechannel are copied into the entry rows' settleorgid and settlechannel, and a pool type
 * change resets required fields and entry rows.
 */
package kd.occ.occba.formplugin.moneyincome;

import java.util.EventObject;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.occ.ocbase.business.b2b.B2BUserHelper;
import kd.occ.ocbase.common.enums.AccountPoolTypeEnum;
import kd.occ.ocbase.common.enums.Checked;
import kd.occ.ocbase.common.enums.channel.ChannelProperty;
import kd.occ.ocbase.common.enums.channel.ChannelSupplyRelation;
import kd.occ.ocbase.common.util.CodeRuleUtil;
import kd.occ.ocbase.common.util.DynamicObjectUtils;
import kd.occ.ocbase.common.util.F7Utils;
import kd.occ.ocbase.common.util.StringUtils;

/*
* 渠道分销端-收款单编辑界面插件
* */
public class MyMoneyIncomeB2BEdit extends MoneyIncomeEdit implements BeforeF7SelectListener {

    /**
     * Key of the header org field that the user edits; its value is mirrored into moneyorgid.
     */
    private static final String DPORG = "dporg";

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        //重写自定义填充值
        DynamicObject moneyIncome = this.getModel().getDataEntity();
        String billNo = moneyIncome.getString("billno");
        if (StringUtils.isEmpty(billNo)) {
            moneyIncome.set("billno", CodeRuleUtil.getCodeRule("occba_moneyincome"));
        }

        // The login channel's channelproperty, currency and customer are read below, so this
        // record must load.
        DynamicObject channel = BusinessDataServiceHelper.loadSingle(
                B2BUserHelper.getLoginChannelId(), "ocdbd_channel");
        DynamicObjectUtils.setDynamicObjectLPkValue(moneyIncome, "paychannelid", channel.getLong("id"));

        // getSettleOrgId queries the authorization and company lookup again on each call; both
        // lines receive the same id, or 0 when none is found.
        this.setValue(DPORG, getSettleOrgId(), false);
        DynamicObjectUtils.setDynamicObjectLPkValue(this.getModel().getDataEntity(), "moneyorgid", getSettleOrgId());

        AccountPoolTypeEnum poolType = null;
        // Direct and mixed channels use the BRANDS pool and indirect channels use the CHANNEL
        // pool. Any other property leaves poolType null, so neither pooltype nor the rows are set.
        switch (ChannelProperty.ChannelProperty(channel.getString("channelproperty"))) {
            case DIRECT_CHANNEL:
            case MIX_CHANNEL:
                poolType = AccountPoolTypeEnum.BRANDS;
                break;
            case INDIRECT_CHANNEL:
                poolType = AccountPoolTypeEnum.CHANNEL;
                break;
            default:
                break;
        }
        DynamicObjectUtils.copyDynamicObjectLPkValue(channel, "currency", moneyIncome, "currencyid");
        DynamicObjectUtils.copyDynamicObjectLPkValue(channel, "customer", moneyIncome, "paycustomerid");
        if (poolType != null) {
            moneyIncome.set("pooltype", poolType.getValue());
            DynamicObjectCollection entries = moneyIncome.getDynamicObjectCollection("entryentity");
            // A BRANDS row takes the header moneyorgid as settleorgid with settlechannel cleared.
            // A CHANNEL row takes the header receivechannel as settlechannel with settleorgid
            // cleared.
            for (DynamicObject entry : entries) {
                switch (poolType) {
                    case BRANDS:
                        entry.set("settlechannel", null);
                        DynamicObjectUtils.copyDynamicObjectLPkValue(this.getModel().getDataEntity(), "moneyorgid", entry, "settleorgid");
                        break;
                    case CHANNEL:
                        entry.set("settleorgid", null);
                        DynamicObjectUtils.copyDynamicObjectLPkValue(this.getModel().getDataEntity(), "receivechannel", entry, "settlechannel");
                        break;
                    default:
                        break;
                }
            }
        }
        // The values above were set by primary key only, so the referenced records are loaded to
        // give the bill full objects for display.
        BusinessDataServiceHelper.loadRefence(new DynamicObject[]{moneyIncome}, this.getModel().getDataEntityType());
    }

    /**
     * Follows the login supply relation to its authorization record, then its saleorg_id, then
     * that org's company. It returns 0 when the relation id is 0, the record is missing, the sale
     * org is 0 or no company is found. For example, relation 5 with sale org 100 whose company is
     * 1 gives 1.
     */
    private long getSettleOrgId() {
        long settleOrgId = 0;
        long supplyRelationId = B2BUserHelper.getLoginSupplyRelationId();
        if (supplyRelationId != 0) {
            DynamicObject channelAuth = BusinessDataServiceHelper.loadSingle(supplyRelationId, "ocdbd_channel_authorize");

            if (channelAuth != null && channelAuth.getLong("saleorg_id")!=0)
                settleOrgId = getSettleOrgIdBySaleOrgId(channelAuth.getLong("saleorg_id"));
        }
        return settleOrgId;
    }

    private long getSettleOrgIdBySaleOrgId(final long saleOrgId) {
        // The "id" entry of the company map is parsed as a long; an empty map gives 0.
        Map<String, Object> map = OrgUnitServiceHelper.getCompanyByOrg(saleOrgId, false, true);
        if (!CollectionUtils.isEmpty(map)) {
            return Long.parseLong(map.get("id").toString());
        }
        return 0L;
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        addF7Listener(this, new String[]{"receivechannel", DPORG});
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        // F7下拉列表及点击打开列表现场显示
        String key = e.getProperty().getName();
        switch (key) {
            // Candidates are the pay channel's parent (when above 0) plus the salechannel of every
            // enabled SUPPLY_CHANNEL authorization ordering as the pay channel. Those ids are then
            // replaced by their balancechannel. For example, parent 10 and sale channel 11, both
            // balancing to 10, yield only id 10.
            case "receivechannel": {
                DynamicObject payChannel = this.getF7Value("paychannelid");
                if (payChannel != null) {
                    Set<Long> channelIdSet = new HashSet<>(100);
                    long parentChannelId = DynamicObjectUtils.getDynamicObjectLPkValue(payChannel, "parent");
                    if (parentChannelId > 0) {
                        channelIdSet.add(parentChannelId);
                    }
                    long payChannelId = payChannel.getLong("id");
                    DynamicObjectCollection resultCol = QueryServiceHelper.query("ocdbd_channel_authorize", "salechannel"
                            , F7Utils.getEnableFilter().and("supplyrelation", "=", ChannelSupplyRelation.SUPPLY_CHANNEL.getValue())
                                    .and("orderchannel", "=", payChannelId)
                                    .toArray());
                    if (!CollectionUtils.isEmpty(resultCol)) {
                        channelIdSet.addAll(resultCol.stream().map(r -> r.getLong("salechannel")).collect(Collectors.toSet()));
                    }//如果供货系统都没有维护，表头和行的中的收款渠道不应该有任何值
                    if (CollectionUtils.isEmpty(channelIdSet)) {
                        F7Utils.addF7Filter(e, F7Utils.getEveFalseFilter());
                    } else {
                        resultCol = QueryServiceHelper.query("ocdbd_channel", "balancechannel",
                                new QFilter("id", "in", channelIdSet).toArray());
                        F7Utils.addF7Filter(e, new QFilter("id", "in",
                                resultCol.stream().map(r -> r.getLong("balancechannel")).collect(Collectors.toSet())));
                    }
                } else {//如果打款渠道为空，收款渠道不应该有任何值
                    // With no pay channel there is nothing to derive candidates from, so the same
                    // filter as for an empty set is used.
                    F7Utils.addF7Filter(e, F7Utils.getEveFalseFilter());
                }
            }
            break;
            case DPORG: {

                // 根据当前登录的渠道找到授权的销售渠道，再根据销售渠道定位销售组织，再定位结算组织
                long orderChannelId = B2BUserHelper.getLoginChannelId();
                QFilter filter = new QFilter("orderchannel", "=", orderChannelId);
                filter.and("enable", "=", Checked.YES.toString());
                String selectFields = String.join(",", "orderchannel", "saleorg", "salechannel");
                DynamicObjectCollection channelAuthList = QueryServiceHelper.query("ocdbd_channel_authorize", selectFields, filter.toArray());
                Set<Long> settleOrgIds = new HashSet<>();
                if (channelAuthList != null && !channelAuthList.isEmpty()) {
                    for (DynamicObject channelAuth : channelAuthList) {
                        long settleOrgId = getSettleOrgIdBySaleOrgId(channelAuth.getLong("saleorg"));
                        if (settleOrgId != 0) {
                            settleOrgIds.add(settleOrgId);
                        }
                    }
                }
                F7Utils.addF7Filter(e, new QFilter("id", "in", settleOrgIds));
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        DynamicObject payChannel = this.getF7Value("paychannelid");
        // The pay channel is read without a null check, so it must already be set when data is
        // bound. Only a mixed channel may edit pooltype.
        switch (ChannelProperty.ChannelProperty(payChannel.getString("channelproperty"))) {
            case MIX_CHANNEL:
                this.setEnable(new String[]{"pooltype"});
                break;
            default:
                this.setUnEnable(new String[]{"pooltype"});
                break;
        }
        // For a bill that is not newly added, dporg is refilled from the stored moneyorgid so that
        // both fields show the same org.
        if (!this.isAddNew())
            this.setValue(DPORG, this.getModel().getValue("moneyorgid"), false);
        //不触发更新也要手动隐藏或者显示字段
        poolTypeChanged(false);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        switch (e.getProperty().getName()) {
            case "pooltype":
                poolTypeChanged(true);
                break;
            case "moneyorgid":
                moneyOrgChanged(e.getChangeSet()[0].getNewValue());
                break;
            case "receivechannel":
                receiveChannelChanged(e.getChangeSet()[0].getNewValue());
                break;
            case "paychannelid":
                break;
            case DPORG:
                // Copies the chosen dporg into moneyorgid, keeping the two fields equal.
                this.setValue("moneyorgid", e.getChangeSet()[0].getNewValue());
                break;
            default:
                super.propertyChanged(e);
                break;
        }
    }

    /**
     * Copies the header pk into every row. When the new value is null, the row field is cleared
     * instead, and references are loaded only for a non-null value. The rows are changed directly,
     * so the view is refreshed at the end.
     */
    private void moneyOrgOrReceiveChannelChanged(Object newValue, String headF7Key, String entryF7Key) {
        DynamicObject bill = this.getModel().getDataEntity(true);
        DynamicObjectCollection entries = bill.getDynamicObjectCollection("entryentity");
        for (DynamicObject entry : entries) {
            DynamicObjectUtils.copyDynamicObjectLPkValue(bill, headF7Key, entry, entryF7Key);
            if (newValue == null) {
                entry.set(entryF7Key, null);
            }
        }
        if (newValue != null)
            BusinessDataServiceHelper.loadRefence(entries.toArray(), entries.getDynamicObjectType());
        this.getView().updateView("entryentity");
    }

    private void moneyOrgChanged(Object newValue) {
        moneyOrgOrReceiveChannelChanged(newValue, "moneyorgid", "settleorgid");
    }

    private void receiveChannelChanged(Object newValue) {
        moneyOrgOrReceiveChannelChanged(newValue, "receivechannel", "settlechannel");
    }

    /**
     * Required and enabled states are applied on every call. The reset block runs only when
     * isHandlerValue is true, which afterBindData never passes, so binding does not wipe data. An
     * unknown pool type leaves the form unchanged.
     */
    private void poolTypeChanged(boolean isHandlerValue) {
        AccountPoolTypeEnum poolType = AccountPoolTypeEnum.controlMethodName(this.getStringValue("pooltype"));
        if (poolType != null) {
            switch (poolType) {
                case BRANDS:
                    this.setMustInput(DPORG, true);
                    this.setMustInput("settleorgid", true);
                    this.setMustInput("receivechannel", false);
                    this.setMustInput("settlechannel", false);

                    this.setUnEnable(new String[]{"recbank"});
                    break;
                case CHANNEL:
                    this.setMustInput(DPORG, false);
                    this.setMustInput("settleorgid", false);
                    this.setMustInput("receivechannel", true);
                    this.setMustInput("settlechannel", true);

                    this.setEnable(new String[]{"recbank"});
                    break;
                default:
                    break;
            }
            // After a user change of pool type, receipt bank, account and amount are cleared and
            // all entry rows are deleted. One row is then seeded from the header field that
            // matches the new pool.
            if (isHandlerValue) {
                this.setValue("recbank", null);
                this.setValue("recaccount", null);
                this.setValue("recaccountid", null);
                this.setValue("sumrecamount", null);
                this.getModel().deleteEntryData("entryentity");
                switch (poolType) {
                    case BRANDS: {
                        this.setValue("receivechannel", null);
                        //渠道为客户时给结算企业赋默认值，只做一行
                        DynamicObject rowA = this.getModel().getEntryEntity("entryentity").addNew();
                        DynamicObjectUtils.copyDynamicObjectLPkValue(this.getModel().getDataEntity(), "moneyorgid", rowA, "settleorgid");
                        BusinessDataServiceHelper.loadRefence(new DynamicObject[]{rowA},
                                this.getModel().getEntryEntity("entryentity").getDynamicObjectType());
                        this.getView().updateView("entryentity");
                        break;
                    }
                    case CHANNEL: {
                        // Switching to CHANNEL also refills moneyorgid with the login supply
                        // relation's company, or 0 if none is found, before the row is seeded.
                        this.setValue("moneyorgid", getSettleOrgId());//获得渠道分销商的对应组织
                        //渠道为品牌时给结算渠道赋默认值，只做一行
                        DynamicObject rowB = this.getModel().getEntryEntity("entryentity").addNew();
                        DynamicObjectUtils.copyDynamicObjectLPkValue(this.getModel().getDataEntity(), "receivechannel", rowB, "settlechannel");
                        BusinessDataServiceHelper.loadRefence(new DynamicObject[]{rowB},
                                this.getModel().getEntryEntity("entryentity").getDynamicObjectType());
                        this.getView().updateView("entryentity");
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }
}
