/*
 * Drives the money-use setting form: the bill-type lookup only offers types of the chosen bill
 * entity, and the control type, control time and update-money time fields are kept consistent with
 * one another. Changing the control type rewrites the control time. A control-time change copies
 * its value into the update-money time, and the change is undone when it sets none while a cancel
 * or warning type is active. setUpdateMoneyTimeEnable reapplies the field locks after binding and
 * after each control-time change. The addrow toolbar button opens a filtered list, and
 * closedCallBack turns the rows picked there into new entryentity rows.
 */
package kd.occ.occba.formplugin.moneyusesetting;

import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.occ.ocbase.business.helper.ComboItemHelper;
import kd.occ.ocbase.common.enums.Enable;
import kd.occ.ocbase.common.enums.occba.ControlTimeEnum;
import kd.occ.ocbase.common.enums.occba.ControlTypeEnum;
import kd.occ.ocbase.common.util.CommonUtils;
import kd.occ.ocbase.common.util.F7Utils;
import kd.occ.ocbase.formplugin.base.OcbaseBillPlugin;

/**
 * @description 资金使用设置表编辑器
 */
public class MoneyUseSettingEdit extends OcbaseBillPlugin implements BeforeF7SelectListener {

    /**
     * Registers this plugin for the billtypeid lookup and for clicks on the advcontoolbarap
     * toolbar; without the click listener beforeItemClick never sees addrow, so the picker in
     * showChannelAuthorizePage would not open.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addF7Listener(this, "billtypeid");
        // 工具栏按钮事件监听
        Toolbar toolbar = this.getView().getControl("advcontoolbarap");
        // The toolbar may be absent from the layout, in which case no click listener is added
        // rather than failing on a null control.
        if (toolbar != null) {
            toolbar.addItemClickListener(this);
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Applies the lock state and the hidden combo option once data is bound, so a loaded
        // setting opens with fields editable according to its stored control time, not only after
        // the user edits it.
        setUpdateMoneyTimeEnable();
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        String key = e.getProperty().getName();
        switch (key) {
            case "billtypeid":
                // 通过f7属性点取实体
                Object billEntityId = getF7PKValue("billentityid");
                // Bill types are filtered by bill entity, so with no entity chosen the lookup is
                // cancelled and a tip is shown instead of listing every type.
                if (billEntityId == null) {
                    e.setCancel(true);
                    this.getView().showTipNotification(ResManager.loadKDString("请先选择资金使用单据。", "MoneyUseSettingEdit_0", "occ-occba-formplugin", new Object[0]));
                    return;
                }
                // Keeps only bill types whose billformid equals the primary key of the chosen bill
                // entity.
                QFilter qfilter = new QFilter("billformid", "=", billEntityId);
                F7Utils.addF7Filter(e, qfilter);
                break;

            default:
                break;
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String key = e.getProperty().getName();
        switch (key) {
            // 业务实体清空，单据类型清空
            case "billentityid":
                // The chosen bill type was filtered by the previous entity in beforeF7Select, so
                // it is cleared whenever the entity changes, including when the entity is emptied.
                this.setValue("billtypeid", null);
                break;

            // 控制节点选择需要控制时，控制时点不允许选择无
            case "controltime":
                // 更新资金时点同步为控制时点
                Object controlTime = this.getValue("controltime");
                // The update-money time follows the control time on every change, and this copy is
                // made before the check below; setUpdateMoneyTimeEnable keeps it locked unless the
                // control time is none.
                this.setValue("updatemoneytime", controlTime);

                String controlTypeValue = this.getValue("controltype").toString();
                // 如果选择了任一控制类型，但控制时点又是无。加以控制
                if ((ControlTypeEnum.CANCEL.getValue().equals(controlTypeValue) || ControlTypeEnum.WARNNING.getValue().equals(controlTypeValue))
                        && ControlTimeEnum.NO_CONTROL.getValue().equals(controlTime.toString())) {
                    // The first change-set entry holds the value from before this edit, and
                    // writing it back undoes a none choice. Example: control type CANCEL, time
                    // changed from submit to none, so the time is set back to submit and the tip
                    // is shown.
                    Object oldValue = e.getChangeSet()[0].getOldValue();
                    this.setValue("controltime", oldValue);
                    this.getView().showTipNotification(
                            ResManager.loadKDString("设置控制时点不能选择【无】，只能选择提交或审核。", "MoneyUseSettingEdit_1", "occ-occba-formplugin", new Object[0]));
                }
                // Recomputes which of the two time fields is locked for the resulting control
                // time.
                setUpdateMoneyTimeEnable();
                break;

            // 控制类型选择无时，控制时点联动选无
            case "controltype":
                Object controlType = this.getValue("controltype");
                // Any control type other than the no-control value resets the control time to
                // submit, even if another time had been chosen; only no-control maps to none.
                String contolTime = ControlTimeEnum.SUBMIT.getValue();
                // 选择了不控制时，控制时点为无
                if (ControlTypeEnum.NO_CONTROL.getValue().equals(controlType.toString())) {
                    contolTime = ControlTimeEnum.NO_CONTROL.getValue();
                }
                // Keeps the pairing the controltime case enforces: a controlling type never leaves
                // the time at none, and no-control always sets it to none.
                this.setValue("controltime", contolTime);
                break;

            default:
                break;
        }
    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent e) {
        String itemKey = e.getItemKey();
        switch (itemKey) {
            case "addrow":
                // 选择渠道授权关系
                this.showChannelAuthorizePage();
                break;

            default:
                break;
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        super.closedCallBack(evt);
        String key = evt.getActionId();
        // The picker returns the selected list rows; with no selection the result is null or empty
        // and nothing is added.
        ListSelectedRowCollection rows = (ListSelectedRowCollection) evt.getReturnData();
        if (rows == null || rows.size() == 0) {
            return;
        }

        // Primary keys of the picked rows, used as ids of ocdbd_channel_authorize records.
        List<Object> relationIdList = rows.stream().map(ListSelectedRow::getPrimaryKeyValue).collect(Collectors.toList());
        switch (key) {
            case "addFromChannelAuthorize":
                // Loads id, sale organisation, sale channel, order channel and supply relation for
                // all picked ids in one query; an id that matches no record produces no row.
                DynamicObjectCollection relationDynObjColl = QueryServiceHelper.query("ocdbd_channel_authorize",
                        String.join(",", "id", "saleorg", "salechannel", "orderchannel", "supplyrelation"),
                        new QFilter("id", "in", relationIdList).toArray());
                int size = relationDynObjColl.size();
                // Creates one entry row per loaded record in a single call; addRowIndexs[i] is the
                // row for result i, so values go into the new rows and not into existing ones.
                int[] addRowIndexs = this.getModel().batchCreateNewEntryRow("entryentity", size);
                for (int i = 0; i < size; i++) {
                    int rowIndex = addRowIndexs[i];
                    DynamicObject relationDynObj = relationDynObjColl.get(i);
                    // The record's own id is stored as supplyrelationid, which
                    // showChannelAuthorizePage reads to leave records already in the grid out of
                    // the picker.
                    this.setValue("supplyrelationid", relationDynObj.get("id"), rowIndex);
                    this.setValue("supplyrelation", relationDynObj.getString("supplyrelation"), rowIndex);
                    this.setValue("saleorgid", relationDynObj.getLong("saleorg"), rowIndex);
                    this.setValue("salechannelid", relationDynObj.getLong("salechannel"), rowIndex);
                    this.setValue("orderchannelid", relationDynObj.getLong("orderchannel"), rowIndex);
                }
                break;

            default:
                break;

        }

    }

    private void showChannelAuthorizePage() {
        // 打开渠道关系明细列表
        ListShowParameter parameter = ShowFormHelper.createShowListForm("ocdbd_supplier", true, 0, true);
        // The action id routes the picker's close to the addFromChannelAuthorize branch of
        // closedCallBack.
        parameter.setCloseCallBack(new CloseCallBack(this, "addFromChannelAuthorize"));
        ListFilterParameter listFilterParameter = new ListFilterParameter();

        // 排除已经关联的
        DynamicObjectCollection channelEntryColl = this.getModel().getEntryEntity("entryentity");
        // Collected as a set, so each id already present in the entry grid appears once in the
        // exclusion.
        Set<Object> existSupplyRelationIdSet = channelEntryColl.stream().map(obj -> obj.get("supplyrelationid")).collect(Collectors.toSet());
        if (!CommonUtils.isNull(existSupplyRelationIdSet)) {
            // The exclusion is added only when CommonUtils.isNull does not flag the set, so the
            // same record cannot be picked twice.
            listFilterParameter.getQFilters().add(new QFilter("id", "not in", existSupplyRelationIdSet));
        }
        // 排除未启用的
        listFilterParameter.getQFilters().add(new QFilter("enable", "=", Enable.ENABLE.toString()));
        // Both filters apply together, so the list shows enabled records that are not yet in the
        // grid.
        parameter.setListFilterParameter(listFilterParameter);
        this.getView().showForm(parameter);
    }

    /**
     * 更新时间可用设置
     */
    private void setUpdateMoneyTimeEnable() {
        String controlTime = (String) this.getValue("controltime");
        // 控制时点为无时，锁定控制时点并开放更新资金时点
        boolean enable = ControlTimeEnum.NO_CONTROL.getValue().equals(controlTime);
        // Exactly one of the two fields is editable: with the time at none the update-money time
        // opens and the control time locks, otherwise the reverse.
        this.getView().setEnable(enable, "updatemoneytime");
        this.getView().setEnable(!enable, "controltime");

        // 控制类型下拉中隐藏值为1的选项
        ComboEdit comboEdit = this.getView().getControl("controltype");
        Set<String> set = new HashSet<>(1);
        set.add("1");
        // Runs on every call, so the option stays hidden after binding and after each control-time
        // change.
        ComboItemHelper.setItemVisible(comboEdit, set, false);
    }

}
