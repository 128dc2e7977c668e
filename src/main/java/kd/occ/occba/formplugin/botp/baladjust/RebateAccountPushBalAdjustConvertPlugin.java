/*
 * Moves rebate account data into balance adjustment bills and fixes each new bill's type. Before
 * source rows are drawn, afterBuildDrawFilter reads the parameter of the target's current bill
 * type. It limits the rows to that parameter's account type and to the target's org, channel and
 * adjustment type. After conversion, afterConvert maps account types to balance adjustment bill
 * types. It sets each target's bill type from the account type on its first entry row. The two
 * methods share no state; each reads the bill type parameters again.
 */
package kd.occ.occba.formplugin.botp.baladjust;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterBuildDrawFilterEventArgs;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;
import kd.occ.ocbase.common.util.BillTypeParameterHelper;
import kd.occ.ocbase.common.util.DynamicObjectUtils;

/**
 * 返利账户转余额调整单转单插件
 *
 */
public class RebateAccountPushBalAdjustConvertPlugin extends AbstractConvertPlugIn {
	/**
	 * 单据类型实体Id
	 */
	private static final String P_bos_billtype = "bos_billtype";
	/**
	 * 单据类型标识
	 */
	private static final String F_billformid = "billformid";

	/**
	 * 带出数据前构建过滤条件
	 */
	@Override
	public void afterBuildDrawFilter(AfterBuildDrawFilterEventArgs e) {
		DynamicObject targetDataEntity = e.getTargetDataEntity();
		// 单据类型
		long billTypeId = DynamicObjectUtils.getPkValue(targetDataEntity, "billtype");
		// The parameter is looked up by the target's own bill type under the balance adjustment
		// form; when none is found this method sets no plug filter.
		DynamicObject dynObj = BillTypeParameterHelper
				.getBillTypeParameter("occba_balanceadjust", billTypeId);
		if (dynObj != null) {
			long accountTypeId = DynamicObjectUtils.getPkValue(dynObj, "accounttype");
			QFilter qFilter = new QFilter("accounttype", "=", accountTypeId);
			// 组织
			long orgId = DynamicObjectUtils.getPkValue(targetDataEntity, "org");
			// Ids of 0 or less add no condition, so an unset org leaves source rows of every org
			// eligible; the channel check below works the same way.
			if (orgId > 0)
				qFilter.and("org", "=", orgId);
			// 渠道
			long receiveChannelId = DynamicObjectUtils.getPkValue(targetDataEntity, "receivechannel");
			if (receiveChannelId > 0)
				qFilter.and("receivechannel", "=", receiveChannelId);
			// 调整类型
			String adjustType = DynamicObjectUtils.getString(targetDataEntity, "adjusttype");
			// The target's adjusttype is matched against the source's type field; an empty or null
			// value adds no condition.
			if (StringUtils.isNotEmpty(adjustType))
				qFilter.and("type", "=", adjustType);
			e.setPlugFilter(qFilter);
		}
	}

	/**
	 * 带出数据后确认目标单据类型
	 */
	@Override
	public void afterConvert(AfterConvertEventArgs e) {
		ExtendedDataEntitySet entitySet = e.getTargetExtDataEntitySet();
		// 主实体标识
		String tgtMainType = getTgtMainType().toString();
		// Only target entities of the main entity type are processed.
		ExtendedDataEntity[] extendedDataEntities = entitySet.FindByEntityKey(tgtMainType);
		// 单据类型
		QFilter qFilter = new QFilter(F_billformid, "=", "occba_balanceadjust");
		// Every bill type registered for the balance adjustment form is fetched so that each one's
		// parameter can be checked.
		DynamicObjectCollection billTypes = QueryServiceHelper.query(P_bos_billtype, "id", qFilter.toArray());
		Map<Long, Long> hasAccountType = new HashMap<>(0);
		if (billTypes != null && billTypes.size() > 0) {
			for (DynamicObject billType : billTypes) {
				long billTypeId = DynamicObjectUtils.getLong(billType, "id");
				DynamicObject dynObj = BillTypeParameterHelper
						.getBillTypeParameter("occba_balanceadjust", billTypeId);
				if (dynObj != null) {
					long accountTypeId = DynamicObjectUtils.getPkValue(dynObj, "accounttype");
					// Bill types without an account type are skipped, and when two share one, put
					// keeps the one read later; for example, bill types 101 with account type 7
					// and 102 with account type 9 give {7→101, 9→102}.
					if (accountTypeId > 0)
						hasAccountType.put(accountTypeId, billTypeId);
				}
			}
		}
		// With no bill type declaring an account type there is nothing to assign, so the targets
		// keep the bill type they have.
		if (hasAccountType.size() == 0)
			return;
		for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
			DynamicObject billDynObj = extendedDataEntity.getDataEntity();
			DynamicObjectCollection entryColl = DynamicObjectUtils.getDynamicObjectCollection(billDynObj,
					"entryentity");
			if (entryColl != null && entryColl.size() > 0) {
				// Only the first entry row decides the bill type, and other rows are not read;
				// with the map above, a first row of account type 9 picks bill type 102.
				long accountTypeId = DynamicObjectUtils.getPkValue(entryColl.get(0), "accounttype");
				// Checking for null before unboxing into a long keeps an unmapped account type
				// from throwing, and such a target keeps its current bill type.
				if (hasAccountType.get(accountTypeId) != null) {
					long billTypeId = hasAccountType.get(accountTypeId);
					String selectFields = String.join(",", "id", "number", "name");
					qFilter = new QFilter("id", "=", billTypeId);
					// Loads the chosen bill type with id, number and name and puts it in the
					// header's billtype, replacing the value from conversion.
					DynamicObject billType = BusinessDataServiceHelper.loadSingle(P_bos_billtype, selectFields,
							qFilter.toArray());
					billDynObj.set("billtype", billType);
				}
			}
		}
	}

}
