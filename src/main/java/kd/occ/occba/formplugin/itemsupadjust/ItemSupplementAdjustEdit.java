/*
 * Drives the entry grid of an adjustment bill, where each row holds a customer, item, material,
 * unit and auxiliary property, plus an available quantity, an adjustment and the resulting
 * quantity. A tb_new click is first checked for settlement org, adjust type and, for type B, an
 * account. Then type A opens a multi-select list of occba_supplement records, whose selection
 * comes back through closedCallBack under action "addnewentry" and is copied into new rows. Any
 * other type adds one blank row preset with the account's channel. Item or customer changes
 * re-query the pool for the row's available quantity, and adjustqty changes recompute afterqty.
 */
package kd.occ.occba.formplugin.itemsupadjust;

import java.math.BigDecimal;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.message.service.pa.util.StringUtil;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.occ.ocbase.common.util.DynamicObjectUtils;
import kd.occ.ocbase.formplugin.base.OcbaseBillPlugin;
import kd.occ.occba.business.itemsupplement.ItemSupplementPoolHelper;

import org.apache.commons.collections.CollectionUtils;

/**
 * 项目补录调整单编辑插件
 */
public class ItemSupplementAdjustEdit extends OcbaseBillPlugin implements ItemClickListener, BeforeF7SelectListener {

    /**
     * 注册监听器，绑定控件
     */
    @Override
    public void registerListener(EventObject e){
        super.registerListener(e);

        // Toolbar "advcontoolbarap" clicks reach beforeItemClick and itemClick only because of
        // this registration.
        this.addItemClickListeners("advcontoolbarap");
        // The account field's F7 selection is routed to this plugin's beforeF7Select.
        BasedataEdit bdEdit = getView().getControl("account");
        bdEdit.addBeforeF7SelectListener(this);
    }

    /**
     * 基础资料字段F7选择前事件
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
    }

    /**
     * 获取支持项目的返利账户集合
     */
    private List<Long> getSupportItemAccountList() {
        // Returns the ids of incentive accounts flagged issupportitem, in query order; no match
        // gives an empty list.
        QFilter filter = new QFilter("issupportitem", "=", true);
        DynamicObjectCollection accountTypeList = QueryServiceHelper.query("ocdbd_incentiveaccount", "id", filter.toArray());
        return accountTypeList.stream().map(row -> row.getLong("id")).collect(Collectors.toList());
    }

    /**
     * 动态设置返利账户过滤条件
     */
    private QFilter getSupplementAccountFilter() {
        // Collects every rebateaccount above 0 already used by a supplement record, keeping
        // duplicates, and turns them into an "id not in" filter.
        QFilter filter = new QFilter("rebateaccount", ">", 0);
        DynamicObjectCollection supplementList = QueryServiceHelper.query("occba_supplement", "rebateaccount", filter.toArray());
        List<Long> idList = supplementList.stream().map(row -> row.getLong("rebateaccount")).collect(Collectors.toList());
        // With no such account the method returns null rather than a filter, so a caller must
        // handle null.
        if(CollectionUtils.isEmpty(idList)){
            return null;
        }else {
            return new QFilter("id", "not in", idList);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // When triggerChangeEvent is false, this one change is skipped and the flag is set back to
        // true, so only that single event is ignored.
        if(!triggerChangeEvent){
            this.triggerChangeEvent = true;
            return;
        }
        String key = e.getProperty().getName();
        int rowIndex = getRowIndex(e);
        // The row index from the event is used directly as the position in this collection.
        DynamicObjectCollection entry = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
        switch (key){
            case "adjustqty":
                BigDecimal availableQty = DynamicObjectUtils.getBigDecimal(entry.get(rowIndex), "availableqty");
                BigDecimal adjustQty = DynamicObjectUtils.getBigDecimal(entry.get(rowIndex), "adjustqty");
                // A quantity cleared by a reload counts as 0. Example: available 5, adjust -7 gives
                // -2, so adjustqty resets to 0 and afterqty to the available 5.
                BigDecimal afterQty = availableQty.add(adjustQty);
                if(afterQty == null || afterQty.compareTo(BigDecimal.ZERO) < 0){
                    this.setValue("adjustqty", 0, rowIndex, false);
                    this.setValue("afterqty", availableQty, rowIndex, false);
                    getView().showTipNotification(ResManager.loadKDString("调整后的可用数量不能为负数。",
                            "ItemSupplementAdjustEdit_0", "occ-occba-formplugin", new Object[0]));
                    return;
                }
                // Example: available 5 and adjust 3 give afterqty 8, written without extra
                // handling.
                this.setValue("afterqty", afterQty, rowIndex, false);
                break;
            case "item":
                // Only the first change-set entry is read; a cleared item yields null, which
                // updateValuesAfterItemChanges ignores while reloadSupQty still runs.
                DynamicObject newValue = (DynamicObject) e.getChangeSet()[0].getNewValue();
                updateValuesAfterItemChanges(newValue, rowIndex);
                // Must run after material and unit are set, because reloadSupQty reads both to key
                // the pool lookup.
                reloadSupQty(rowIndex);
                break;
            case "customer":
                reloadSupQty(rowIndex);
                break;
            case "adjusttype":
                // Emptying the collection and writing it back removes every row, so no row added
                // under the previous adjust type stays.
                entry.clear();
                this.getModel().setValue("entryentity", entry);
                this.getView().updateView("entryentity");
                break;
            default:
                break;
        }
    }

    /**
     * 商品改变之后要给对应字段赋默认值
     * @param item
     * @param rowIndex
     */
    private void updateValuesAfterItemChanges(DynamicObject item, int rowIndex) {
        // A null item leaves the row's material and unit as they were.
        if (item == null){
            return ;
        }
        // Material comes from the item's material and unit from its baseunit, both stored as
        // primary keys.
        this.getModel().setValue("material", DynamicObjectUtils.getPkValue(item, "material"), rowIndex);
        this.getModel().setValue("unit", DynamicObjectUtils.getPkValue(item, "baseunit"), rowIndex);
    }

    /**
     * 更新单据体的可用数量
     * @param rowIndex
     */
    private void reloadSupQty(int rowIndex) {
        // The lookup key takes seven ids: org and account from the header, the other five from
        // this row.
        long orgId = DynamicObjectUtils.getPkValue(getF7Value("org"));
        long channelId = DynamicObjectUtils.getPkValue(getF7Value("customer", rowIndex));
        long itemId = DynamicObjectUtils.getPkValue(getF7Value("item", rowIndex));
        long materialId = DynamicObjectUtils.getPkValue(getF7Value("material", rowIndex));
        long auxptyId = DynamicObjectUtils.getPkValue(getF7Value("auxpty", rowIndex));
        long unitId = DynamicObjectUtils.getPkValue(getF7Value("unit", rowIndex));
        long rebateAccountId = DynamicObjectUtils.getPkValue(getF7Value("account"));

        DynamicObject itemSup = ItemSupplementPoolHelper.queryItemSupplementInfo(orgId, channelId, itemId, materialId, unitId, auxptyId, rebateAccountId);
        // No matching pool record clears the link, the adjustment and the available quantity;
        // afterqty is not touched here.
        if(itemSup == null){
            this.getModel().setValue("itemsupplement", null, rowIndex);
            this.getModel().setValue("adjustqty", null, rowIndex);
            this.getModel().setValue("availableqty", null, rowIndex);
            return;
        }

        // On a match the row is linked to the record and shows its availableqty, while adjustqty
        // keeps its value.
        this.getModel().setValue("itemsupplement", DynamicObjectUtils.getPkValue(itemSup), rowIndex);
        this.getModel().setValue("availableqty", itemSup.getBigDecimal("availableqty"), rowIndex);
    }

    /**
     * 新增按钮点击前校验结算组织、调整类型和返利账户
     * @param e
     */
    @Override
    public void beforeItemClick(BeforeItemClickEvent e) {
        // Only tb_new is checked, in the order org, adjust type, then account for type B; the
        // first failing check cancels the click and shows its message.
        String itemKey = e.getItemKey();
        switch (itemKey){
            case "tb_new":
                DynamicObject org = getF7Value("org");
                if(org == null){
                    e.setCancel(true);
                    getView().showMessage(ResManager.loadKDString("请先选择结算组织。","ItemSupplementAdjustEdit_1", "occ-occba-formplugin", new Object[0]));
                    return;
                }

                String adjustType = getStringValue("adjusttype");
                if(StringUtil.isEmpty(adjustType)){
                    e.setCancel(true);
                    getView().showMessage(ResManager.loadKDString("请先选择调整类型。","ItemSupplementAdjustEdit_2", "occ-occba-formplugin", new Object[0]));
                    return;
                }

                // 如果为新增账户，则要选择返利账户
                DynamicObject account = getF7Value("account");
                // equalsIgnoreCase lets "b" count too; the account is needed because itemClick and
                // afterAddRow read its channel.
                if("B".equalsIgnoreCase(adjustType) && account == null){
                    e.setCancel(true);
                    getView().showMessage(ResManager.loadKDString("调整类型为“新增账户”时，请先选择资金池余额。","ItemSupplementAdjustEdit_3", "occ-occba-formplugin", new Object[0]));
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * 新增按钮的点击事件，会在beforeItemClick方法之后调用
     */
    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String key = evt.getItemKey();
        switch (key){
            case "tb_new":
                // The adjust type is checked again here, and an empty value shows the same message
                // and stops.
                String adjustType = getStringValue("adjusttype");
                if(StringUtil.isEmpty(adjustType)){
                    getView().showMessage(ResManager.loadKDString("请先选择调整类型。","ItemSupplementAdjustEdit_2", "occ-occba-formplugin", new Object[0]));
                    return;
                }

                // 调整类型为“现有账户”时，从项目补录池中选择数据进行调整
                if("A".equalsIgnoreCase(adjustType)){
                    // 弹出界面
                    ListShowParameter showParameter = ShowFormHelper.createShowListForm("occba_supplement", true);
                    // The "addnewentry" action id is what routes the list's selection to the
                    // matching case in closedCallBack.
                    showParameter.setCloseCallBack(new CloseCallBack(this, "addnewentry"));
                    // The settlement org's primary key is handed to the list form as custom
                    // parameter "org".
                    showParameter.setCustomParam("org", DynamicObjectUtils.getPkValue(getF7Value("org")));
                    getView().showForm(showParameter);
                }else { // 添加一条带返利账户渠道的空数据
                    // Reached for type B and any other value that is not A; the channel is read
                    // from the chosen account.
                    DynamicObject channel = DynamicObjectUtils.getDynamicObject(getF7Value("account"), "channel");
                    DynamicObjectCollection entity = this.getView().getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
                    // The row is added straight to the data entity, so updateView is needed for
                    // the grid to show it.
                    DynamicObject newEntity = entity.addNew();
                    newEntity.set("customer", channel);
                    this.getView().updateView("entryentity");
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * 新增分录行后，默认带出返利账户的渠道
     *
     * @param e
     */
    @Override
    public void afterAddRow(AfterAddRowEventArgs e) {
        super.afterAddRow(e);
        String entryName = e.getEntryProp().getName();
        switch (entryName){
            case "entryentity":
                // Every row added to entryentity gets the account's channel id as customer; other
                // entries are ignored.
                DynamicObject channel = DynamicObjectUtils.getDynamicObject(getF7Value("account"), "channel");
                long channelId = DynamicObjectUtils.getPkValue(channel);
                RowDataEntity[] rowDataEntities = e.getRowDataEntities();
                // Several rows can arrive in one event, and each is set by its own row index.
                for (RowDataEntity rowDataEntity : rowDataEntities) {
                    int rowIndex = rowDataEntity.getRowIndex();
                    this.setValue("customer", channelId, rowIndex);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 回调事件
     * @param e
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
        // No return data ends the callback without changes.
        if(e.getReturnData() == null){return;}
        ListSelectedRowCollection returnIdList = (ListSelectedRowCollection) e.getReturnData();
        // The ids are collected before the empty check; an empty selection returns on the next
        // line.
        List<Object> ids = returnIdList.stream().map(ListSelectedRow::getPrimaryKeyValue).collect(Collectors.toList());
        if(CollectionUtils.isEmpty(returnIdList)){return;}

        String actionId = e.getActionId();
        switch (actionId){
            case "addnewentry":
                DynamicObjectCollection entity = this.getView().getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
                QFilter filter = new QFilter("id", "in", ids);
                // Selected supplement records are loaded with just the fields that are copied or
                // kept on the row.
                DynamicObject[] queryList = BusinessDataServiceHelper.load("occba_supplement", "id,number,channel,org,item,material," +
                        "auxpty,unitid,supqty,occupyqty,availableqty,lastupdatetime,rebateaccount", filter.toArray());
                List<DynamicObject> supplementList = DynamicObjectUtils.convertDynamicObjList(queryList);
                if(CollectionUtils.isEmpty(supplementList)){return;}
                // 已在分录中的项目补录，按补录id去重
                Map<Long, DynamicObject> supMap = entity.stream().collect(Collectors.toMap( row-> DynamicObjectUtils.getPkValue(row.getDynamicObject("itemsupplement")), row -> row, (k1, k2) -> k1));

                for (DynamicObject supplement : supplementList) {
                    // Example: the grid already holds supplement 101 and the selection is 101 and
                    // 102, so only 102 becomes a new row.
                    if(supMap.containsKey(DynamicObjectUtils.getPkValue(supplement))){
                        continue;
                    }

                    // Channel maps to customer and unitid to unit; adjustqty and afterqty are left
                    // unset on the new row.
                    DynamicObject addSupplement = entity.addNew();
                    addSupplement.set("item", supplement.getDynamicObject("item"));
                    addSupplement.set("material", supplement.getDynamicObject("material"));
                    addSupplement.set("customer", supplement.getDynamicObject("channel"));
                    addSupplement.set("auxpty", supplement.getDynamicObject("auxpty"));
                    addSupplement.set("unit", supplement.getDynamicObject("unitid"));
                    addSupplement.set("availableqty", supplement.getBigDecimal("availableqty"));
                    addSupplement.set("itemsupplement", supplement);
                }
                // Rows were added directly to the data entity, so the grid is refreshed once after
                // the loop.
                this.getView().updateView("entryentity");
                break;
            default:
                break;
        }
    }
}
