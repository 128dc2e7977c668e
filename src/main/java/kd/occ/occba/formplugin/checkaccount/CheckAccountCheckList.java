/*
 * Runs the dialog opened from the channel reconciliation report, the parent view, and turns report
 * rows into statements. On open it groups the report's detail rows by settle org, channel,
 * customer and currency, and fills one entry row per group. On "createcheckaccount" it builds a
 * new occba_checkaccount for each selected row, skipping any key that already has a valid
 * statement in the period. createCheckAccount fills each statement from the report's total and
 * detail rows under that same key, then the statements are saved. The view closes after a result
 * message.
 */
package kd.occ.occba.formplugin.checkaccount;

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
import kd.sdk.occ.occba.extpoint.CheckAccountCreate;
import kd.sdk.occ.occba.extpoint.ICheckAccountCreate;

/**
 * 对账看板 点击生成对账单
 */
public class CheckAccountCheckList extends OcbaseFormPlugin {
    /**
     * Used by getDateRange, so a date range reads as two eight-digit day stamps joined by " - ".
     */
    public static final String DATE_DEFAULT_FORMAT = "yyyyMMdd";

    /**
     * 生成对账单选项
     */
    public static final String CREATECHECKACCOUNT = "createcheckaccount";

    /**
     * Report rows with linetype "1" carry the per-key totals; rows with "0" are detail lines that
     * become statement entries.
     */
    private static final String LINETYPE_TOTAL = "1";
    private static final String LINETYPE_OTHER = "0";

    /**
     * Extension point: its plugins are called once per filled statement header and once per added
     * entry line, after the default values are set.
     */
    PluginProxy<ICheckAccountCreate> pluginProxy = PluginProxy.create(new CheckAccountCreate(),
            ICheckAccountCreate.class, "occ.occba.occba_checkaccountlist.ext", null);
    /**
     * 打开页面插件函数
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        // The parent view must hold a ReportList under "reportlistap", otherwise this cast fails.
        ReportList reportList = (ReportList) this.getView().getParentView().getControl("reportlistap");
        //选择的行
        Map<String, String> checkListMap = new HashMap<>();
        //期间 年-月
        //开始日期 - 结束日期
        String dataRange = getDateRange();
        //获取报表的所有行
        int totalRecord = reportList.getTotalRecords();
        // Reads every row from 0 up to the total count, not just the visible page.
        DynamicObjectCollection reportDataList = reportList.getReportModel().getRowData(0, totalRecord, false);
        // Skips null rows, rows lacking settle org or customer, and any row whose linetype is not
        // "0", so total lines never create entries of their own.
        for (DynamicObject reportData : reportDataList) {
            //过滤合计值
            if (null == reportData || null == reportData.get("settleorgid") || null == reportData.get("balancecustomerid")
                    || !"0".equals(reportData.getString("linetype"))) {
                continue;
            }
            // Key example: settle org 101, channel 202, customer 303, currency 1 gives
            // "101_202_303_1". The first row with a key fixes its display name, and later rows
            // with that key are ignored.
            String key = reportData.getLong("settleorgid_id") + "_" + reportData.getLong("balancechannelid_id")
                    + "_" + reportData.getLong("balancecustomerid_id") + "_" + reportData.getLong("currencyid_id");
            if (!checkListMap.containsKey(key)) {
                checkListMap.put(key, reportData.getString("settleorgid.name") + " + " +
                        reportData.getString("balancechannelid.name") + " + " + reportData.getString("balancecustomerid.name")
                        + " (" + dataRange + ")");
            }
        }
        //设置汇总初始数据
        if (checkListMap.size() == 0) {
            return;
        }

        // Creates exactly one row per key; the loop below fills indexes 0 to size-1. The HashMap
        // means row order does not follow the report order.
        getModel().batchCreateNewEntryRow("entryentity", checkListMap.size());

        AtomicInteger atomicInteger = new AtomicInteger();
        // The parent must have a period chosen, since the value is unboxed to a long.
        long periodId = (Long) getView().getParentView().getModel().getValue("period_id");
        for (Map.Entry<String, String> entry : checkListMap.entrySet()) {
            int index = atomicInteger.getAndIncrement();
            // Splitting on "_" gives back the four ids in the order the key was built: settle org,
            // channel, customer, currency.
            String[] keySplit = entry.getKey().split("_");
            this.setValue("settleorg", keySplit[0], index);
            this.setValue("channel", keySplit[1], index);
            this.setValue("customer", keySplit[2], index);
            this.setValue("currency", keySplit[3], index);
            //当前期间
            this.setValue("period", periodId, index);
            //对账单名称
            this.setValue("name", entry.getValue(), index);
        }
        super.afterCreateNewData(e);

    }

    /**
     * 获取当前期间
     */
    private String getDateRange() {
        // Type "1" names the range by the chosen period's monthname. Any other type uses the start
        // and end dates. A missing period or date gives an empty range text.
        String periodType = (String) getView().getParentView().getModel().getValue("periodtype");

        if ("1".equals(periodType)) {
            DynamicObject period = (DynamicObject) getView().getParentView().getModel().getValue("period");
            return period != null ? period.getString("monthname") : "";
        } else {
            Date startDate = (Date) getView().getParentView().getModel().getValue("startdate");
            Date endDate = (Date) getView().getParentView().getModel().getValue("enddate");
            if (startDate == null || endDate == null) {
                return "";
            } else {
                return DateUtil.getDateFormat(startDate, DATE_DEFAULT_FORMAT) + " - " + DateUtil.getDateFormat(endDate, DATE_DEFAULT_FORMAT);
            }
        }

    }

    /**
     * Only "createcheckaccount" is handled; every other key goes straight to the base plugin.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        AbstractOperate operate = (AbstractOperate) args.getSource();
        String key = operate.getOperateKey();
        switch (key) {
            case CREATECHECKACCOUNT:
                //校验必选行
                EntryGrid entryGrid = getView().getControl("entryEntity");
                int[] selectRows = entryGrid.getSelectRows();
                // With no selected row, the operation is cancelled before any number is taken or
                // data is saved.
                if (selectRows == null || selectRows.length == 0) {
                    getView().showMessage(ResManager.loadKDString("请选择要生成的对账单",
                            "CheckAccountCheckList_0", "occ-occba-formplugin"));
                    args.setCancel(true);
                    return;
                }
                //分录行
                DynamicObjectCollection entryEntity = getModel().getEntryEntity("entryentity");
                //保存对账单集合
                List<DynamicObject> checkAccountList = new ArrayList<>(selectRows.length);
                //父界面 渠道对账表
                ReportList reportList = (ReportList) this.getView().getParentView().getControl("reportlistap");
                //当前期间
                long periodId = (long) getView().getParentView().getModel().getValue("period_id");

                // These parent values are copied into every new statement; showbilldetail must not
                // be null, since it is cast to a primitive boolean.
                Date startDate = (Date) getView().getParentView().getModel().getValue("startdate");
                Date endDate = (Date) getView().getParentView().getModel().getValue("enddate");
                boolean showbilldetail = (boolean) getView().getParentView().getModel().getValue("showbilldetail");

                //得到编码规则
                String[] billNoNew = CodeRuleUtil.batchCreateNumber("occba_checkaccount", selectRows.length);
                //对账单Map key=结算组织_结算渠道_结算客户_币别 value = DynamicObject
                Map<String, DynamicObject> checkAccountNewRecord = new HashMap<>(selectRows.length);

                //错误提示
                List<String> existBillName = new ArrayList<>();
                // Advances only when a statement is built, so numbers are used in order without
                // gaps. Example: 3 rows selected and 1 already existing uses billNoNew[0] and [1],
                // and [2] is left unused.
                AtomicInteger atoIndex = new AtomicInteger();
                // selectRows holds indexes into the entry collection, which matches the rows made
                // in afterCreateNewData.
                for (int index : selectRows) {
                    DynamicObject entry = entryEntity.get(index);
                    long settleOrgId = entry.getLong("settleorg_id");
                    long channelId = entry.getLong("channel_id");
                    long customerId = entry.getLong("customer_id");
                    long currencyId = entry.getLong("currency_id");
                    String name = entry.getString("name");
                    //判断 结算组织+结算渠道+结算客户+币别 + 期间是否已生产对账单 有效状态下 不允许重复
                    boolean isExist = checkIfExistCheckAccount(settleOrgId, channelId, customerId, currencyId, periodId);
                    if (isExist) {
                        existBillName.add(name);
                        continue;
                    }

                    DynamicObject checkAccount = BusinessDataServiceHelper.newDynamicObject("occba_checkaccount");
                    //自动获取单据编码
                    checkAccount.set("billno", billNoNew[atoIndex.getAndIncrement()]);
                    checkAccount.set("name", name);
                    checkAccount.set("settleorg", settleOrgId);
                    checkAccount.set("settlechannel", channelId);
                    checkAccount.set("customer", customerId);
                    checkAccount.set("currency", currencyId);
                    checkAccount.set("period", periodId);
                    checkAccount.set("startdate", startDate);
                    checkAccount.set("enddate", endDate);
                    checkAccount.set("isdetail", showbilldetail);
                    // New statements start with bill, check and invalid status all "A".
                    checkAccount.set("billstatus", "A");
                    checkAccount.set("checkstatus", "A");
                    checkAccount.set("invalidstatus", "A");
                    checkAccount.set("creator", UserUtil.getCurrUserId());
                    // Amounts start at zero; the report's total row for the key overwrites them in
                    // createCheckAccount, and they stay zero if no such row exists.
                    checkAccount.set("openingbalance", BigDecimal.ZERO);
                    checkAccount.set("payamount", BigDecimal.ZERO);
                    checkAccount.set("payableamount", BigDecimal.ZERO);
                    checkAccount.set("balance", BigDecimal.ZERO);
                    // The same key as the report rows in createCheckAccount, channel included, so each
                    // selected row keeps its own statement.
                    checkAccountNewRecord.put((settleOrgId + "_" + channelId + "_" + customerId + "_" + currencyId), checkAccount);
                    checkAccountList.add(checkAccount);
                }
                //渠道对账单转对账单逻辑
                createCheckAccount(reportList, checkAccountNewRecord);

                //保存对账单
                SaveServiceHelper.save(checkAccountList.toArray(new DynamicObject[checkAccountList.size()]));

                // The success count is the number of statements built. Skipped names follow, one
                // per line.
                StringBuilder message = new StringBuilder();
                message.append(String.format(ResManager.loadKDString("成功生成%1$s张对账单", "CheckAccountCheckList_1",
                        "occ-occba-formplugin"), checkAccountList.size()));
                if (!existBillName.isEmpty()) {

                    message.append(',');
                    message.append(String.format(ResManager.loadKDString("失败的有%1$s张。不能重复生成的单如下:%n", "CheckAccountCheckList_3",
                            "occ-occba-formplugin"), existBillName.size()));
                    for (String billName : existBillName) {
                        message.append(billName).append("\n");
                    }
                }

                getView().showMessage(message.toString());
                // The dialog closes right after the message, whether or not any statement was
                // skipped.
                getView().close();

                break;
            default:
                break;
        }
        super.beforeDoOperation(args);
    }

    /**
     * 判断当前期间结算公司+结算渠道+客户+币别是否已经生成了有效的对账单
     */
    private boolean checkIfExistCheckAccount(long settleOrgId, long channelId, long customerId, long currencyId, long periodId) {
        // Matches all five ids and period plus invalidstatus "A", the value new statements
        // receive, so it finds statements made by this dialog and not invalidated.
        QFilter filter = new QFilter("settleorg", "=", settleOrgId);
        filter.and("settlechannel", "=", channelId);
        filter.and("customer", "=", customerId);
        filter.and("currency", "=", currencyId);
        filter.and("period", "=", periodId);
        filter.and("invalidstatus", "=", "A");
        return QueryServiceHelper.exists("occba_checkaccount", filter.toArray());
    }

    /**
     * 渠道对账单转对账单逻辑
     */
    private void createCheckAccount(ReportList reportList, Map<String, DynamicObject> checkAccountNewRecord) {
        //父界面 渠道对账表
        //获取报表的所有行
        int totalRecord = reportList.getTotalRecords();
        // Reads all report rows again. Rows whose key has no new statement are ignored, including
        // keys skipped because a statement already existed.
        DynamicObjectCollection reportDataList = reportList.getReportModel().getRowData(0, totalRecord, false);
        // Report rows are matched to statements by settle org, channel, customer and currency, the
        // same key used when building them.
        for (DynamicObject reportData : reportDataList) {
            //结算公司_渠道_客户_币别
            String key = reportData.getLong("settleorgid_id") + "_" + reportData.getLong("balancechannelid_id") + "_"
                    + reportData.getLong("balancecustomerid_id") + "_" + reportData.getLong("currencyid_id");

            //存在对应的对账单
            if (checkAccountNewRecord.containsKey(key)) {

                // A linetype of "1" fills the header amounts; "0" appends an entry line. Rows with
                // any other linetype change nothing.
                DynamicObject checkAccount = checkAccountNewRecord.get(key);

                switch (reportData.getString("linetype")) {
                    case LINETYPE_TOTAL:
                        // Opening balance is not set here; it comes from a detail row below.
                        checkAccount.set("payamount", reportData.getBigDecimal("paymentamount"));
                        checkAccount.set("payableamount", reportData.getBigDecimal("payableamount"));
                        checkAccount.set("adjustamount", reportData.getBigDecimal("ajustamount"));
                        checkAccount.set("balance", reportData.getBigDecimal("balanceamount"));
                        // Called after the header amounts are set, so an extension sees and may
                        // change the filled statement.
                        pluginProxy.callAfter(plugin -> plugin.beforCreateCheckAccount(reportData, checkAccount));

                        break;
                    case LINETYPE_OTHER:
                        //填充对账单分录行
                        DynamicObject entry = checkAccount.getDynamicObjectCollection("entryentity").addNew();
                        //业务描述
                        setValueFromReport(entry, reportData, "summary", "remark");
                        //源单ID
                        setValueFromReport(entry, reportData, "srcbillid", "srcbillid");
                        //源单实体
                        setValueFromReport(entry, reportData, "srcbillentity", "srcbillentity");
                        //源单类型
                        setValueFromReport(entry, reportData, "srcbilltype", "srcbilltype");
                        //源单
                        setValueFromReport(entry, reportData, "srcbillno", "srcbillno");
                        //源单分录id
                        setValueFromReport(entry, reportData, "srcbillentryid", "srcbillentryid");
                        //源单行号
                        setValueFromReport(entry, reportData, "srcbillentryseq", "srcbillentryseq");
                        //业务日期
                        setValueFromReport(entry, reportData, "businessdate", "bizdate");
                        //会计日期
                        setValueFromReport(entry, reportData, "accountdate", "accountdate");
                        //销售公司
                        setValueFromReport(entry, reportData, "saleorg_entry", "saleorgid");
                        //销售渠道
                        setValueFromReport(entry, reportData, "salechannel_entry", "salechannelid");
                        //订货渠道
                        setValueFromReport(entry, reportData, "orderchannel_entry", "orderchannelid");
                        //结算公司
                        setValueFromReport(entry, reportData, "settleorg_entry", "settleorgid");
                        //结算渠道
                        setValueFromReport(entry, reportData, "settlechannel_entry", "balancechannelid");
                        //结算客户
                        setValueFromReport(entry, reportData, "customer_entry", "balancecustomerid");
                        //品项
                        setValueFromReport(entry, reportData, "item", "itemid");
                        //是否赠品
                        setValueFromReport(entry, reportData, "ispresent", "ispresent");
                        //物料
                        setValueFromReport(entry, reportData, "materiel", "materialid");
                        //基本单位
                        setValueFromReport(entry, reportData, "unit", "unitid");
                        //基本数量
                        setValueFromReport(entry, reportData, "qty", "qty");
                        //单价
                        setValueFromReport(entry, reportData, "actualtaxprice", "actualtaxprice");
                        //金额(期初余额)
                        setValueFromReport(entry, reportData, "entryopeningbalance", "initbalanceamount");
                        //付款金额(金额)
                        setValueFromReport(entry, reportData, "entrypayamount", "paymentamount");
                        //应收金额(金额)
                        setValueFromReport(entry, reportData, "entrypayableamount", "payableamount");
                        //调整金额(金额)
                        setValueFromReport(entry, reportData, "entryadjustamount", "ajustamount");
                        //余额(金额)
                        setValueFromReport(entry, reportData, "entryreceivableamount", "balanceamount");

                        //期初余额
                        if ("occba_channelbalance".equals(reportData.getString("remark"))) {
                            // Only a detail row whose remark is "occba_channelbalance" sets the
                            // header opening balance. If several match, the last one wins; if none
                            // does, it stays zero.
                            checkAccount.set("openingbalance", reportData.getBigDecimal("initbalanceamount"));
                        }

                        // Called after every field is copied, so the extension gets the filled
                        // entry line together with its source report row.
                        pluginProxy.callAfter(plugin -> plugin.beforCreateCheckAccountEntry(reportData, entry));


                        break;

                }
            }
        }
    }

    /**
     * Copies a value only when the report row has that column, so a missing column leaves the
     * entry field at its default instead of failing.
     */
    private void setValueFromReport(DynamicObject entry, DynamicObject reportData, String entryCol, String reportCol) {
        if (reportData.containsProperty(reportCol)) {
            entry.set(entryCol, reportData.get(reportCol));
        }
    }


}
