/*
 * Maintains an account balance adjustment bill in which each entry row holds the balance before
 * adjustment (accountamount) and the result (adjustedamount, the balance plus adjustamount), kept
 * in step with the fields that identify the account. propertyChanged branches on the changed
 * field's name. Balances come one row at a time through IncentiveBalanceHelper when the
 * rebate-amount parameter is on, or for the whole bill through RebateServiceHelper when the
 * balance model is on. When both are on, the batch pass runs second and its values stay. The bill
 * type's parameter for occba_balanceadjust supplies the default account type written into rows.
 */
package kd.occ.occba.formplugin.amountadjust;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.service.KDDateUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.occ.ocbase.common.enums.AccountPoolTypeEnum;
import kd.occ.ocbase.common.util.BillTypeParameterHelper;
import kd.occ.ocbase.common.util.DynamicObjectUtils;
import kd.occ.ocbase.common.util.IsBusinessOrgUtil;
import kd.occ.ocbase.common.util.SysParamsUtil;
import kd.occ.ocbase.formplugin.base.OcbaseBillPlugin;
import kd.occ.occba.business.rebate.IncentiveBalanceHelper;
import kd.occ.occba.business.rebateservice.RebateServiceHelper;

public class AmountAdjFormPlugin extends OcbaseBillPlugin {

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);

        String cname = e.getProperty().getName();
        ChangeData[] data = e.getChangeSet();
        // Row index taken from the first change only; the row recalculation below runs only when
        // it is zero or more.
        int index = data[0].getRowIndex();

        DynamicObjectCollection entry = this.getModel().getEntryEntity("entryentity"); // 获取分录字段
        // A new sign party replaces the header org with the party's frepresentativeorg; nothing is
        // changed when the sign party is cleared.
        if ("signparty".equals(cname)){
            DynamicObject signparty = (DynamicObject) getModel().getValue("signparty");
            if (signparty != null) {
                getModel().setValue("org", signparty.getDynamicObject("frepresentativeorg"));
            }
        }
        // Org is one of the keys of the account lookup, so every row's balance is read again; with
        // no rows there is nothing to refresh.
        if ("org".equals(cname)&&!entry.isEmpty()) {
            if (SysParamsUtil.isUseRebateAmount()) {
                for (int i = 0; i < entry.size(); i++) {
                    getModel().setValue("accountamount", getAccountBalance(entry.get(i)), i);
                }
            }
            // Runs after the per-row pass, so under both parameters the batch result also rewrites
            // adjustedamount for every row.
            if (SysParamsUtil.isEnableBalModel()) {
                getAccountBalance();
            }
        }

        // In brand adjustments the row customer is copied from the channel's master record in
        // ocdbd_channel, and a channel without a customer clears it with a tip. Any other adjust
        // type always clears the row customer. Currency then follows the channel, and account type
        // is reset to the bill type default.
        if ("channel".equals(cname)) {
            String adjustType = getStringValue("adjusttype");
            if (AccountPoolTypeEnum.BRANDS.getValue().equalsIgnoreCase(adjustType)) {
                DynamicObject channel = data[0].getDataEntity().getDynamicObject("channel");
                if (null != channel) {
                    Long channelid = channel.getLong("id");
                    DynamicObject chanl = BusinessDataServiceHelper.loadSingle(channelid, "ocdbd_channel");
                    DynamicObject customer = chanl.getDynamicObject("customer");
                    if (null != customer ) {
                        getModel().setValue("customer", customer.get("id"), index);
                    } else {
                        getModel().setValue("customer", null, index);
                        getView().showTipNotification(ResManager.loadKDString("该渠道没有直接客户,请重新选择渠道。",
                                "AmountAdjFormPlugin_0", "occ-occba-formplugin", new Object[0]));
                    }
                }
            } else {
                getModel().setValue("customer", null, index);
            }

            DynamicObject channelInfo = getF7Value("channel", index);
            if (channelInfo != null) {
                getModel().setValue("currency", DynamicObjectUtils.getPkValue(channelInfo.getDynamicObject("currency")), index);
            } else {
                getModel().setValue("currency", null, index);
            }

            // The bill type is assumed to have a parameter with an account type here, as no null
            // check guards it.
            DynamicObject billType = getF7Value("billtype");
            DynamicObject billTypeParam = BillTypeParameterHelper.getBillTypeParameter("occba_balanceadjust", DynamicObjectUtils.getPkValue(billType));
            long defaultAccountTypeId = DynamicObjectUtils.getPkValue(billTypeParam.getDynamicObject("accounttype"));
            getModel().setValue("accounttype", defaultAccountTypeId, index);
        }

        // These four row fields are keys of the account lookup, so a change re-reads the balance.
        // For example, balance 500 and adjustamount 200 give adjustedamount 700.
        if (index >= 0 && ("channel".equals(cname) || "currency".equals(cname) || "customer".equals(cname)
                || "accounttype".equals(cname))) {
            BigDecimal accountAmount = BigDecimal.ZERO;
            if (SysParamsUtil.isUseRebateAmount()) {
                accountAmount = getAccountBalance(entry.get(index));
                getModel().setValue("accountamount", accountAmount, index);
                BigDecimal addAmount = entry.get(index).getBigDecimal("adjustamount");
                getModel().setValue("adjustedamount", accountAmount.add(addAmount), index);
            }
            if (SysParamsUtil.isEnableBalModel()) {
                getAccountBalance();
            }
        }

        // Editing either amount recomputes the total only for that row, e.g. adjustamount 120 plus
        // accountamount 80 gives 200.
        if ("adjustamount".equals(cname) || "accountamount".equals(cname)) {
            BigDecimal addAmount = entry.get(index).getBigDecimal("adjustamount");
            BigDecimal beforeAmount = entry.get(index).getBigDecimal("accountamount");
            getModel().setValue("adjustedamount", addAmount.add(beforeAmount), index);
        }

        // An empty bill type only shows a tip. Otherwise every existing row gets the new type's
        // default account type, overwriting manual choices.
        if ("billtype".equalsIgnoreCase(cname)) {
            DynamicObject billType = getF7Value("billtype");
            if (null == billType) {
                getView().showTipNotification(ResManager.loadKDString("单据类型不能为空。",
                        "AmountAdjFormPlugin_2", "occ-occba-formplugin", new Object[0]));
                return;
            } else {
                DynamicObject billTypeParam = BillTypeParameterHelper.getBillTypeParameter("occba_balanceadjust", DynamicObjectUtils.getPkValue(billType));
                long defaultAccountTypeId = DynamicObjectUtils.getPkValue(billTypeParam.getDynamicObject("accounttype"));
                if (entry.isEmpty()) {
                    return;
                }
                for (int i = 0; i < entry.size(); i++) {
                    getModel().setValue("accounttype", defaultAccountTypeId, i);
                }
            }

        }
    }

    /**
     * Finds the account for one row from org, customer, channel, receive channel, account type and
     * currency. The receive channel id is passed only for channel-type adjustments and is 0
     * otherwise. Returns the account's balance, or zero when no account matches.
     */
    private BigDecimal getAccountBalance(DynamicObject entry) {
        // 收款渠道(支付渠道)
        DynamicObject receiveChannel = getF7Value("receivechannel");
        long receiveChannelId = 0L;
        if (AccountPoolTypeEnum.CHANNEL.getValue().equalsIgnoreCase(getStringValue("adjusttype"))) {
            receiveChannelId = DynamicObjectUtils.getPkValue(receiveChannel);
        }

        DynamicObject org = (DynamicObject) getModel().getValue("org");
        // 渠道(终端渠道)
        DynamicObject channel = entry.getDynamicObject("channel");
        // 客户
        DynamicObject customer = entry.getDynamicObject("customer");
        // 账户类型
        DynamicObject accounttype = entry.getDynamicObject("accounttype");
        // 结算币别
        DynamicObject currency = entry.getDynamicObject("currency");
        DynamicObject rebateAccount = IncentiveBalanceHelper.queryRebateAccount(DynamicObjectUtils.getPkValue(org), DynamicObjectUtils.getPkValue(customer), DynamicObjectUtils.getPkValue(channel), receiveChannelId, DynamicObjectUtils.getPkValue(accounttype), DynamicObjectUtils.getPkValue(currency));
        return rebateAccount == null ? BigDecimal.ZERO : rebateAccount.getBigDecimal("balance");
    }

    /**
     * Queries the accounts for the whole bill in one call and writes each row's amounts straight
     * onto the data entity, bypassing model setValue, so the grid is refreshed with updateView at
     * the end.
     */
    private void getAccountBalance() {
        DynamicObject dataEntity = this.getView().getModel().getDataEntity(true);
        DynamicObjectCollection entryEntity = DynamicObjectUtils.getDynamicObjectCollection(dataEntity, "entryentity");
        if ((entryEntity == null || entryEntity.size() == 0)) {
            return;
        }
        DynamicObject[] balanceDynObjs = RebateServiceHelper.queryRebateAccount(dataEntity, 0L);
        // With no accounts found, each row falls back to accountamount 0 and adjustedamount equal
        // to its adjustamount.
        if (balanceDynObjs == null || balanceDynObjs.length == 0) {
            for (DynamicObject entryItem : entryEntity) {
                BigDecimal addAmount = entryItem.getBigDecimal("adjustamount");
                entryItem.set("accountamount", BigDecimal.ZERO);
                entryItem.set("adjustedamount", BigDecimal.ZERO.add(addAmount));
            }
            this.getView().updateView("entryentity");
            return;
        }
        String adjustType = DynamicObjectUtils.getString(dataEntity, "adjusttype");
        List<DynamicObject> balanceObjLst = Arrays.asList(balanceDynObjs);
        for (DynamicObject entryItem : entryEntity) {
            BigDecimal balanceAmount = BigDecimal.ZERO;

            long accountTypeId = DynamicObjectUtils.getPkValue(entryItem, "accounttype");
            long customerId = DynamicObjectUtils.getPkValue(entryItem, "customer");
            long channelId = DynamicObjectUtils.getPkValue(entryItem, "channel");
            long currencyId = DynamicObjectUtils.getPkValue(entryItem, "currency");

            DynamicObject balanceDynObj;
            // For adjust type A a row matches on account type, customer, channel and settlement
            // currency. Other types ignore the customer. Only the first match counts.
            if (adjustType.equals("A")) {
                balanceDynObj = balanceObjLst.stream().filter(x -> DynamicObjectUtils.getPkValue(x, "accounttype") == accountTypeId
                                && DynamicObjectUtils.getPkValue(x, "customer") == customerId
                                && DynamicObjectUtils.getPkValue(x, "channel") == channelId
                                && DynamicObjectUtils.getPkValue(x, "setcurrency") == currencyId)
                        .findFirst().orElse(null);
            } else {
                balanceDynObj = balanceObjLst.stream().filter(x -> DynamicObjectUtils.getPkValue(x, "accounttype") == accountTypeId
                                && DynamicObjectUtils.getPkValue(x, "channel") == channelId
                                && DynamicObjectUtils.getPkValue(x, "setcurrency") == currencyId)
                        .findFirst().orElse(null);
            }
            BigDecimal addAmount = entryItem.getBigDecimal("adjustamount");
            // A row without a matching account gets balance 0, so adjustamount 30 leaves
            // adjustedamount 30.
            if (balanceDynObj == null) {
                entryItem.set("accountamount", BigDecimal.ZERO);
                entryItem.set("adjustedamount", BigDecimal.ZERO.add(addAmount)); //期初+调整金额
                continue;
            }
            if (accountTypeId == DynamicObjectUtils.getPkValue(balanceDynObj, "accounttype")) {
                balanceAmount = balanceAmount.add(balanceDynObj.getBigDecimal("balance"));
            }

            entryItem.set("accountamount", balanceAmount);
            entryItem.set("adjustedamount", balanceAmount.add(addAmount));  //期初+调整金额
        }
        this.getView().updateView("entryentity");
    }

    /**
     * After every operation, each row's account type is reset to the bill type default, even if it
     * was changed by hand.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);

        DynamicObject billType = getF7Value("billtype");
        DynamicObject billTypeParam = BillTypeParameterHelper.getBillTypeParameter("occba_balanceadjust", DynamicObjectUtils.getPkValue(billType));
        long defaultAccountTypeId = DynamicObjectUtils.getPkValue(billTypeParam.getDynamicObject("accounttype"));
        DynamicObjectCollection entryList = getModel().getEntryEntity("entryentity"); // 获取分录字段
        if (entryList.isEmpty()) {
            return;
        }
        for (int i = 0; i < entryList.size(); i++) {
            getModel().setValue("accounttype", defaultAccountTypeId, i);
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Balances are refreshed on open only for bills in status A or B that have no billhead_lk
        // rows. Other bills keep their stored amounts.
        if (getModel().getValue("billstatus").toString().equals("A")||getModel().getValue("billstatus").toString().equals("B")) {
            DynamicObject dataEntity = this.getView().getModel().getDataEntity(true);
            DynamicObjectCollection billHeadLk = DynamicObjectUtils.getDynamicObjectCollection(dataEntity, "billhead_lk");
            if (billHeadLk ==null||billHeadLk.size()==0) {
                DynamicObjectCollection entryEntity = getModel().getEntryEntity("entryentity");
                if (SysParamsUtil.isUseRebateAmount()) {
                    for (int index = 0; index < entryEntity.getRowCount(); index++) {
                        getModel().setValue("accountamount", getAccountBalance(entryEntity.get(index)), index);
                    }
                }
                if (SysParamsUtil.isEnableBalModel()) {
                    getAccountBalance();
                }
            }
        }
        //隐藏法人营销组织，事业部，国家或地区
        hideBusinessOrg();
        //对品牌池调整单设置 org和customer为必录，receivechannel不为必录
        String adjustType= getStringValue("adjusttype");
        // Brand adjustments require org and customer and make receivechannel optional. Every other
        // adjust type reverses all three.
        if(AccountPoolTypeEnum.BRANDS.getValue().equalsIgnoreCase(adjustType)){
            setMustInput("org", true);
            setMustInput("customer", true);
            setMustInput("receivechannel", false);
        }else{
            setMustInput("org", false);
            setMustInput("customer", false);
            setMustInput("receivechannel", true);
        }
    }

    /**
     * Outside business-org mode, fills areadept, rptoffice and country from the records
     * IsBusinessOrgUtil returns, picked by number 001, 00101 and 0010101, with country taken from
     * the last one's countryarea. It then hides those three fields.
     */
    private void hideBusinessOrg() {
        //非业务组织模式下，隐藏法人营销组织，事业部，国家或地区
        boolean isbusinessorg = SysParamsUtil.isBusinessOrg();
        if(!isbusinessorg) {
            DynamicObject[] promotiondeployList= IsBusinessOrgUtil.hideBusinessOrg();
            for(DynamicObject promotiondeploy:promotiondeployList) {
                String number=promotiondeploy.getString("number");
                if("001".equals(number)) {
                    setValue("areadept",promotiondeploy);
                }
                if("00101".equals(number)){
                    setValue("rptoffice",promotiondeploy);
                }
               if("0010101".equals(number)){
                    setValue("country",promotiondeploy.getDynamicObject("countryarea"));
               }
            }
            this.getView().setVisible(Boolean.FALSE, new String[] {"areadept"});
            this.getView().setVisible(Boolean.FALSE, new String[] {"rptoffice"});
            this.getView().setVisible(Boolean.FALSE, new String[] {"country"});

        }
    }
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        setValue("adjusttime", KDDateUtils.now());
        // 从报表打开时，按传入的返利账户生成调整单
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        Map<String, Object> paramMap=showParameter.getCustomParams();
        // A missing custom parameter map or isFromReport flag means a normal new bill; the flag is
        // cast straight to boolean.
        Object isFromReportValue = paramMap == null ? null : paramMap.get("isFromReport");
        boolean isFromReport = false;
        if (isFromReportValue != null) {
            isFromReport = (boolean)isFromReportValue;
        }
        if (isFromReport) {
            // 单据类型
            getModel().setValue("billtype", 1184064738158648320L);
            // 营销组织
            getModel().setValue("org", paramMap.get("orgId"));
            // 品牌调整
            getModel().setValue("adjusttype", "A");
            // 获取单据体集合
            DynamicObjectCollection entry =  this.getView().getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
            // Loads the rebate accounts whose ids were passed in and adds one new row per account
            // found, copying customer, channel, account type and settlement currency by primary
            // key.
            List<Long> rebateAccountIdList = (List<Long>)paramMap.get("rebateAccountIdList");
            String selectProperties=String.join(",", "org","balance","channel", "receivechannel", "customer", "availablebalance", "setcurrency","availablebalance","accounttype");
            QFilter filter = new QFilter("id", "in", rebateAccountIdList);
            DynamicObject[] rebateAccountList = BusinessDataServiceHelper.load("ocdbd_rebateaccount", selectProperties, filter.toArray());
            // 循环赋值
            for (DynamicObject account : rebateAccountList) {
                DynamicObject addNew = entry.addNew();
                // 客户
                DynamicObjectUtils.setDynamicObjectLPkValue(addNew, "customer", DynamicObjectUtils.getPkValue(account, "customer"));
                // 渠道
                DynamicObjectUtils.setDynamicObjectLPkValue(addNew, "channel", DynamicObjectUtils.getPkValue(account, "channel"));
                // 账户类型
                DynamicObjectUtils.setDynamicObjectLPkValue(addNew, "accounttype", DynamicObjectUtils.getPkValue(account, "accounttype"));
                // 结算币别
                DynamicObjectUtils.setDynamicObjectLPkValue(addNew, "currency", DynamicObjectUtils.getPkValue(account, "setcurrency"));
                // 调整金额
                BigDecimal adjustAmount = (BigDecimal)paramMap.get("adjustAmount");
                addNew.set("adjustamount", adjustAmount);
                // 调整前金额(账户余额)
                addNew.set("accountamount", account.getBigDecimal("balance"));
                // 调整后金额(调整金额 + 余额)
                addNew.set("adjustedamount", account.getBigDecimal("balance").add(adjustAmount));
            }
            // Loads the referenced objects behind the primary keys just set on the new rows before
            // the grid is refreshed.
            BusinessDataServiceHelper.loadRefence(entry.toArray(), entry.getDynamicObjectType());
            this.getView().updateView("entryentity");
        }
    }
}
