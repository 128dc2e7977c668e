/*
 * Drives the edit form of a balance-use scheme. Clicking a field control opens a modal field tree
 * built from one of the linked entity types. The chosen key comes back through closedCallBack,
 * keyed by an action id, and its key, full id and display name are written into the current row of
 * the matching entry. A filter grid tied to the useentity type is restored from the JSON in
 * "filterscheme" after binding and written back before save. The match-value cell on entryentity
 * opens a basedata list or a combo picker when valuetype is "3", and check or cancel-check
 * refreshes the view.
 */
package kd.occ.occba.formplugin.balusescheme;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.dataentity.serialization.ListDcxmlBinder;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.designer.property.ComboItemsEditPlugin;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.botp.CRFormula;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.metadata.treebuilder.FormTreeBuilder;
import kd.bos.metadata.treebuilder.PropTreeBuildOption;
import kd.occ.ocbase.common.util.ColMapUtil;
import kd.occ.ocbase.common.util.CommonUtils;
import kd.occ.ocbase.common.util.EntityUtil;
import kd.occ.ocbase.common.util.SelectBasedataValueUtil;
import kd.occ.ocbase.formplugin.base.OcbaseBillPlugin;

/**
 * @Description 余额应用方案
 *
 */
public class BalUseSchemeEdit extends OcbaseBillPlugin {
    /**
     * Control key of the filter grid; the same literal is also used directly in afterBindData.
     */
    private static final String FILTERGRIDAP = "filtergridap";
    /**
     * Action ids passed to CloseCallBack; closedCallBack switches on them to route each returned
     * field key to the handler that writes the matching entry columns.
     */
    private static final String USETARGETCOL_CLOSE = "usetargetcol_close";
    private static final String USECOL_CLOSE = "usecol_close";
    private static final String RECORDCOL_CLOSE = "recordcol_close";
    private static final String SOURCECOL_CLOSE = "sourcecol_close";
    private static final String WUSECOL_CLOSE = "wusecol_close";
    private static final String WUSERECORDCOL_CLOSE = "wuserecordcol_close";

    /**
     * Holder whose items list is turned into a map by DcJsonSerializer in getComboItems, so the
     * combo entries can be passed as a form custom parameter.
     */
    public static class ComboToJsonSerializer {

        private List<ValueMapItem> items = new ArrayList<>(16);

        /**
         * Declares the element type of the list so the serializer can treat each entry as a
         * ValueMapItem.
         */
        @CollectionPropertyAttribute(collectionItemPropertyType = ValueMapItem.class)
        public List<ValueMapItem> getItems() {
            return items;
        }

        public void setItems(List<ValueMapItem> items) {
            this.items = items;
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);

        // Each key here must also appear as a case in click, or the click is received and ignored.
        addClickListeners("usetargetcol", "usecol", "recordcol", "sourcecol", "wusecol", "wuserecordcol", "fieldformuladesc");
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // False keeps any existing filter condition and only sets the grid's entity number;
        // nothing happens when the useentity field is empty.
        updateRequestFilterCols(false);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Runs after beforeBindData has bound the grid to the useentity type, so the saved
        // condition is applied against that entity's columns.
        FilterGrid filterGridCtrl = (FilterGrid) this.getView().getControl("filtergridap");
        FilterCondition filterCondition = loadFilter("filterscheme");
        // loadFilter returns null when "filterscheme" is empty, and the grid is then left
        // untouched.
        if (filterCondition != null) {
            filterGridCtrl.SetValue(filterCondition);
            this.getView().updateView("filtergridap");
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String name = e.getProperty().getName();
        int rowIndex = getRowIndex(e);
        switch (name) {
            case "fieldformuladesc":
                String usetargetcol = (String) this.getModel().getValue("usetargetcol", rowIndex);
                String valuetype = (String) this.getModel().getValue("valuetype", rowIndex);
                // Exits when the row has no target column, unless valuetype is "3".
                if (StringUtils.isEmpty(usetargetcol) && !StringUtils.equals(valuetype, "3")) {
                    return;
                }
                MainEntityType usetargetMainType = ColMapUtil.getMainEntityType(this.getModel(), "usetargetentity");
                IDataEntityProperty targetProperty = usetargetMainType.findProperty(usetargetcol);
                // For basedata and combo targets, fieldformula is filled by the picker callbacks
                // instead, so the edited description is not copied over it.
                if (targetProperty instanceof BasedataProp || targetProperty instanceof ComboProp) {
                    return;
                }
                // Only the first change in the set is used, and its new value becomes the row's
                // formula as entered.
                Object newValue = e.getChangeSet()[0].getNewValue();
                this.setValue("fieldformula", newValue, rowIndex, false);
                break;
            default:
                break;
        }
    }

    @Override
    public void click(EventObject e) {
        super.click(e);
        Control control = (Control) e.getSource();
        String controlKey = control.getKey();
        switch (controlKey) {
            case "usetargetcol":
                showModelFieldForm("usetargetentity", USETARGETCOL_CLOSE);
                break;
            case "usecol":
                showModelFieldForm("useentity", USECOL_CLOSE);
                break;
            case "recordcol":
                showModelFieldForm("userecordentity", RECORDCOL_CLOSE);
                break;
            case "sourcecol":
                // The entity whose fields are offered depends on the current valentity row, as
                // decided by getModelEntity.
                String modelEntity = getModelEntity();
                if (StringUtils.isEmpty(modelEntity)) {
                    return;
                }
                showModelFieldForm(modelEntity, SOURCECOL_CLOSE);
                break;
            case "wusecol":
                showModelFieldForm("useentity", WUSECOL_CLOSE);
                break;
            case "wuserecordcol":
                showModelFieldForm("userecordentity", WUSERECORDCOL_CLOSE);
                break;
            case "fieldformuladesc":
                clickFieldFormula();
                break;
            default:
                break;
        }
    }

    /**
     * Picks the entity key for the source-field tree from the current valentity row. When
     * calculatefield is "A" it returns userecordentity. Otherwise a recordfullcol containing "."
     * gives usetargetentity, and any other value gives useentity. For example, calculatefield "B"
     * with recordfullcol "entry.qty" gives usetargetentity.
     */
    private String getModelEntity() {
        String modelEntity = "";
        IDataModel model = this.getModel();
        int rowIndex = model.getEntryCurrentRowIndex("valentity");
        // String.valueOf turns a null cell into "null", so the equals and contains calls below
        // cannot throw.
        String calculatefield = String.valueOf(getValue("calculatefield", rowIndex));
        String recordfullcol = String.valueOf(getValue("recordfullcol", rowIndex));
        if (calculatefield.equals("A")) {
            modelEntity = "userecordentity";
        } else {
            if (recordfullcol.contains(".")) {
                modelEntity = "usetargetentity";
            } else {
                modelEntity = "useentity";
            }
        }
        return modelEntity;
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs e) {
        super.beforeDoOperation(e);
        String key = ((AbstractOperate) e.getSource()).getOperateKey();
        // Only save has extra work: the grid's filter is serialized into the model before the
        // operation writes it.
        switch (key) {
            case "save":
                beforeSave();
                break;
            default:
                break;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs evt) {
        String key = evt.getOperateKey();
        // After check or cancel-check, the bill is reloaded so the view shows the state the
        // operation stored.
        switch (key) {
            case "check":
            case "cancelcheck":
                this.getView().invokeOperation("refresh");
                break;
            default:
                break;
        }
        super.afterDoOperation(evt);
    }

    /**
     * Copies the filter grid's current condition as JSON into "filterscheme"; if the grid control
     * cannot be found, the value becomes null.
     */
    private void beforeSave() {
        IDataModel model = this.getModel();
        String requestFilter = getRequestFilterStr();
        model.setValue("filterscheme", requestFilter);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
        // A dialog closed without a selection returns null and changes nothing. This also means
        // every handler below receives a non-null value.
        if (e.getReturnData() == null) {
            return;
        }
        String callBack = e.getActionId();
        switch (callBack) {
            case USETARGETCOL_CLOSE:
                callBackUseTargetCol((String) e.getReturnData());
                break;
            case USECOL_CLOSE:
                callBackUseCol((String) e.getReturnData());
                break;
            case RECORDCOL_CLOSE:
                callBackRecordCol((String) e.getReturnData());
                break;
            case SOURCECOL_CLOSE:
                callBackSourceCol((String) e.getReturnData());
                break;
            case WUSECOL_CLOSE:
                callBackWuseCol((String) e.getReturnData());
                break;
            case WUSERECORDCOL_CLOSE:
                callBackWuseRecordCol((String) e.getReturnData());
                break;
            // The basedata list returns a ListSelectedRowCollection; the combo forms return a
            // string that is handled by valuetype.
            case "fieldformuladesc":
                Object returnData = e.getReturnData();
                if (returnData instanceof ListSelectedRowCollection) {
                    doReceiceFieldConstant((ListSelectedRowCollection) returnData);
                } else {
                    doReceiveFieldFormula((String) returnData);
                }

            default:
                break;
        }
    }

    /**
     * Non-physical fields and the primary key are included in the tree, so "id" can be chosen; the
     * callbacks give that key a fixed localized label.
     */
    private void showModelFieldForm(String modelEntityKey, String actionId) {
        MainEntityType matchType = getMainEntityType(modelEntityKey);
        PropTreeBuildOption option = new PropTreeBuildOption();
        option.setOnlyPhysicsField(false);
        option.setIncludePKField(true);
        TreeNode srcBillNode = FormTreeBuilder.buildDynamicPropertyTree(matchType, option);
        showSelectFieldForm(srcBillNode, actionId);
    }

    /**
     * 点击“匹配值”公式或常量
     */
    private void clickFieldFormula() {
        // Works on the current entryentity row, the same row the match-value callbacks later write
        // to.
        int row = this.getModel().getEntryCurrentRowIndex("entryentity");
        String usetargetcol = (String) this.getModel().getValue("usetargetcol", row);
        if (StringUtils.isEmpty(usetargetcol)) {
            return;
        }
        MainEntityType usetargetMainType = ColMapUtil.getMainEntityType(this.getModel(), "usetargetentity");
        IDataEntityProperty targetProperty = usetargetMainType.findProperty(usetargetcol);
        String valueType = (String) this.getModel().getValue("valuetype", row);
        String matchmode=(String) this.getModel().getValue("matchmode", row);
        // Only valuetype "3" opens a picker. A basedata target uses its F7 list. A combo target
        // with "=" or "!=" uses the single-select form, and "in" uses the multi-select form; other
        // match modes open nothing.
        switch (valueType) {
            case "3":
                if (targetProperty instanceof BasedataProp) {
                    CloseCallBack closeCallBack = new CloseCallBack(this, "fieldformuladesc");
                    SelectBasedataValueUtil.showF7List((BasedataProp) targetProperty, this.getView(), closeCallBack);
                } else if (targetProperty instanceof ComboProp) {
                    if(StringUtils.equals(matchmode, "=")||StringUtils.equals(matchmode, "!=")) {
                        this.showComboForm((ComboProp) targetProperty, "fieldformuladesc");
                    }else if(StringUtils.equals(matchmode, "in")) {
                        this.showMulComboForm((ComboProp) targetProperty, "fieldformuladesc");
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 应用单据表单控件数据维护对象
     *
     * @param field (usetargetcol中的值)
     */
    private void callBackUseTargetCol(String field) {
        // Writes the chosen usetargetentity field into the current entryentity row: the raw key,
        // its full id and its name. The name becomes the localized label when the key is "id".
        MainEntityType useEntityType = getMainEntityType("usetargetentity");
        IDataModel model = getModel();
        int rowIndex = model.getEntryCurrentRowIndex("entryentity");
        model.setValue("usetargetcol", field, rowIndex);
        model.setValue("usetargetfullcol", EntityUtil.getColFullId(useEntityType, field), rowIndex);
        model.setValue("usetargetcolname", field.equals("id") ? ResManager.loadKDString("内码", "BalUseSchemeEdit_0",
                "occ-occba-formplugin", new Object[0]) : EntityUtil.getColFullName(useEntityType, field), rowIndex);
    }

    /**
     * 应用单据表单控件数据维护对象
     *
     * @param field (usecol中的值)
     */
    private void callBackUseCol(String field) {
        // Same three-column update as callBackUseTargetCol, but for usecol resolved against
        // useentity, on the current entryentity row.
        MainEntityType useEntityType = getMainEntityType("useentity");
        IDataModel model = getModel();
        int rowIndex = model.getEntryCurrentRowIndex("entryentity");
        model.setValue("usecol", field, rowIndex);
        model.setValue("usefullcol", EntityUtil.getColFullId(useEntityType, field), rowIndex);
        model.setValue("usecolname", field.equals("id") ? ResManager.loadKDString("内码", "BalUseSchemeEdit_0",
                "occ-occba-formplugin", new Object[0]) : EntityUtil.getColFullName(useEntityType, field), rowIndex);
    }

    /**
     * 释义单据表单控件数据维护对象
     *
     * @param field
     */
    private void callBackRecordCol(String field) {
        // Writes recordcol, recordfullcol and recordcolname on the current valentity row, resolved
        // against userecordentity. recordfullcol later steers getModelEntity: a value containing
        // "." selects usetargetentity.
        MainEntityType useEntityType = getMainEntityType("userecordentity");
        IDataModel model = getModel();
        int rowIndex = model.getEntryCurrentRowIndex("valentity");
        model.setValue("recordcol", field, rowIndex);
        model.setValue("recordfullcol", EntityUtil.getColFullId(useEntityType, field), rowIndex);
        model.setValue("recordcolname", field.equals("id") ? ResManager.loadKDString("内码", "BalUseSchemeEdit_0",
                "occ-occba-formplugin", new Object[0]) : EntityUtil.getColFullName(useEntityType, field), rowIndex);
    }

    /**
     * 来源字段
     *
     * @param field
     */
    private void callBackSourceCol(String field) {
        // Recomputes the source entity with the same rule click used, so the full id and name
        // match the tree the user picked from, provided the row's calculatefield and recordfullcol
        // have not changed meanwhile.
        String modelEntity = getModelEntity();
        if (StringUtils.isEmpty(modelEntity)) {
            return;
        }
        MainEntityType useEntityType = getMainEntityType(modelEntity);
        IDataModel model = getModel();
        int rowIndex = model.getEntryCurrentRowIndex("valentity");
        model.setValue("sourcecol", field, rowIndex);
        model.setValue("sourcefullcol", EntityUtil.getColFullId(useEntityType, field), rowIndex);
        model.setValue("sourcecolname", field.equals("id") ? ResManager.loadKDString("内码", "BalUseSchemeEdit_0",
                "occ-occba-formplugin", new Object[0]) : EntityUtil.getColFullName(useEntityType, field), rowIndex);
    }

    /**
     * 释义回写应用单据表单控件数据维护对象
     *
     * @param field
     */
    private void callBackWuseCol(String field) {
        // Writes the write-back use column on the current wbackentity row, resolved against
        // useentity.
        MainEntityType useEntityType = getMainEntityType("useentity");
        IDataModel model = getModel();
        int rowIndex = model.getEntryCurrentRowIndex("wbackentity");
        model.setValue("wusecol", field, rowIndex);
        model.setValue("wusefullcol", EntityUtil.getColFullId(useEntityType, field), rowIndex);
        model.setValue("wusecolname", field.equals("id") ? ResManager.loadKDString("内码", "BalUseSchemeEdit_0",
                "occ-occba-formplugin", new Object[0]) : EntityUtil.getColFullName(useEntityType, field), rowIndex);
    }

    /**
     * 释义回写应用单据表单控件数据维护对象
     *
     * @param field
     */
    private void callBackWuseRecordCol(String field) {
        // Writes the write-back record column on the current wbackentity row, resolved against
        // userecordentity.
        MainEntityType useEntityType = getMainEntityType("userecordentity");
        IDataModel model = getModel();
        int rowIndex = model.getEntryCurrentRowIndex("wbackentity");
        model.setValue("wuserecordcol", field, rowIndex);
        model.setValue("wuserecordfullcol", EntityUtil.getColFullId(useEntityType, field), rowIndex);
        model.setValue("wuserecordcolname", field.equals("id") ? ResManager.loadKDString("内码", "BalUseSchemeEdit_0",
                "occ-occba-formplugin", new Object[0]) : EntityUtil.getColFullName(useEntityType, field), rowIndex);
    }

    /**
     * Stores the primary key of the first selected basedata row as the formula and its name as the
     * description; any further selected rows are ignored.
     */
    private void doReceiceFieldConstant( ListSelectedRowCollection returnData){
    	if(CommonUtils.isNull(returnData)) {
    		return;
    	}
    	int row = this.getModel().getEntryCurrentRowIndex("entryentity");
        this.getModel().setValue("fieldformula", returnData.get(0).getPrimaryKeyValue(), row);
        this.getModel().setValue("fieldformuladesc", returnData.get(0).getName(), row);
    }
    
    /**
     * Dispatches on the row's valuetype: "1" keeps the whole formula JSON, "3" keeps only the bare
     * expression, and other types are ignored.
     */
    private void doReceiveFieldFormula(String returnData) {
        if (StringUtils.isEmpty(returnData)) {
            return;
        }
        int row = this.getModel().getEntryCurrentRowIndex("entryentity");
        String convertType = (String) this.getModel().getValue("valuetype", row);
        switch (convertType) {
            case "1":
                receiveFormula(returnData);
                break;
            case "3":
                receiveConstant(returnData);
                break;
            default:
                break;
        }

    }

    /**
     * Keeps the full serialized formula in fieldformula so it can be deserialized again later, and
     * shows its expression description in fieldformuladesc.
     */
    private void receiveFormula(String formulaJson) {
        if (StringUtils.isNotEmpty(formulaJson)) {
            CRFormula formula = SerializationUtils.fromJsonString(formulaJson, CRFormula.class);
            int row = this.getModel().getEntryCurrentRowIndex("entryentity");
            this.getModel().setValue("fieldformula", formulaJson, row);
            this.getModel().setValue("fieldformuladesc", formula.getExprDesc(), row);

        }
    }

    /**
     * Stores only the expression text of the returned formula as the constant value, with its
     * description alongside.
     */
    private void receiveConstant(String formulaJson) {
        if (StringUtils.isNotEmpty(formulaJson)) {
            CRFormula formula = SerializationUtils.fromJsonString(formulaJson, CRFormula.class);
            int row = this.getModel().getEntryCurrentRowIndex("entryentity");
            this.getModel().setValue("fieldformula", formula.getExpression(), row);
            this.getModel().setValue("fieldformuladesc", formula.getExprDesc(), row);

        }
    }

    /**
     * Returns null when the grid control is absent; otherwise returns the grid's current condition
     * as JSON.
     */
    private String getRequestFilterStr() {
        FilterGrid grid = (FilterGrid) this.getControl(FILTERGRIDAP);
        if (grid == null) {
            return null;
        }

        FilterCondition condition = grid.getFilterGridState().getFilterCondition();
        return SerializationUtils.toJsonString(condition);

    }

    /**
     * Reads the stored JSON of the given field and turns it back into a FilterCondition, or
     * returns null when the text is empty.
     */
    private FilterCondition loadFilter(String ctrlName) {
        String filter = this.getStringValue(ctrlName);
        if (StringUtils.isEmpty(filter)) {
            return null;

        }

        return SerializationUtils.fromJsonString(filter, FilterCondition.class);
    }

    /**
     * When the useentity type cannot be resolved, the grid is emptied: condition, columns and
     * entity number. Otherwise it is bound to that type, and the condition is cleared only when
     * changed is true.
     */
    private void updateRequestFilterCols(boolean changed) {
        IDataModel model = this.getModel();
        DynamicObject entity = model.getDataEntity().getDynamicObject("useentity");
        if (entity == null) {
            return;
        }
        MainEntityType entityType = getMainEntityType("useentity");
        FilterGrid filterGrid = (FilterGrid) this.getView().getControl(FILTERGRIDAP);
        if (entityType == null) {
            filterGrid.SetValue(new FilterCondition());
            filterGrid.setFilterColumns(new ArrayList<>(0));
            filterGrid.setEntityNumber("");
        } else {
            if (changed) {
                filterGrid.SetValue(new FilterCondition());
            }
            filterGrid.setEntityNumber(entityType.getName());
        }
        this.getView().updateView(FILTERGRIDAP);
    }

    /**
     * Resolves the form id referenced by the given field of the model, then loads that form's main
     * entity type.
     */
    private MainEntityType getMainEntityType(String entityKey) {
        String formId = EntityUtil.getFormIdByField(this.getModel(), entityKey);
        return EntityUtil.getMainEntityType(formId);
    }

    /**
     * 显示数据维护(字段)选择窗口
     *
     * @param srcBillNode
     * @param actionId
     */
    private void showSelectFieldForm(TreeNode srcBillNode, String actionId) {

        // Opens the field-selection form modally, passing the tree as JSON in "treenodes"; the
        // chosen key returns through closedCallBack under actionId.
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("botp_selectfield");
        String nodesJson = SerializationUtils.toJsonString(srcBillNode);
        showParameter.getCustomParams().put("treenodes", nodesJson);
        showParameter.setCloseCallBack(new CloseCallBack(this, actionId));
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        this.getView().showForm(showParameter);

        OperationResult operationResult = new OperationResult();
        operationResult.isShowMessage();
    }

    /**
     * Single-value combo picker; its result returns under sourceCtrlKey as a string.
     */
    private void showComboForm(ComboProp comboProp, String sourceCtrlKey) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("ide_comboitemsselect");
        showParameter.getCustomParams().put("comboProp", this.getComboItems(comboProp));
        showParameter.setCloseCallBack(new CloseCallBack(this, sourceCtrlKey));
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        this.getView().showForm(showParameter);
    }

    /**
     * Multi-value combo picker, used for the "in" match mode; it takes the same "comboProp"
     * parameter as the single-value picker.
     */
    private void showMulComboForm(ComboProp comboProp, String sourceCtrlKey) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("occba_comboitemsselect");
        showParameter.getCustomParams().put("comboProp", this.getComboItems(comboProp));
        showParameter.setCloseCallBack(new CloseCallBack(this, sourceCtrlKey));
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        this.getView().showForm(showParameter);
    }

    /**
     * Serializes the property's combo items through the holder class with a DcJsonSerializer and
     * takes the "Items" entry of the resulting map. If that entry is missing, the raw item list is
     * passed instead, so the picker always receives some item data.
     */
    private Object getComboItems(ComboProp comboProp) {
        List<ValueMapItem> items = comboProp.getComboItems();
        ComboToJsonSerializer comboJson = new ComboToJsonSerializer();
        comboJson.setItems(items);
        List<IDataEntityType> dts = new ArrayList<>(16);
        dts.add(OrmUtils.getDataEntityType(ComboItemsEditPlugin.ComboJsonSerializer.class));
        DcJsonSerializer serializer = new DcJsonSerializer(new ListDcxmlBinder(false, dts));
        Map<String, Object> mapCombo = serializer.serializeToMap(comboJson, null);
        Object comboItems = mapCombo.get("Items");
        if (comboItems == null) {
            comboItems = items;
        }
        return comboItems;
    }
}
