/*
 * Builds business account statements from the report in the parent view. On creation it reads
 * every row of the parent's "reportlistap" report and keeps the subtotal rows (linetype "1"). It
 * adds one entry row per distinct combination of settlement org, channel, customer, account type
 * and currency, each with a display name and the parent's period. On "createcheckaccount", each
 * selected row whose combination and period has no statement with invalidstatus "A" becomes a new
 * "occba_checkbusaccount". createCheckAccount then re-reads the report, copying subtotal amounts
 * to each header and detail rows into its entries, with extension plugins called on both. All new
 * statements are saved in one batch, a summary is shown and the dialog closes; the parent view
 * must stay open throughout.
 */
package kd.occ.occba.formplugin.checkbusinessaccount;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.extplugin.PluginProxy;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportList;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.occ.ocbase.common.util.CodeRuleUtil;
import kd.occ.ocbase.common.util.DateUtil;
import kd.occ.ocbase.common.util.UserUtil;
import kd.occ.ocbase.formplugin.base.OcbaseFormPlugin;
import kd.sdk.occ.occba.extpoint.CheckBusinessAccountCreate;
import kd.sdk.occ.occba.extpoint.ICheckBusinessAccountCreate;

public class CheckBusAccountCheckList extends OcbaseFormPlugin {
	/**
	 * Pattern for the date range in entry names: eight digits of year, month and day for each end,
	 * joined by " - ".
	 */
	public static final String DATE_DEFAULT_FORMAT = "yyyyMMdd";
	/**
	 * Operation key handled in beforeDoOperation.
	 */
	public static final String CREATECHECKACCOUNT = "createcheckaccount";

	private static final String REPORTLISTAP = "reportlistap";
	private static final String ENTRYENTITY = "entryentity";
	private static final String PERIOD = "period";
	/**
	 * Subtotal rows, one per group, supply entry rows here and header amounts in
	 * createCheckAccount.
	 */
	private static final String LINETYPE_TOTAL = "1";
	/**
	 * Detail or prior-balance rows, which become statement entries.
	 */
	private static final String LINETYPE_OTHER = "0";
	// 组别字段
	private static final String[] KEYWORDS = new String[] { "settleorgid", "balancechannelid", "balancecustomerid",
			"accountypeid", "currencyid" };

	/**
	 * Extension point with CheckBusinessAccountCreate as the default; createCheckAccount calls it
	 * after filling each header and each entry so an extension can adjust the values.
	 */
	PluginProxy<ICheckBusinessAccountCreate> pluginProxy = PluginProxy.create(new CheckBusinessAccountCreate(),
			ICheckBusinessAccountCreate.class, "occ.occba.occba_checkbusaccountlist.ext", null);

	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		// 报表列表
		ReportList reportList = (ReportList) getView().getParentView().getControl(REPORTLISTAP);
		// 查询报表列表是否有小计行记录
		int totalRecord = reportList.getTotalRecords();

		// Keyed by the five-id string, so two subtotal rows for the same group give one entry row
		// and the later name wins; row order follows HashMap iteration, not report order.
		Map<String, String> keyAndNameMap = new HashMap<>();
		// 遍历小计行记录，拼接组别字段值, 并添加到表单集合内
		DynamicObjectCollection reportDataList = reportList.getReportModel().getRowData(0, totalRecord, false);
		for (DynamicObject reportData : reportDataList) {
			if (LINETYPE_TOTAL.equals(reportData.getString("linetype"))) {
				keyAndNameMap.put(getReportKey(reportData), getReportKeyName(reportData));
			}
		}
		if (keyAndNameMap.isEmpty()) {
			return;
		}

		// All rows are created first; the counter then yields indexes 0 to size-1, matching those
		// rows one to one.
		getModel().batchCreateNewEntryRow(ENTRYENTITY, keyAndNameMap.size());
		AtomicInteger atomicInteger = new AtomicInteger();
		// period_id must be set on the parent, since the cast unboxes it to a primitive long.
		long periodId = (long) getView().getParentView().getModel().getValue("period_id");
		for (Map.Entry<String, String> entry : keyAndNameMap.entrySet()) {
			int index = atomicInteger.getAndIncrement();
			// Example: "settleorgid#101_balancechannelid#202_…" splits on "_" into
			// "settleorgid#101" and so on, then on "#" into field name and id; this works because
			// no KEYWORDS entry contains "_" or "#".
			String[] keySplit = entry.getKey().split("_");
			for (String keyValue : keySplit) {
				setValue(keyValue.split("#")[0], keyValue.split("#")[1], index);
			}
			setValue("name", entry.getValue(), index);
			setValue("period", periodId, index);
		}
	}

	/**
	 * Reads each KEYWORDS field's "_id" value and joins them as name#id pairs separated by "_",
	 * e.g. "settleorgid#101_…_currencyid#505"; the trailing "_" is dropped.
	 */
	private String getReportKey(DynamicObject reportData) {
		StringBuilder key = new StringBuilder();
		for (String words : KEYWORDS) {
			key.append(words).append("#").append(reportData.getLong(words + "_" + "id")).append("_");
		}
		return key.substring(0, key.length() - 1);
	}

	/**
	 * Joins the display names of the five group fields with " + " and appends the parent's date
	 * range in parentheses.
	 */
	private String getReportKeyName(DynamicObject reportData) {
		StringBuilder key = new StringBuilder();
		for (String words : KEYWORDS) {
			key.append(reportData.getString(words + "." + "name")).append(" + ");
		}
		// The trailing " + " is cut, so "A + B + " becomes "A + B" followed by " (range)".
		return key.substring(0, key.length() - 3) + " (" + getDateRange() + ")";
	}

	/**
	 * When periodtype is "1" the period's monthname is used; otherwise both dates are formatted,
	 * and an empty string results if either date or the period is missing.
	 */
	private String getDateRange() {
		String periodType = (String) getView().getParentView().getModel().getValue("periodtype");
		if ("1".equals(periodType)) {
			DynamicObject period = (DynamicObject) getView().getParentView().getModel().getValue(PERIOD);
			return period != null ? period.getString("monthname") : "";
		} else {
			Date startDate = (Date) getView().getParentView().getModel().getValue("startdate");
			Date endDate = (Date) getView().getParentView().getModel().getValue("enddate");
			if (startDate != null && endDate != null) {
				return DateUtil.getDateFormat(startDate, DATE_DEFAULT_FORMAT) + " - "
						+ DateUtil.getDateFormat(endDate, DATE_DEFAULT_FORMAT);
			} else {
				return "";
			}
		}
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		// Statements are built and saved here, before the operation itself runs; super is called
		// afterwards for every key.
		AbstractOperate operate = ((AbstractOperate) args.getSource());
		switch (operate.getOperateKey()) {
			case CREATECHECKACCOUNT:
				// 获取选中的待生成对账单行
				EntryGrid entryGrid = getView().getControl(ENTRYENTITY);
				int[] selectRows = entryGrid.getSelectRows();
				// Cancels the operation so nothing is numbered or saved when no row is selected.
				if (selectRows == null || selectRows.length == 0) {
					getView().showMessage(
							ResManager.loadKDString("请选择要生成的对账单", "CheckBusAccountCheckList_0", "occ-occba-formplugin", new Object[0]));
					args.setCancel(true);
					return;
				}
				DynamicObjectCollection entryEntity = this.getModel().getEntryEntity(ENTRYENTITY);
				List<DynamicObject> checkAccountList = new ArrayList<>(selectRows.length);

				// 获取父级表单的其他数据，填充到子表单
				ReportList reportList = (ReportList)getView().getParentView().getControl(REPORTLISTAP);
				long periodId = (long) getView().getParentView().getModel().getValue("period_id");
				Date startDate = (Date) getView().getParentView().getModel().getValue("startdate");
				Date endDate = (Date) getView().getParentView().getModel().getValue("enddate");
				// 获取最新的单据号
				String[] billNoNew = CodeRuleUtil.batchCreateNumber("occba_checkaccount", selectRows.length);
				// 组别值和对对账单的映射
				Map<String,DynamicObject> checkAccountNewRecord = new HashMap<>(selectRows.length);
				List<String> existBillName = new ArrayList<>();
				AtomicInteger atoIndex = new AtomicInteger();
				// 循环遍历开始生成对账单
				for (int index : selectRows) {
					// Selected indexes refer directly to positions in the entry collection.
					DynamicObject entry = entryEntity.get(index);
					long settleOrgId = entry.getLong("settleorgid_id"); // 结算组织
					long channelId = entry.getLong("balancechannelid_id"); // 结算渠道
					long customerId = entry.getLong("balancecustomerid_id"); // 结算客户
					long accountId = entry.getLong("accountypeid_id"); // 账户类型
					long currencyId = entry.getLong("currencyid_id"); // 币别
					String name = entry.getString("name"); // 业务账户名称
					// 判断是否已经存在该对账单
					boolean isExist = checkIfExistCheckAccount(settleOrgId, channelId, customerId, accountId,
							currencyId, periodId);
					// Existing combinations are only reported by name in the final message; no
					// statement is created for them.
					if (isExist) {
						existBillName.add(name);
					}else {
						// 组扎对账单基本字段
						DynamicObject checkAccount = BusinessDataServiceHelper.newDynamicObject("occba_checkbusaccount");
						// The counter advances only for new statements, so the numbers used are
						// consecutive from the start of the array.
						checkAccount.set("billno", billNoNew[atoIndex.getAndIncrement()]);
						checkAccount.set("name", name);
						checkAccount.set("settleorg", settleOrgId);
						checkAccount.set("settlechannel", channelId);
						checkAccount.set("customer", customerId);
						checkAccount.set("account", accountId);
						checkAccount.set("currency", currencyId);
						checkAccount.set("period", periodId);
						checkAccount.set("startdate", startDate);
						checkAccount.set("enddate", endDate);
						checkAccount.set("billstatus", "A");
						checkAccount.set("checkstatus", "A");
						checkAccount.set("invalidstatus", "A");
						checkAccount.set("creator", UserUtil.getCurrUserId()); // 制单人
						// Amounts start at zero and are overwritten from the matching subtotal
						// row; a statement with no such row keeps zeros.
						checkAccount.set("openingbalance", BigDecimal.ZERO);
						checkAccount.set("entryamount", BigDecimal.ZERO);
						checkAccount.set("adjustamount", BigDecimal.ZERO);
						checkAccount.set("useamount", BigDecimal.ZERO);
						checkAccount.set("rebateamount", BigDecimal.ZERO);
						checkAccount.set("balance", BigDecimal.ZERO);
						checkAccountNewRecord.put(settleOrgId+"_"+channelId+"_"+customerId+"_"+accountId+"_"+currencyId, checkAccount);
						checkAccountList.add(checkAccount);
					}
				}
				// 填充其他字段
				createCheckAccount(reportList, checkAccountNewRecord);
				// 批量保存
				SaveServiceHelper.save(checkAccountList.toArray(new DynamicObject[checkAccountList.size()]));
				StringBuilder message = new StringBuilder();
				// The count covers only newly created statements.
				message.append(String.format(ResManager.loadKDString("成功生成%1$s张对账单", "CheckBusAccountCheckList_1","occ-occba-formplugin",new Object[0]), checkAccountList.size()));
				if (!existBillName.isEmpty()){
					message.append(',');
					// %n ends the line before the names of skipped statements, which follow one
					// per line.
					message.append(String.format(ResManager.loadKDString("失败的有%1$s张。不能重复生成的单如下:%n", "CheckBusAccountCheckList_3","occ-occba-formplugin",new Object[0]), existBillName.size()));
					for (String billName : existBillName) {
						message.append(billName).append("\n");
					}
				}
				getView().showMessage(message.toString());
				// Closes the dialog whether or not any statement was created.
				getView().close();
				break;
			default:
				break;
		}
		super.beforeDoOperation(args);
	}

	/**
	 * 检验是否已存在对账单
	 *
	 * @param settleOrgId 结算组织
	 * @param channelId 结算渠道
	 * @param customerId 结算客户
	 * @param accountId 账户类型
	 * @param currencyId 币别
	 * @param period 期间
	 * @return 是否已存在未失效的对账单
	 */
	private boolean checkIfExistCheckAccount(long settleOrgId, long channelId, long customerId, long accountId, long currencyId,
											long period) {
		// All six ids must match and invalidstatus must be "A"; statements with any other
		// invalidstatus do not block a new one.
		QFilter filter = new QFilter("settleorg", "=", settleOrgId);
		filter.and("settlechannel", "=", channelId);
		filter.and("customer", "=", customerId);
		filter.and("account", "=", accountId);
		filter.and("currency", "=", currencyId);
		filter.and(PERIOD, "=", period);
		filter.and("invalidstatus", "=", "A"); //未失效
		return QueryServiceHelper.exists("occba_checkbusaccount", filter.toArray());
	}

	/**
	 * 填充对账单其他字段
	 *
	 * @param reportList 报表列表
	 * @param checkAccountNewRecord 已设置基本字段的对账单
	 */
	private void createCheckAccount(ReportList reportList, Map<String, DynamicObject> checkAccountNewRecord) {
		// Walks every report row again; rows for unselected or already existing groups miss the
		// map and are skipped.
		int totalRecord = reportList.getTotalRecords();
		DynamicObjectCollection reportDataList = reportList.getReportModel().getRowData(0, totalRecord, false);
		for (DynamicObject reportData : reportDataList) {
			// Built in the same order and format as the map key in beforeDoOperation.
			String key = reportData.getLong("settleorgid_id")+"_"+ reportData.getLong("balancechannelid_id")+"_"+ reportData.getLong("balancecustomerid_id")+"_"+ reportData.getLong("accountypeid_id")+"_"+ reportData.getLong("currencyid_id");
			if (!checkAccountNewRecord.containsKey(key)) {
				continue;
			}
			DynamicObject checkAccount = checkAccountNewRecord.get(key);
			// 如果当前处理的是小计行
			switch (reportData.getString("linetype")) {
				case LINETYPE_TOTAL:
					// Report columns ajustamount, returnamount and receivableamount feed
					// adjustamount, rebateamount and balance respectively.
					checkAccount.set("entryamount", reportData.getBigDecimal("recordedamount"));// 入账金额
					checkAccount.set("adjustamount", reportData.getBigDecimal("ajustamount"));// 调整金额
					checkAccount.set("useamount", reportData.getBigDecimal("useamount"));// 核销金额
					checkAccount.set("rebateamount", reportData.getBigDecimal("returnamount"));// 返利金额
					checkAccount.set("balance", reportData.getBigDecimal("receivableamount"));// 当前剩余

					//扩展点处理
					pluginProxy.callAfter(plugin -> {
						plugin.beforCreateCheckAccount(reportData, checkAccount);
						return null;
					});
					break;
				case LINETYPE_OTHER:
					// 如果是明细行或上期结存行，往分录中添加数据
					DynamicObject entry = checkAccount.getDynamicObjectCollection("entryentity").addNew();
					setValueFromReport(entry, reportData, "summary", "remark");
					/* 应用单据 */
					setValueFromReport(entry, reportData, "srcbillid", "srcbillid");
					setValueFromReport(entry, reportData, "srcbillentity", "srcbillentity");
					setValueFromReport(entry, reportData, "srcbilltype", "srcbilltype");
					setValueFromReport(entry, reportData, "srcbillno", "srcbillno");
					setValueFromReport(entry, reportData, "businessdate", "bizdate");

					/***************** 业务账户明细 ******************/
					setValueFromReport(entry, reportData, "settleorg_entry", "settleorgid");
					setValueFromReport(entry, reportData, "settlechannel_entry", "balancechannelid");
					setValueFromReport(entry, reportData, "customer_entry", "balancecustomerid");
					setValueFromReport(entry, reportData, "account_entry", "accountypeid");

					setValueFromReport(entry, reportData, "entryentryamount", "recordedamount");
					setValueFromReport(entry, reportData, "entryadjustamount", "ajustamount");
					setValueFromReport(entry, reportData, "entryuseamount", "useamount");
					setValueFromReport(entry, reportData, "entryrebateamount", "returnamount");
					setValueFromReport(entry, reportData, "entryreceivableamount", "receivableamount");

					// A report row whose remark is "0" supplies openingbalance from its
					// receivableamount; if several do, the last one wins.
					if ("0".equals(reportData.getString("remark"))) {
						checkAccount.set("openingbalance", reportData.getBigDecimal("receivableamount"));
					}

					//扩展点处理
					pluginProxy.callAfter(plugin -> {
						plugin.beforCreateCheckAccountEntry(reportData, entry);
						return null;
					});
					break;
				default:
					break;
			}
		}
	}
	/**
	 * Copies only columns the report row defines, so a missing report column leaves that entry
	 * field at its default instead of failing.
	 */
	private void setValueFromReport(DynamicObject entry,DynamicObject reportData,String entryCol,String reportCol) {
		if(reportData.containsProperty(reportCol)) {
			entry.set(entryCol, reportData.get(reportCol));
		}
	}
}
