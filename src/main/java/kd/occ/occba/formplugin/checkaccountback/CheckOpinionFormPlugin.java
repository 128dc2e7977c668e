/*
 * Backs the modal opinion dialog. A click on "btnok" reads the "customids" custom parameter and
 * loads those "occba_checkaccountback" bills. It stamps each one with the entered "opinion",
 * backstatus "B", the current user id and the current time, then saves all of them in one update.
 * Nothing is written when the parameter is missing or is not a List.
 */
package kd.occ.occba.formplugin.checkaccountback;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;

public class CheckOpinionFormPlugin extends AbstractFormPlugin {

	private static final String BTNOK = "btnok";
	
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// Without this registration, click would never receive events from the OK button.
		addClickListeners(BTNOK);
	}
	
	@Override
	public void click(EventObject e) {
		super.click(e);
		
		Control ctrl = (Control) e.getSource();
		String ctrlKey = ctrl.getKey();
		if (StringUtils.equals(ctrlKey, BTNOK)) {
			FormShowParameter parameter = this.getView().getFormShowParameter();
			Map<String, Object> customParams = parameter.getCustomParams();
			Object customIds = customParams.get("customids");
			// A dialog opened without ids writes nothing.
			if (customIds == null) {
				return;
			}
			updateParentData(customIds);
		}
	}
	
	private void updateParentData(Object customIds) {
		List<Object> ids = new ArrayList<>(0);
		// A value that is not a List is ignored with no message; the elements are copied because
		// load takes an array of ids.
		if(customIds instanceof List) {
			for (Object customId : (List<?>) customIds) {
				ids.add(customId);
			}
			Object opinion = this.getView().getModel().getValue("opinion");
			// Time and user are read once, so every bill in the batch gets identical operator and
			// operatetime values.
			Date currentDate = TimeServiceHelper.now();
			long userId = UserServiceHelper.getCurrentUserId();
			
			//更新数据
			DynamicObject[] dataEntities = BusinessDataServiceHelper.load(ids.toArray(), MetadataServiceHelper.getDataEntityType("occba_checkaccountback"));
			for (DynamicObject dataEntity : dataEntities) {
				dataEntity.set("opinion", opinion);
				dataEntity.set("backstatus", "B");
				// Operator is set from the user id here, whereas the edit form assigns a loaded
				// user object.
				dataEntity.set("operator", userId);
				dataEntity.set("operatetime", currentDate);
			}
			
			// A single call writes every loaded bill.
			SaveServiceHelper.update(dataEntities);
		}
	}
}
