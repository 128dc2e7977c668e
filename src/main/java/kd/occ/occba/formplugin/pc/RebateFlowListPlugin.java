/*
 * Narrows the flow list to rows whose accout reference has a name found among
 * ocdbd_incentiveaccount records of account type A, loaded anew each time setFilter runs.
 */
package kd.occ.occba.formplugin.pc;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class RebateFlowListPlugin extends AbstractListPlugin {
	
	private static String account="A";
	private static String ocdbd_incentiveaccount="ocdbd_incentiveaccount";
	
	@Override
	public void setFilter(SetFilterEvent e) {
		super.setFilter(e);
		List<String> accountList = queryAccount(account);
		List<QFilter> filterlist = e.getQFilters();
		// The A names are matched against the name behind the accout field; with no type A account
		// the in condition gets an empty list.
		QFilter filter = new QFilter("accout.name", "in", accountList);
		filterlist.add(filter);
	}

	
	private List<String> queryAccount(String accountType){
		List<String> accountList = new ArrayList<>(4);
		QFilter qfilter = new QFilter("accounttype", "=", accountType);
		DynamicObject[] accounts = BusinessDataServiceHelper.load(ocdbd_incentiveaccount, "id,name", qfilter.toArray());
		for (DynamicObject account : accounts) {
			accountList.add(account.getString("name"));
		}
		return accountList;
	}

}
