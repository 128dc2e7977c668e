/*
 * Limits the return bill list to rows of the login channel. After a successful "confirmoplist"
 * operation, it gathers the primary keys of the selected rows and opens "occba_checkopinion" as a
 * modal form, passing the keys under "customids". CheckOpinionFormPlugin reads that same key to
 * update the bills, so the name must match in both places.
 */
package kd.occ.occba.formplugin.checkaccountback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.occ.ocbase.business.b2b.B2BUserHelper;
import kd.occ.ocbase.common.util.FormShowUtils;
import kd.occ.ocbase.formplugin.base.OcbaseListPlugin;

public class CheckAccountBackList extends OcbaseListPlugin {

	private static final String CONFIRMOPLIST = "confirmoplist";
	
	private static final String OCCBA_CHECKOPINION = "occba_checkopinion";
	
	/**
	 * Runs on each list query, so rows from other channels are never listed.
	 */
	@Override
	public void setFilter(SetFilterEvent e) {
		//设置销售渠道过滤
		e.addCustomQFilter(new QFilter("channel", "=", B2BUserHelper.getLoginChannelId()));
	}
	
	@Override
	public void afterDoOperation(AfterDoOperationEventArgs e) {
		super.afterDoOperation(e);
		
		FormOperate op = (FormOperate) e.getSource();
		String key = op.getOperateKey();
		
		if (StringUtils.equals(key, CONFIRMOPLIST)) {
			OperationResult opResult = e.getOperationResult();
			// A failed operation opens no dialog.
			if (opResult == null || !opResult.isSuccess()) {
				return;
			}
			
			ListSelectedRowCollection selectedRows = getSelectedRows();
			// With nothing selected, a tip is shown and no opinion form opens.
			if(selectedRows.size() == 0) {
				getView().showTipNotification(ResManager.loadKDString("请选择一行数据。", "CheckAccountBackList_0", "occ-occba-formplugin", new Object[0]));
				return;
			}
			
			List<Object> ids = new ArrayList<>(selectedRows.size());
			for (ListSelectedRow selectedRow : selectedRows) {
				ids.add(selectedRow.getPrimaryKeyValue());
			}
			Map<String, Object> params = new HashMap<>(1);
			// The value is a List of primary key values, the type CheckOpinionFormPlugin checks
			// for before updating.
			params.put("customids", ids);
			//弹出意见窗口
			FormShowParameter opinionParam = FormShowUtils.openNewForm("", OCCBA_CHECKOPINION, ShowType.Modal, OperationStatus.ADDNEW, params);
			getView().showForm(opinionParam);
		}
	}
}
