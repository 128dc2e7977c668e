/*
 * Fills a usage form from the calling bill and returns the edited usage to the parent view. Before
 * binding, it builds a usage record from the bill id and form id passed in as view parameters,
 * copies it into the model, and spreads any passed per-cash-pool amounts onto sub-entries, entry
 * totals, select flags and the unused total. During editing, an entry's used amount is checked
 * against its balance, and selectChange and calcSubUsedAmount keep the select flag and sub-entry
 * amounts in step. A successful confirm turns the model back into a bill entity, hands it to the
 * parent view and closes the form.
 */
package kd.occ.occba.formplugin.accountuse;

import java.math.BigDecimal;
import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.occ.ocbase.common.util.BigDecimalUtil;
import kd.occ.ocbase.common.util.CommonUtils;
import kd.occ.ocbase.common.util.Convert;
import kd.occ.ocbase.common.util.DynamicObjectUtils;
import kd.occ.ocbase.formplugin.base.OcbaseFormPlugin;
import kd.occ.occba.business.rebate.RebateAccountUseHelper;

public class RebateAccountUsePlugin extends OcbaseFormPlugin{
	
	@Override
	public void beforeBindData(EventObject e){
		super.beforeBindData(e);

		long billId = CommonUtils.getLongCustomParamValue(this.getView(), "billid");
		String billFormId = CommonUtils.getStringCustomParamValue(this.getView(), "billformid");
		DynamicObject useDynObj = RebateAccountUseHelper.createUseRecordByBill(billId, billFormId);
		if(useDynObj != null){
			// If the helper returns null, the model keeps whatever it was bound with.
			DynamicObjectUtils.copyPropertiesWithOutId(this.getModel().getDataEntity(true), useDynObj);
		}

		Map<Long,BigDecimal> cashPoolIdMap = (Map<Long,BigDecimal>) CommonUtils.getCustomParamValue(this.getView(), "cashpoolids");
		// Without the map, entry amounts stay as the built record set them and totalunusedamount
		// is not recomputed here.
		if(CommonUtils.isNull(cashPoolIdMap)){
			return;
		}
		
		//计算分录选择和分录使用金额
		DynamicObjectCollection useEntryColl = this.getView().getModel().getEntryEntity("entryentity");
		BigDecimal totalUsedAmount = BigDecimal.ZERO;
		for(DynamicObject useEntryDynObj:useEntryColl){
			DynamicObjectCollection useSubEntryColl = 
					useEntryDynObj.getDynamicObjectCollection("subentryentity");
			BigDecimal sumUsedAmount = BigDecimal.ZERO;
			for(DynamicObject subEntryDynObj:useSubEntryColl){
				long cashPoolId = subEntryDynObj.getLong("cashpoolid");
				// Each sub-entry's amount is looked up by its own cashpoolid, so the same map
				// value can land on several sub-entries.
				BigDecimal usedAmount = Convert.toBigDecimal(cashPoolIdMap.get(cashPoolId));
				subEntryDynObj.set("subusedamount", usedAmount);
				sumUsedAmount = sumUsedAmount.add(usedAmount);
			}
			useEntryDynObj.set("usedamount", sumUsedAmount);
			// Any nonzero sum selects the row, including a negative one; sub amounts 30 and -30
			// sum to zero and leave it unselected.
			boolean isSelect = sumUsedAmount.compareTo(BigDecimal.ZERO)!=0;
			useEntryDynObj.set("isselect", isSelect);	
			totalUsedAmount = totalUsedAmount.add(useEntryDynObj.getBigDecimal("usedamount"));
		}

		BigDecimal availableAmount = Convert.toBigDecimal(getValue("availableamount"));
		// The remainder is what is still unused, e.g. availableamount 500 with entries totalling
		// 120 gives 380.
		this.setValue("totalunusedamount", availableAmount.subtract(totalUsedAmount));
	}
	
	public void propertyChanged(PropertyChangedArgs e){
		// While the shared triggerChangeEvent flag is off, edits are ignored here.
		if(!this.triggerChangeEvent){
			return;
		}
		String key = e.getProperty().getName();	
		// The old value is kept so a rejected edit can be written back.
		Object oldValue = e.getChangeSet()[0].getOldValue();
		final int rowIndex = this.getRowIndex(e);

		switch(key){
		case "usedamount":{
			//本次使用金额不能超过余额
			final BigDecimal usedAmount = BigDecimalUtil.toBigDecimal(this.getValue("usedamount",rowIndex));
			final BigDecimal balanceAmount = BigDecimalUtil.toBigDecimal(this.getValue("balamount", rowIndex));	
			// A positive balance forbids a negative amount.
			if(balanceAmount.compareTo(BigDecimal.ZERO)>0 && usedAmount.compareTo(BigDecimal.ZERO)<0){
				this.getView().showTipNotification(ResManager.loadKDString("本次使用金额不允许大于资金余额且不允许小于0。", 
						"RebateAccountUsePlugin_0", "occ-occba-formplugin"));
				this.setValue("usedamount", oldValue,rowIndex,false);
				return;
			}
			// A negative balance forbids a positive amount or one of larger magnitude, e.g.
			// balance -50 with amount -60 is rejected because 50 < 60.
			if(balanceAmount.compareTo(BigDecimal.ZERO)<0 && 
						(usedAmount.compareTo(BigDecimal.ZERO)>0 ||
								balanceAmount.abs().compareTo(usedAmount.abs())<0)){
				this.getView().showTipNotification(ResManager.loadKDString("本次使用金额不允许小于资金余额且不允许大于0。", 
						"RebateAccountUsePlugin_1", "occ-occba-formplugin"));
				this.setValue("usedamount", oldValue,rowIndex,false);
				return;
			}
			// For any balance, the amount may not exceed its absolute value, e.g. balance 100 with
			// amount 120 is rejected.
			if(usedAmount.compareTo(balanceAmount.abs())>0){
				this.setValue("usedamount", oldValue,rowIndex,false);
				this.getView().showTipNotification(ResManager.loadKDString("本次使用金额不能大于余额。", 
						"RebateAccountUsePlugin_2", "occ-occba-formplugin"));
				return;
			}
			//重新计算分录使用金额
			DynamicObject useEntryDynObj = this.getModel().getEntryRowEntity("entryentity", rowIndex);
			this.calcSubUsedAmount(useEntryDynObj);
			// The flag follows the amount as stored after redistribution, so clearing the amount
			// to zero also unselects the row.
			boolean select = useEntryDynObj.getBigDecimal("usedamount").compareTo(BigDecimal.ZERO)!=0;
			this.setValue("isselect",select, rowIndex, false);
			if(!select){
				this.selectChange(false, rowIndex);
			}
			this.triggerChangeEvent = true;
			break;
		}
		case "isselect":{	
			final boolean isSelect = this.getBooleanValue("isselect", rowIndex);
			// selectChange runs first so a newly selected row with zero usedamount gets its
			// balance before the sub-entries are split.
			this.selectChange(isSelect, rowIndex);
			final DynamicObject useEntryDynObj = this.getModel().getEntryRowEntity("entryentity", rowIndex);
			if(isSelect){
				this.calcSubUsedAmount(useEntryDynObj);
			}else{	
				if(useEntryDynObj == null){
					return;
				}
				DynamicObjectCollection useSubEntryColl =
						useEntryDynObj.getDynamicObjectCollection("subentryentity");
				for(DynamicObject subEntryDynObj:useSubEntryColl){
					subEntryDynObj.set("subusedamount", BigDecimal.ZERO);
				}
				this.getView().updateView("subentryentity");
			}
			break;
		}
		case "totalusedamount":{
			// A direct edit of the total only refreshes the unused remainder and does not touch
			// the entries.
			BigDecimal totalUsedAmount = Convert.toBigDecimal(this.getValue("totalusedamount"));
			BigDecimal availableAmount = Convert.toBigDecimal(this.getValue("availableamount"));
			this.setValue("totalunusedamount", availableAmount.subtract(totalUsedAmount));
			break;
		}
		default:
			break;
		}
	}
	
	@Override
	public void afterDoOperation(AfterDoOperationEventArgs e){
		super.afterDoOperation(e);
		String key = e.getOperateKey();
		// Any other operation, or a failed confirm, leaves the form open.
		if("confirm".equals(key) && e.getOperationResult().isSuccess()){
			String billFormId = CommonUtils.getStringCustomParamValue(this.getView(), "billformid");
			DynamicObject billDynObj = 
					RebateAccountUseHelper.createUseEntityByUseRecord(this.getModel().getDataEntity(true),billFormId);	
			this.getView().returnDataToParent(billDynObj);
			this.getView().close();
		}
	}
	
	/**
	 * Resets every sub-entry to zero, then hands out the entry's usedamount in sub-entry order as
	 * a running remainder, e.g. usedamount 150 over balances 100 and 80 gives 100 then 50.
	 */
	private void calcSubUsedAmount(DynamicObject useEntryDynObj){			
		if(useEntryDynObj == null){
			return;
		}
		final DynamicObjectCollection useSubEntryColl =
				useEntryDynObj.getDynamicObjectCollection("subentryentity");
		for(DynamicObject subEntryDynObj:useSubEntryColl){
			subEntryDynObj.set("subusedamount", BigDecimal.ZERO);
		}	
		BigDecimal sumUsedAmount = useEntryDynObj.getBigDecimal("usedamount");
		BigDecimal sumBalAmount = useEntryDynObj.getBigDecimal("balamount");
		for(DynamicObject subEntryDynObj:useSubEntryColl){
			BigDecimal subAmount = BigDecimal.ZERO;
			BigDecimal subBalanceAmount = subEntryDynObj.getBigDecimal("subbalamount");
			// When the entry's entered usedamount is exactly its balance, each sub-entry takes its
			// full subbalamount.
			if(sumBalAmount.compareTo(useEntryDynObj.getBigDecimal("usedamount"))==0){
				subAmount = subBalanceAmount;
			}else if(sumUsedAmount.compareTo(BigDecimal.ZERO)==0){
				break;
			}else if(sumUsedAmount.compareTo(BigDecimal.ZERO)>0){
				if(subBalanceAmount.compareTo(BigDecimal.ZERO)<0){
					subAmount = subBalanceAmount;
					// Subtracting a negative balance raises the remainder, e.g. remainder 50 after
					// a -20 sub-entry becomes 70, so later positive balances can absorb it.
					sumUsedAmount = sumUsedAmount.subtract(subBalanceAmount);
				}else if(subBalanceAmount.compareTo(BigDecimal.ZERO)>0){
					int rlt = sumUsedAmount.subtract(subBalanceAmount).compareTo(BigDecimal.ZERO);
					// At equality the else branch assigns the remainder, which then equals the
					// balance anyway.
					if(rlt > 0){
						subAmount = subBalanceAmount;
						sumUsedAmount = sumUsedAmount.subtract(subBalanceAmount);
					}else{
						subAmount = sumUsedAmount;
						sumUsedAmount = BigDecimal.ZERO;
					}
				}
			}else if(sumUsedAmount.compareTo(BigDecimal.ZERO)<0){
				if(subBalanceAmount.compareTo(BigDecimal.ZERO)>0){
					subAmount = subBalanceAmount;
					sumUsedAmount = sumUsedAmount.subtract(subBalanceAmount);
				}else if(subBalanceAmount.compareTo(BigDecimal.ZERO)<0){
					int rlt = sumUsedAmount.subtract(subBalanceAmount).compareTo(BigDecimal.ZERO);
					if(rlt < 0){
						subAmount = subBalanceAmount;
						sumUsedAmount = sumUsedAmount.subtract(subBalanceAmount);
					}else{
						subAmount = sumUsedAmount;
						sumUsedAmount = BigDecimal.ZERO;
					}
				}
			}
			subEntryDynObj.set("subusedamount", subAmount);
		}
		// The sub-entry values were set on the data objects directly, so the grid is redrawn to
		// show them.
		this.getView().updateView("subentryentity");		
	}
	
	/**
	 * On select, fills usedamount with the row balance only when it is zero, so a typed amount is
	 * kept; on unselect, zeroes it.
	 */
	private void selectChange(boolean isSelect,int rowIndex){

		BigDecimal defaultUsedAmount = BigDecimal.ZERO;
		if(isSelect){
			defaultUsedAmount = Convert.toBigDecimal(this.getValue("balamount", rowIndex));
		}
		BigDecimal usedAmount = Convert.toBigDecimal(this.getValue("usedamount", rowIndex));
		if(!isSelect || usedAmount.compareTo(BigDecimal.ZERO)==0){
			this.setValue("usedamount", defaultUsedAmount,rowIndex,false);
		}
	}
}
