/*
 * Edit plugin for B2B money income bills. It defaults each receipt row's settlement org to the
 * header moneyorgid and keeps sumrecamount equal to the sum of row recamount values whenever an
 * amount changes or a row is deleted. It keeps the account-number text, account id and bank fields
 * consistent with each other. Button clicks on the two account text fields open pickers. The
 * payer-account picker lists one customer's bank entries and returns through closedCallBack under
 * the action id "payaccount", which then fills the payer fields. Pickers are skipped when
 * getFormId returns occba_moneyincome_s.
 */
package kd.occ.occba.formplugin.moneyincome;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.occ.ocbase.common.helper.CUserHelper;
import kd.occ.ocbase.common.util.DynamicObjectUtils;
import kd.occ.ocbase.common.util.F7Utils;
import kd.occ.ocbase.common.util.StringUtils;
import kd.occ.ocbase.common.util.SysParamsUtil;
import kd.occ.ocbase.common.util.UserUtil;
import kd.occ.ocbase.formplugin.base.OcbaseBillPlugin;
import kd.occ.occba.common.helper.LspWapper;

import org.apache.commons.collections.CollectionUtils;

/**
 * description: B2B收款单详情插件
 *
 */
public class MoneyIncomeEdit extends OcbaseBillPlugin implements BeforeF7SelectListener {

    /**
     * Button clicks on the payaccount and recaccount text fields are routed to click(), and F7
     * opens on the two channel fields are routed to beforeF7Select.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);

        TextEdit payaccountTextEdit = this.getView().getControl("payaccount");
        payaccountTextEdit.addButtonClickListener(this);

        TextEdit recaccountTextEdit = this.getView().getControl("recaccount");
        recaccountTextEdit.addButtonClickListener(this);

        // 注册收款渠道和付款渠道的F7监听
        this.addF7Listener(this, new String[] {"receivechannel", "paychannelid"});
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // 获取收款列表
        DynamicObjectCollection recEntityColl =
                getModel().getEntryEntity("entryentity");
        // Rows present at creation get the header moneyorgid only when their settlement org key is
        // 0, so rows that already have one keep it.
        for (DynamicObject recEntryDynObj : recEntityColl) {
            if(DynamicObjectUtils.getPkValue(recEntryDynObj, "settleorgid") == 0L) {
                recEntryDynObj.set("settleorgid",
                        getModel().getDataEntity().getDynamicObject("moneyorgid"));
            }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String key = e.getProperty().getName();
        switch (key) {
            case "recamount":
                // 收款列表收款金额变更时,更新总收款金额.
                setSumRecAmount();
                break;
            case "recaccountid":
                // 收款账户修改时,收款账号和开户银行跟着变更
                DynamicObject recAccountDynObj = getF7Value("recaccountid");
                // When the account is cleared, bankName stays null below, so recbank is cleared
                // along with the account number.
                setValue("recaccount", DynamicObjectUtils
                        .getString(recAccountDynObj, "bankaccountnumber"));
                String bankName = null;
                if (null != recAccountDynObj) {
                    bankName = DynamicObjectUtils.getString(
                            recAccountDynObj.getDynamicObject("bank"), "name");
                }
                setValue("recbank", bankName);
                break;
            case "recaccount":
                // 如果收款账号置空，则收款银行也置空
                String recAccount = getStringValue("recaccount");
                // Clearing the account text by hand also drops the selected account id and bank,
                // so the three fields never disagree.
                if (StringUtils.isEmpty(recAccount)) {
                    setValue("recaccountid", null);
                    setValue("recbank", null);
                }
                break;
            case "payaccount":
                // 当付款账号发生变化时, 置空付款账号id和付款银行.
                setValue("payaccountid", null);
                setValue("f7_payerbank", null);
                break;
            case "paycustomerid":
                // 当付款单位发生变化时, 置空付款账号.
                setValue("payaccount", null);
                break;
            default:
                break;
        }
    }

    @Override
    public void afterAddRow(AfterAddRowEventArgs e) {
        super.afterAddRow(e);
        String entryName = e.getEntryProp().getName();
        switch (entryName) {
            case "entryentity":
                // The header org is read once and written to every row added in this batch.
                Object moneyOrgId = getF7PKValue("moneyorgid");
                RowDataEntity[] rowDataEntities = e.getRowDataEntities();
                for (RowDataEntity rowDataEntity : rowDataEntities) {
                    int rowIndex = rowDataEntity.getRowIndex();
                    setValue("settleorgid", moneyOrgId, rowIndex);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void afterDeleteRow(AfterDeleteRowEventArgs e) {
        super.afterDeleteRow(e);
        String entryName = e.getEntryProp().getName();
        switch (entryName) {
            case "entryentity":
                // 删除收款列表行时,更新总收款金额
                setSumRecAmount();
                break;
            default:
                break;
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control c = (Control) evt.getSource();
        String key = c.getKey();
        switch (key) {
            case "recaccount":
                // 添加点击收款账号事件，F7弹出收款账号和开户银行
                if (!("occba_moneyincome_s").equalsIgnoreCase(getFormId())) {
                    // 触发f7事件
                    BasedataEdit recAccountIdEdit =
                            (BasedataEdit) this.getControl("recaccountid");
                    // Opens the F7 of the recaccountid basedata field; the pick then reaches
                    // propertyChanged as a recaccountid change, which fills the number and bank.
                    recAccountIdEdit.click();
                }
                break;
            case "payaccount":
                // 添加点击付款账号事件，F7弹出客户银行账户信息
                if (!("occba_moneyincome_s").equalsIgnoreCase(getFormId())) {
                    showCustomerBankInfoF7();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 关闭之前弹窗回调
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        switch (actionId) {
            // Matches the action id given to the CloseCallBack in showCustomerBankInfoF7.
            case "payaccount":
                Object returnData = closedCallBackEvent.getReturnData();
                // No return data means the picker was closed without a selection, so no fields are
                // changed.
                if (returnData == null) {
                    return;
                }
                ListSelectedRowCollection rowInfo = (ListSelectedRowCollection) returnData;
                // Only the first selected entry key is used, even if several rows come back.
                Object entryPk = rowInfo.getEntryPrimaryKeyValues()[0];
                // 添加选中的银行信息到页面中
                DynamicObject customerDynObj = BusinessDataServiceHelper.loadSingle("bd_customer",
                        String.join(",", new String[] {"bankaccount", "accountname", "bank", "currency", "isdefault_bank"}),
                        new QFilter[] {new QFilter("entry_bank.id", "=", entryPk)});
                DynamicObjectCollection entryBanks =
                        DynamicObjectUtils.getDynamicObjectCollection(customerDynObj, "entry_bank");
                if (CollectionUtils.isNotEmpty(entryBanks)) {
                    for (DynamicObject row : entryBanks) {
                        // Scans the customer's bank entries for the picked one; entries that do
                        // not match are left alone.
                        if (row.getPkValue().equals(entryPk)) {
                            // payaccount is written before payaccountid and f7_payerbank, so those
                            // two end up holding the picked values even if the payaccount change
                            // clears them.
                            setValue("payaccount", row.getString("bankaccount"), false);
                            setValue("paybank",
                                    DynamicObjectUtils.getString(row.getDynamicObject("bank"), "name"));
                            setValue("reaccountname", DynamicObjectUtils.getString(row, "accountname"));
                            setValue("payaccountid", entryPk);
                            setValue("f7_payerbank", Long.valueOf(DynamicObjectUtils.getPkValue(row, "bank")));
                            break;
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * f7弹窗，客户银行信息
     */
    private void showCustomerBankInfoF7() {
        // Columns shown in the picker: bank name, account, account name, currency name and the
        // default flag.
        List<String> showFields = new ArrayList<>(10);
        showFields.add("bank.name");
        showFields.add("bankaccount");
        showFields.add("accountname");
        showFields.add("currency.name");
        showFields.add("isdefault_bank");
        ListShowParameter listShowParam =
                ShowFormHelper.createShowListForm("bd_customer", false, 2);
        // 实体编码
        listShowParam.setCustomParam("entity", "bd_customer");
        // 分录编码
        listShowParam.setCustomParam("entry", "entry_bank");
        // These custom parameters tell the list to show rows of the entry_bank entry of
        // bd_customer, not customer header rows.
        listShowParam.setCustomParam("isEntryMain", Boolean.TRUE);
        listShowParam.setCustomParam("showFields", showFields);
        LspWapper lspWapper = new LspWapper(listShowParam);
        // The list's plugins are cleared before the occba script plugin is registered, leaving
        // that script as the only one added here.
        lspWapper.clearPlugins();
        lspWapper.registerScript("kingdee.occ.occba.mainpage.dynamicformlistscriptplugin");
        lspWapper.setMergeRow(false);
        listShowParam.setAppId("occba");
        // 设置过滤条件
        ListFilterParameter listFilter = new ListFilterParameter();
        // Shows only the bank entries of the customer currently chosen in paycustomerid.
        listFilter.setFilter(new QFilter("id", "=", DynamicObjectUtils.getPkValue(getF7Value("paycustomerid"))));
        listShowParam.setListFilterParameter(listFilter);
        // 标题
        listShowParam.setCaption(
                ResManager.loadKDString("客户-银行信息", "MoneyIncomeEdit_0", "occ-occba-formplugin", new Object[0]));
        // 回调
        CloseCallBack closeCallBack = new CloseCallBack(this, "payaccount");
        listShowParam.setCloseCallBack(closeCallBack);
        getView().showForm(listShowParam);
    }

    /**
     * 计算总收款金额
     */
    private void setSumRecAmount() {
        // 计算总收款金额.
        DynamicObjectCollection recEntryColl =
                getModel().getEntryEntity("entryentity");
        // Sums recamount over all entry rows starting from ZERO, so an empty entry gives 0; for
        // example, rows of 100 and 50.5 give 150.5.
        BigDecimal sumRecAmount = recEntryColl.stream()
                .map(obj -> obj.getBigDecimal("recamount"))
                .reduce(BigDecimal.ZERO, BigDecimal::add);
        setValue("sumrecamount", sumRecAmount);
    }

    /**
     * 实现BeforeF7SelectListener接口，添加F7过滤条件
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        String key = e.getProperty().getName();
        switch (key) {
            case "paychannelid":
                // 获取付款渠道的用户过滤
                if ("occba_moneyincome".equalsIgnoreCase(getModelName())
                        && SysParamsUtil.isByChannelUser()) {
                    F7Utils.addF7Filter(e, new QFilter("id", "in",
                            CUserHelper.getAuthorizedChannelIdList(UserUtil.getCurrUserId(), true)));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Form id compared in click(); a subclass can override it to change which form skips the
     * pickers.
     */
    protected String getFormId() {
        return "occba_moneyincome";
    }
}
