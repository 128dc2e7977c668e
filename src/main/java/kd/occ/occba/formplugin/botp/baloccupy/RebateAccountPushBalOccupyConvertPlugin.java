/*
 * Moves rebate account data into balance occupation bills and then picks each new bill's type.
 * afterBuildDrawFilter runs before source rows are drawn. It reads the parameter of the target's
 * bill type under the occupation form and limits source rows to that account type. It also narrows
 * them to the target's org, channel and occupation type when those are set. afterConvert builds a
 * map from account type to occupation bill type and assigns each target the bill type mapped to
 * its first entry row's account type. No state is kept between the two calls.
 */
package kd.occ.occba.formplugin.botp.baloccupy;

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
 * 返利账户转余额占用单转单插件
 */
public class RebateAccountPushBalOccupyConvertPlugin extends AbstractConvertPlugIn {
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
		// Without a parameter for the target's bill type under the occupation form, no plug filter
		// is set at all.
		DynamicObject dynObj = BillTypeParameterHelper
				.getBillTypeParameter("occba_occupybalance_pp", billTypeId);
		if (dynObj != null) {
			long accountTypeId = DynamicObjectUtils.getPkValue(dynObj, "accounttype");
			QFilter qFilter = new QFilter("accounttype", "=", accountTypeId);
			// 组织
			long orgId = DynamicObjectUtils.getPkValue(targetDataEntity, "org");
			// An org id of 0 or less adds no org condition, so source rows of any org stay
			// eligible; channel is handled the same way.
			if (orgId > 0) {
				qFilter.and("org", "=", orgId);
			}
			// 渠道
			long receiveChannelId = DynamicObjectUtils.getPkValue(targetDataEntity, "receivechannel");
			if (receiveChannelId > 0) {
				qFilter.and("receivechannel", "=", receiveChannelId);
			}
			// 占用类型
			String occupyType = DynamicObjectUtils.getString(targetDataEntity, "occupytype");
			// The occupytype value of the target becomes a condition on the source's type field
			// only when it is not empty or null.
			if (StringUtils.isNotEmpty(occupyType)) {
				qFilter.and("type", "=", occupyType);	
			}		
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
		// Only entities of the target's main type are looked at.
		ExtendedDataEntity[] extendedDataEntities = entitySet.FindByEntityKey(tgtMainType);
		// 单据类型
		QFilter qFilter = new QFilter(F_billformid, "=", "occba_occupybalance_pp");
		// All bill types whose billformid is the occupation form are queried, so each one's
		// parameter can be read.
		DynamicObjectCollection billTypes = QueryServiceHelper.query(P_bos_billtype, "id", qFilter.toArray());
		Map<Long, Long> hasAccountType = new HashMap<>(0);
		if (billTypes != null && billTypes.size() > 0) {
			for (DynamicObject billType : billTypes) {
				long billTypeId = DynamicObjectUtils.getLong(billType, "id");
				DynamicObject dynObj = BillTypeParameterHelper
						.getBillTypeParameter("occba_occupybalance_pp", billTypeId);
				if (dynObj != null) {
					long accountTypeId = DynamicObjectUtils.getPkValue(dynObj, "accounttype");
					// Bill types with no account type are left out; if two share an account type
					// the later put overwrites the earlier, e.g. types 201 and 202 both on account
					// type 5 leave {5→202}.
					if (accountTypeId > 0)
						hasAccountType.put(accountTypeId, billTypeId);
				}
			}
		}
		// If no occupation bill type names an account type, the targets keep the bill type
		// conversion gave them.
		if (hasAccountType.size() == 0) {
			return;
		}
		for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
			DynamicObject billDynObj = extendedDataEntity.getDataEntity();
			DynamicObjectCollection entryColl = DynamicObjectUtils.getDynamicObjectCollection(billDynObj,
					"entryentity");
			if (entryColl != null && entryColl.size() > 0) {
				// The account type comes from the first entry row alone; later rows never affect
				// the choice.
				long accountTypeId = DynamicObjectUtils.getPkValue(entryColl.get(0), "accounttype");
				// The null check comes before unboxing the Long, which would throw for an account
				// type that is not in the map; such a target is left unchanged.
				if (hasAccountType.get(accountTypeId) != null) {
					long billTypeId = hasAccountType.get(accountTypeId);
					String selectFields = String.join(",", "id", "number", "name");
					// The mapped bill type is loaded with id, number and name and replaces the
					// target header's billtype.
					qFilter = new QFilter("id", "=", billTypeId);
					DynamicObject billType = BusinessDataServiceHelper.loadSingle(P_bos_billtype, selectFields,
							qFilter.toArray());
					billDynObj.set("billtype", billType);
				}
			}
		}
	}

}
