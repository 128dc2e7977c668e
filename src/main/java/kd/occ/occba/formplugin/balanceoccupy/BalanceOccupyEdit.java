/*
 * Supports a balance-occupation bill form. It limits the channel picker to the channels the
 * current user is authorized for. It also keeps each entry row's account amount, old available
 * amount and new available amount in step with edits. When the organization or a row's channel
 * changes, balances are re-read through one or both of two paths, each switched on by a system
 * parameter: a per-row lookup of one account (recalculateEntryAmount with
 * querybalanceAccountAmount), and a match of every row against the rebate accounts returned for
 * the whole bill (getAccountBalance). Both paths write new available as old available minus occupy
 * amount. When no account is found they zero the row's amounts and set new available to the
 * negated occupy amount.
 */
package kd.occ.occba.formplugin.balanceoccupy;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QFilter;
import kd.occ.ocbase.common.helper.CUserHelper;
import kd.occ.ocbase.common.util.DynamicObjectUtils;
import kd.occ.ocbase.common.util.F7Utils;
import kd.occ.ocbase.common.util.SysParamsUtil;
import kd.occ.ocbase.common.util.UserUtil;
import kd.occ.ocbase.formplugin.base.OcbaseBillPlugin;
import kd.occ.occba.business.rebate.IncentiveBalanceHelper;
import kd.occ.occba.business.rebateservice.RebateServiceHelper;

/**
 *  余额占用
 */
public class BalanceOccupyEdit extends OcbaseBillPlugin implements BeforeF7SelectListener {

    //绑定事件
    @Override
    public void registerListener(EventObject e) {
        // The super call keeps the listeners registered by the base plugin; addF7Listener then
        // sends the "channel" picker's before-select event to beforeF7Select below.
        super.registerListener(e);
        //渠道F7监听
        addF7Listener(this,"channel");
    }

    //监听渠道
    public void beforeF7Select(BeforeF7SelectEvent e) {
        String key = e.getProperty().getName();//控件唯一标识
        // Only the "channel" key gets a filter; any other picker that reaches this method opens
        // unfiltered.
        switch (key) {
            //只显示当前用户已授权的渠道
            case "channel":{
                // The second argument is passed as false, and the resulting id list becomes an "id
                // in" filter, so the picker offers only those channels.
                List<Long> channelIdList = CUserHelper.getAuthorizedChannelIdList(UserUtil.getCurrUserId(), false);
                F7Utils.addF7Filter(e, new QFilter("id", "in", channelIdList));
                break;
            }
        }
    }



    //字段值改变时重新携带和计算
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String cname = e.getProperty().getName();
        ChangeData[] data = e.getChangeSet();
        // Only the first change record is read, so the row index and the row entity come from that
        // record; both are used by the per-row cases below.
        int index = data[0].getRowIndex();
        DynamicObject dataEntity = data[0].getDataEntity();
        switch (cname){
            case "org":{
                // Organization is a header field, so every entry row has to be recomputed, not
                // just one.
                DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");

                //计算账户余额
                if(SysParamsUtil.isUseRebateAmount()){
                    //实时计算返利账户余额
                    for (int i = 0; i < entryEntity.getRowCount(); i++) {
                        DynamicObject dynamicObject = entryEntity.get(i);
                        //根据分录字段查询账户余额信息，写入分录
                        recalculateEntryAmount(dynamicObject,i);
                    }

                }
                //获取账户余额
                if(SysParamsUtil.isEnableBalModel()){
                    // getAccountBalance writes straight onto the entry objects with set rather
                    // than through the model, so the updateView below is what makes its values
                    // appear on screen.
                    getAccountBalance();
                }

                this.getView().updateView("entryentity");
                break;
            }
            case "channel":{
                //占用类型不同，携带逻辑不同
                String occupyType = getStringValue("occupytype");//占用类型
                // This is the channel of the changed row, read after the change, so it is null
                // when the user clears the field.
                DynamicObject channel = data[0].getDataEntity().getDynamicObject("channel");
                // The customer is copied from the channel's customer unless occupy type is "B".
                // When the type is "B" or the channel is empty, 0L clears the customer reference.
                if (!"B".equalsIgnoreCase(occupyType) && channel != null) {
                    this.getModel().setValue("customer",DynamicObjectUtils.getPkValue(channel,"customer"),index);
                }else {
                    //占用类型为B时不需要设置客户值；或者渠道为空，则清空客户值
                    this.getModel().setValue("customer",0L,index);
                }

                //币别
                if (channel == null) {
                    // With no channel the currency is cleared; otherwise the row takes the
                    // channel's currency, which the balance lookups then match on.
                    this.getModel().setValue("currency",0L,index);
                }else {
                    this.getModel().setValue("currency",DynamicObjectUtils.getPkValue(channel,"currency"),index);
                    }

                //查询返利余额
                if(SysParamsUtil.isUseRebateAmount()){
                    //重新计算金额
                    recalculateEntryAmount(dataEntity,index);
                }

                //查询有效余额
                if(SysParamsUtil.isEnableBalModel()){
                    // This recomputes all rows, not only the changed one, and again needs
                    // updateView because the values are written directly to the entity.
                    getAccountBalance();
                    this.getView().updateView("entryentity");
                }

                break;
            }
            case "occupyamount":{
                // Uses the signed difference old minus occupy, e.g. 1000 - 300 = 700, as the
                // account lookups do.
                BigDecimal occupyAmount = dataEntity.getBigDecimal("occupyamount");
                //原有账户余额
                BigDecimal oldAvailableAmount = dataEntity.getBigDecimal("oldavailableamount");
                // Only this row's new available amount changes; account amount and old available
                // amount stay as they were when the balance was last read.
                this.getModel().setValue("newavailableamount",oldAvailableAmount.subtract(occupyAmount),index);
                break;
            }
            default:
                break;

        }
    }

    /**
     * Looks up one account for a single row and writes its three amounts through the model at that
     * row index. For example, with available balance 1000 and occupy amount 300, the row gets old
     * available 1000 and new available 700. With no matching account and occupy amount 300, it
     * gets zeros and new available -300.
     */
    private void recalculateEntryAmount(DynamicObject dataEntity, int index) {

        //渠道余额信息
        DynamicObject balanceAccount = querybalanceAccountAmount(dataEntity);
        //占用金额
        BigDecimal occupyAmount = dataEntity.getBigDecimal("occupyamount");

        if(balanceAccount == null){
            this.getModel().setValue("accountamount", BigDecimal.ZERO, index);
            this.getModel().setValue("oldavailableamount", BigDecimal.ZERO, index);
            this.getModel().setValue("newavailableamount", occupyAmount.negate(), index);
            return;
        }

        // The account's balance goes to accountamount, and its availablebalance becomes the old
        // available amount that the occupy amount is subtracted from.
        BigDecimal balance = balanceAccount.getBigDecimal("balance");
        //可用余额
        BigDecimal oldAvailableAmount = balanceAccount.getBigDecimal("availablebalance");
        //新余额
        BigDecimal newAvailableAmount = oldAvailableAmount.subtract(occupyAmount);

        this.getModel().setValue("accountamount", balance, index);
        this.getModel().setValue("oldavailableamount", oldAvailableAmount, index);
        this.getModel().setValue("newavailableamount", newAvailableAmount, index);
    }

    /**
     * Fetches the rebate accounts for the whole bill in one service call, then finds for each
     * entry row the first account whose account type, channel and currency match, plus the
     * customer when occupy type is "A". It sets the row's amounts from that account, or zeroes
     * them when nothing matches.
     */
    private void getAccountBalance(){
        DynamicObject dataEntity = this.getView().getModel().getDataEntity(true);
        // 1 判断页面是否录入数据
        DynamicObjectCollection entryEntity = DynamicObjectUtils.getDynamicObjectCollection(dataEntity, "entryentity");
        // Without entry rows there is nothing to match, so the service call is skipped.
        if(entryEntity == null || entryEntity.size() == 0){
            return;
        }

        //占用类型，A时按客户匹配
        String occupyType = DynamicObjectUtils.getString(dataEntity, "occupytype");

        // 2 获取返利账户
        DynamicObject[] balanceDynObjs = RebateServiceHelper.queryRebateAccount(dataEntity,0L);

        //没有返利账户，清空余额后退出
        if(balanceDynObjs == null || balanceDynObjs.length == 0){
            // No accounts were returned, so every row gets zero amounts and a new available amount
            // equal to the negated occupy amount.
            for (DynamicObject entryItem:entryEntity) {
                //占用金额
                BigDecimal occupyAmount = DynamicObjectUtils.getBigDecimal(entryItem,"occupyamount");
                entryItem.set("accountamount",BigDecimal.ZERO);
                entryItem.set("oldavailableamount",BigDecimal.ZERO);
                entryItem.set("newavailableamount",occupyAmount.negate());
            }
            return;
        }

        //3 汇总更新分录信息
        List<DynamicObject> balanceObjLst = Arrays.asList(balanceDynObjs);
        // Each row is matched on its own against the same account list; rows are never combined.
        for (DynamicObject entryItem:entryEntity) {
            //余额
            BigDecimal balanceAmount = BigDecimal.ZERO;
            //原有余额
            BigDecimal oldAvailableAmount = BigDecimal.ZERO;
            //占用金额
            BigDecimal occupyAmount = DynamicObjectUtils.getBigDecimal(entryItem,"occupyamount");


            long accountTypeId = DynamicObjectUtils.getPkValue(entryItem,"accounttype"); //账户类型
            long customerId = DynamicObjectUtils.getPkValue(entryItem,"customer"); //客户
            long channelId = DynamicObjectUtils.getPkValue(entryItem,"channel"); //渠道
            long currencyId = DynamicObjectUtils.getPkValue(entryItem,"currency");  //币别

            DynamicObject balanceDynObj = null;
            //占用类型为A时同时按客户匹配
            if(occupyType.equals("A")){
                // For type "A" the customer must also match. The row's currency is compared with
                // the account's "setcurrency" field. findFirst means the first matching account in
                // the returned order is used when several match.
                balanceDynObj = balanceObjLst.stream().filter(x-> DynamicObjectUtils.getPkValue(x,"accounttype")==accountTypeId
                        && DynamicObjectUtils.getPkValue(x,"customer")==customerId
                        && DynamicObjectUtils.getPkValue(x,"channel")==channelId
                        && DynamicObjectUtils.getPkValue(x,"setcurrency")==currencyId).findFirst().orElse(null);
            }
            else{
                // For any type other than "A" the customer is ignored, so rows with the same
                // account type, channel and currency pick the same account.
                balanceDynObj = balanceObjLst.stream().filter(x-> DynamicObjectUtils.getPkValue(x,"accounttype")==accountTypeId
                        && DynamicObjectUtils.getPkValue(x,"channel")==channelId
                        && DynamicObjectUtils.getPkValue(x,"setcurrency")==currencyId).findFirst().orElse(null);
            }
            
            
            // balanceAmount and oldAvailableAmount start at zero, so adding the account's values
            // simply copies them; new available is then old available minus occupy, for example
            // 500 - 200 = 300.
            if(balanceDynObj != null){
                //余额
                balanceAmount = balanceAmount.add(balanceDynObj.getBigDecimal("balance"));
                //可用余额
                oldAvailableAmount = oldAvailableAmount.add(balanceDynObj.getBigDecimal("availablebalance"));
                //新余额
                BigDecimal newAvailableAmount = oldAvailableAmount.subtract(occupyAmount);

                entryItem.set("accountamount",balanceAmount);
                entryItem.set("oldavailableamount",oldAvailableAmount);
                entryItem.set("newavailableamount",newAvailableAmount);
            }
            else{
                entryItem.set("accountamount",BigDecimal.ZERO);
                entryItem.set("oldavailableamount",BigDecimal.ZERO);
                entryItem.set("newavailableamount",occupyAmount.negate());
            }

        }



    }


    /**
     * Organization and receiving channel come from the bill header, while customer, channel,
     * currency and account type come from the given row. All six ids are passed to the
     * rebate-account query.
     */
    private DynamicObject querybalanceAccountAmount(DynamicObject dataEntity) {
        long  orgId = DynamicObjectUtils.getPkValue(this.getF7Value("org"));//组织
        long customerId = DynamicObjectUtils.getPkValue(dataEntity.getDynamicObject("customer")); //客户
        long receiveChannelId = DynamicObjectUtils.getPkValue(this.getF7Value("receivechannel")); //收款渠道
        long channelId = DynamicObjectUtils.getPkValue(dataEntity.getDynamicObject("channel"));//渠道
        long currencyId = DynamicObjectUtils.getPkValue(dataEntity.getDynamicObject("currency"));//币别
        long accountTypeId = DynamicObjectUtils.getPkValue(dataEntity.getDynamicObject("accounttype"));//账户类型
        return IncentiveBalanceHelper.queryRebateAccount(orgId,customerId,channelId,receiveChannelId,accountTypeId,currencyId);
    }


    /**
     * Only delegates to the base plugin; this form adds nothing after operations.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);

    }

}
