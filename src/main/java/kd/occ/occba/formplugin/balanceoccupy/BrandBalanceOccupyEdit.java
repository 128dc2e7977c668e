/*
 * Supports the brand balance-occupation bill form. It sets each entry row's account type to the
 * default stored in the bill type's "occba_occupybalance_pp" parameter, both for rows that exist
 * when a new bill is created and for rows added later. After a successful submit, unsubmit or
 * unaudit, or releaseoccupy, it sets occupystatus to B, A or C respectively; release also records
 * the user and date. It then saves the bill directly and refreshes the view.
 */
package kd.occ.occba.formplugin.balanceoccupy;

import java.util.EventObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.service.KDDateUtils;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.occ.ocbase.common.util.BillTypeParameterHelper;
import kd.occ.ocbase.common.util.DynamicObjectUtils;
import kd.occ.ocbase.formplugin.base.OcbaseBillPlugin;

public class BrandBalanceOccupyEdit extends OcbaseBillPlugin {

    @Override
    public void afterAddRow(AfterAddRowEventArgs e) {
        // The bill type is read on every row add, so new rows follow whatever bill type the header
        // holds at that moment.
        DynamicObject billType = this.getF7Value("billtype");//取单据类型
        long accountTypeId = getDefaultAccountTypeId(billType); //从单据类型参数取账户类型默认值
        //遍历行实体集合，逐行赋值
        RowDataEntity[] rowDataEntities = e.getRowDataEntities();
        for (RowDataEntity rowDataEntity : rowDataEntities) {
            int index = rowDataEntity.getRowIndex();
            this.getModel().setValue("accounttype",accountTypeId,index);//更新分录账户类型
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // Covers rows already present in the entry when a new bill is created, using the same
        // default as afterAddRow.
        updateEntryBillTypeValues(); //给分录行的账户类型赋上默认值
    }

    private void updateEntryBillTypeValues(){
        DynamicObject billType = this.getF7Value("billtype");//取单据类型
        long accountTypeId = getDefaultAccountTypeId(billType); //从单据类型参数取账户类型默认值
        DynamicObject dataEntity = this.getView().getModel().getDataEntity(true);
        DynamicObjectCollection entry = dataEntity.getDynamicObjectCollection("entryentity");
        for (int i = 0; i < entry.size(); i++) {
            //更新分录账户类型
            this.getModel().setValue("accounttype",accountTypeId,i);
        }
    }

    /**
     * 从单据类型参数取账户类型的默认值
     * @param billType  单据类型
     * @return 账户类型ID
     */
    private long getDefaultAccountTypeId(DynamicObject billType){
        //从单据类型参数取账户类型默认值
        DynamicObject billTypeParam = BillTypeParameterHelper.getBillTypeParameter(
                "occba_occupybalance_pp", DynamicObjectUtils.getPkValue(billType));
        // Returns the primary key of the account type set on the bill type's parameter object.
        return DynamicObjectUtils.getPkValue(billTypeParam.getDynamicObject("accounttype"));
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        super.afterDoOperation(e);

        FormOperate op = (FormOperate) e.getSource();
        String key = op.getOperateKey();
        OperationResult opResult = e.getOperationResult();
        // A failed or missing result returns early, leaving occupystatus and the stored bill
        // untouched.
        if (opResult == null || !opResult.isSuccess()) {
            return;
        }
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        if (StringUtils.equals(key, "submit")) {
            dataEntity.set("occupystatus", "B");
        } else if (StringUtils.equals(key, "unsubmit")
                || StringUtils.equals(key, "unaudit")) {
            dataEntity.set("occupystatus", "A");
        } else if (StringUtils.equals(key, "releaseoccupy")) {
            dataEntity.set("occupystatus", "C");
            dataEntity.set("releaseuser", RequestContext.get().getCurrUserId());
            dataEntity.set("releasedate", KDDateUtils.now());
        } else {
            // Any other operation key returns here, so no save or view refresh happens.
            return;
        }
        // Saves only after the status fields are set on the in-memory entity. Marking the model
        // unchanged afterwards keeps these programmatic edits from counting as unsaved user
        // changes.
        SaveServiceHelper.update(dataEntity);
        this.getView().getModel().setDataChanged(false);//避免二次弹窗
        this.getView().updateView();//刷新页面
    }
}
