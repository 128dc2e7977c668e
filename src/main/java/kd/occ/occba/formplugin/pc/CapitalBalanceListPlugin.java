/*
 * Limits the list to rows whose header account type name matches an ocdbd_incentiveaccount record
 * of account type C, adding that in condition each time setFilter builds the filter.
 */
package kd.occ.occba.formplugin.pc;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class CapitalBalanceListPlugin extends AbstractListPlugin {

	private static String account="C";
	private static String ocdbd_incentiveaccount="ocdbd_incentiveaccount";
	
	@Override
	public void setFilter(SetFilterEvent e) {
		super.setFilter(e);
		List<String> accountList = queryAccount(account);
		List<QFilter> filterlist = e.getQFilters();
		// Matching is by name, not id, so any account type that shares a name with a type C
		// account also passes.
		QFilter filter = new QFilter("accounttype.name", "in", accountList);
		filterlist.add(filter);
	}

	
	private List<String> queryAccount(String accountType){
		List<String> accountList = new ArrayList<>(4);
		QFilter qfilter = new QFilter("accounttype", "=", accountType);
		// Queries on every call, keeping names in load order, duplicates included.
		DynamicObject[] accounts = BusinessDataServiceHelper.load(ocdbd_incentiveaccount, "id,name", qfilter.toArray());
		for (DynamicObject account : accounts) {
			accountList.add(account.getString("name"));
		}
		return accountList;
	}
}
