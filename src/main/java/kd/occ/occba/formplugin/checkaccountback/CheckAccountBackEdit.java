/*
 * Fills a new return bill with the login channel and with one "entryentity" row for each map in
 * the "feedbackparams" custom parameter, copying six keys from each map. After a successful
 * "confirmop" operation, it stamps the loaded bill with backstatus "B", the current user and the
 * current time. It writes that straight to storage, then clears the changed flag and redraws the
 * view.
 */
package kd.occ.occba.formplugin.checkaccountback;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.occ.ocbase.business.b2b.B2BUserHelper;

/**
 * 对账退回单编辑
 *
 */
public class CheckAccountBackEdit extends AbstractBillPlugIn {
	
	/**
	 * Operation key compared in afterDoOperation; only this key triggers the status write.
	 */
	private static final String CONFIRMOP = "confirmop";
	
	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		
		//根据渠道上下文设置渠道
		long channelId = B2BUserHelper.getLoginChannelId();
		getView().getModel().setValue("channel", channelId);
		
		//根据对账反馈参数生成分录
		FormShowParameter parameter = this.getView().getFormShowParameter();
		Object feedBackParams = parameter.getCustomParam("feedbackparams");
		// Without the parameter the bill opens with no entries; with it, the value must be a List
		// whose elements are Maps, or the casts throw ClassCastException.
		if(feedBackParams != null) {
			DynamicObject dataEntity = this.getModel().getDataEntity(true);
			DynamicObjectCollection entryEntities = dataEntity.getDynamicObjectCollection("entryentity");
			@SuppressWarnings("unchecked")
			List<Map<String,Object>> feedBackParamLst = (List<Map<String, Object>>) feedBackParams;
			for (Map<String, Object> paramsMap : feedBackParamLst) {
				// One entry row per map, in list order; a key absent from a map sets that field to
				// null, since Map.get returns null.
				DynamicObject entry = entryEntities.addNew();
				entry.set("srcbillno", paramsMap.get("srcbillno"));
				entry.set("srcbillid", paramsMap.get("srcbillid"));
				entry.set("srcbilltype", paramsMap.get("srcbilltype"));
				entry.set("payableamount", paramsMap.get("payableamount"));
				entry.set("paymentamount", paramsMap.get("paymentamount"));
				entry.set("remark", paramsMap.get("remark"));
			}
		}
	}
	
	@Override
	public void afterDoOperation(AfterDoOperationEventArgs e) {
		super.afterDoOperation(e);
		
		FormOperate op = (FormOperate) e.getSource();
		String key = op.getOperateKey();
		
		if (StringUtils.equals(key, CONFIRMOP)) {
			OperationResult opResult = e.getOperationResult();
			// Leaves the bill untouched when the operation failed or gave no result, so a rejected
			// confirmation never changes the status.
			if (opResult == null || !opResult.isSuccess()) {
				return;
			}
			
			//更新退回状态
			DynamicObject dataEntity = this.getModel().getDataEntity(true);
			// Loads the current user as a full "bos_user" object so the operator reference field
			// receives an object rather than a bare id.
			DynamicObject user = BusinessDataServiceHelper.loadSingle(UserServiceHelper.getCurrentUserId(), "bos_user");
			dataEntity.set("backstatus", "B");
			dataEntity.set("operator", user);
			dataEntity.set("operatetime", TimeServiceHelper.now());
			// Persists the stamped fields directly with an update, without running another bill
			// operation.
			SaveServiceHelper.update(dataEntity);
			
			//更新视图
			getView().getModel().setDataChanged(false);
			getView().updateView();
		}
		
	}
	

}
