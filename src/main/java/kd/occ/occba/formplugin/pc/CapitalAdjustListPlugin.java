/*
 * Restricts the list to rows whose entry-level account type name is among the names of
 * ocdbd_incentiveaccount records with account type C. setFilter calls queryAccount each time the
 * filter is built and appends an in condition to the list's filters.
 */
package kd.occ.occba.formplugin.pc;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class CapitalAdjustListPlugin extends AbstractListPlugin {
	
	private static String account="C";
	private static String ocdbd_incentiveaccount="ocdbd_incentiveaccount";
	
	@Override
	public void setFilter(SetFilterEvent e) {
		super.setFilter(e);
		List<String> accountList = queryAccount(account);
		List<QFilter> filterlist = e.getQFilters();
		QFilter filter = new QFilter("entryentity.accounttype.name", "in", accountList);
		filterlist.add(filter);
	}

	
	private List<String> queryAccount(String accountType){
		List<String> accountList = new ArrayList<>(4);
		QFilter qfilter = new QFilter("accounttype", "=", accountType);
		// Loads every matching account and keeps only its name; with no match the list is empty
		// and the in filter gets no values.
		DynamicObject[] accounts = BusinessDataServiceHelper.load(ocdbd_incentiveaccount, "id,name", qfilter.toArray());
		for (DynamicObject account : accounts) {
			accountList.add(account.getString("name"));
		}
		return accountList;
	}
	
	
	
}
