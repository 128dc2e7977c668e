/*
 * A configuration bill's form plugin: on new data it loads one fixed stored record, and its
 * datatimecol control lets the user pick a field of the current row's source entity. Clicking the
 * control builds a property tree of the source entity, matched against the row's repocol property,
 * and opens it in the botp_selectfield modal. When that modal closes with a non-blank field key,
 * the key is expanded into a path that is prefixed with its parent entity names and written to the
 * row's datatimecol. The click and the callback both read the entryentity current row separately,
 * so they act on whichever row is current at each moment.
 */
package kd.occ.occba.formplugin.rebatereport;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.metadata.treebuilder.FormTreeBuilder;
import kd.bos.metadata.treebuilder.PropTreeBuildOption;
import kd.bos.mvc.bill.BillModel;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.occ.ocbase.common.util.DynamicObjectUtils;
import kd.occ.ocbase.formplugin.base.OcbaseBillPlugin;

import org.apache.commons.lang3.StringUtils;

public class RebateAccountReportColCfgEdit extends OcbaseBillPlugin {
   @Override
    public void afterCreateNewData(EventObject e) {
       // Loading a fixed primary key instead of keeping blank new data makes the form always edit
       // that one stored record, and updateView then refreshes the controls with the loaded
       // values.
       BillModel model = (BillModel) this.getModel();
       model.setPKValue(1555787018360081408L);
       model.load(1555787018360081408L);
       this.getView().updateView();
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Only keys registered here reach click, so without this the datatimecol control would
        // never open the selector.
        this.addClickListeners(new String[]{"datatimecol"});
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control button = (Control) evt.getSource();
        if ("datatimecol".equalsIgnoreCase(button.getKey())) {
            clickDataTimeCol();
        }
    }

    /**
     * 数据生效时间栏位
     */
    private void clickDataTimeCol() {
        IDataModel model = this.getModel();
        int rowIndex = model.getEntryCurrentRowIndex("entryentity");
        // The source entity is named by the number of the row's srcentity reference, and repocol
        // gives the property the tree is matched against.
        String srcEntityName = DynamicObjectUtils.getString(this.getF7Value("srcentity", rowIndex), "number");
        MainEntityType srcEntityType = MetadataServiceHelper.getDataEntityType(srcEntityName);
        String repoCol = this.getStringValue("repocol", rowIndex);
        // getColMatchTreeOp throws if repocol is not a property of the source entity, so the
        // selector is shown only when that property exists.
        PropTreeBuildOption ops = this.getColMatchTreeOp(srcEntityType, repoCol);
        TreeNode srcBillNode = FormTreeBuilder.buildDynamicPropertyTree(srcEntityType, ops);
        this.showSelectFieldForm(srcBillNode, "datatimecol");
    }

    /**
     * Resolves metadata from the id of a reference field on the header, throwing a message with
     * the field's display name when the field is empty, or with the field key when no metadata
     * exists for that id.
     */
    public static MainEntityType getMainEntityType(IDataModel model, String fieldName) {
        DynamicObject entity = model.getDataEntity().getDynamicObject(fieldName);
        if (entity == null) {
            IDataEntityProperty pro = model.getDataEntityType().findProperty(fieldName);
            throw new KDBizException(String.format(ResManager.loadKDString("先选择“%1$s”", "RebateAccountReportColCfgEdit_0", "occ-occba-formplugin"), pro.getDisplayName().getLocaleValue()));
        } else {
            String number = entity.getString("id");
            MainEntityType type = MetadataServiceHelper.getDataEntityType(number);
            if (type == null) {
                throw new KDBizException(String.format(ResManager.loadKDString("元数据%1$s实体不存在", "RebateAccountReportColCfgEdit_1", "occ-occba-formplugin"), fieldName));
            } else {
                return type;
            }
        }
    }

    /**
     * 请根据列获取元数据属性，基于这个属性过滤
     * @param entity 实体对象
     * @param targetCol  目标实体列，基于[field...]方式给出
     */
    private PropTreeBuildOption getColMatchTreeOp(MainEntityType entity, String targetCol) {
        IDataEntityProperty pro = entity.findProperty(targetCol);
        if (pro == null) {
            throw new KDBizException(String.format(ResManager.loadKDString("实体对象【%1$s】中不存在属性【%2$s】,请检查元数据是否设计正确", "RebateAccountReportColCfgEdit_2", "occ-occba-formplugin"), entity.getAlias(), targetCol));
        } else {
            PropTreeBuildOption ops = new PropTreeBuildOption();
            // For a ComboProp no matched property is set on the options, so the tree builder gets
            // no match filter for combo columns.
            if (!(pro instanceof ComboProp)) {
                ops.setMatchedProperty(pro);
            }
            // Primary key fields are kept in the tree so they can be picked as well.
            ops.setIncludePKField(true);
            return ops;
        }
    }

    private void showSelectFieldForm(TreeNode srcBillNode, String sourceCtrlKey) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("botp_selectfield");
        // The tree crosses to the modal as JSON under "treenodes", and the CloseCallBack carries
        // sourceCtrlKey as the action id that closedCallBack checks.
        String nodesJson = SerializationUtils.toJsonString(srcBillNode);
        showParameter.getCustomParams().put("treenodes", nodesJson);
        showParameter.setCloseCallBack(new CloseCallBack(this, sourceCtrlKey));
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        this.getView().showForm(showParameter);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        Object returnData = e.getReturnData();
        // A null result, as when the modal closes without a selection, leaves the row unchanged.
        if (returnData == null) {
            return;
        }
        String actionId = e.getActionId();
        if ("datatimecol".equalsIgnoreCase(actionId)) {
            // The selector's result is cast to String, the field key the user picked.
            this.callBack4SrcCol(actionId, (String) returnData);
        }
    }
    private void callBack4SrcCol(String colFlag, String returnCol) {
        if (StringUtils.isBlank(returnCol)) {
            return;
        }
        IDataModel model = this.getModel();
        int rowIndex = model.getEntryCurrentRowIndex("entryentity");
        String srcEntityName = DynamicObjectUtils.getString(this.getF7Value("srcentity", rowIndex), "number");
        MainEntityType srcEntityType = MetadataServiceHelper.getDataEntityType(srcEntityName);
        model.setValue("datatimecol", getFullCol(srcEntityType, returnCol), rowIndex);
    }

    /**
     * 获取字段列的路径
     * @param srcEntity  来源单据实体
     * @param col        基于单据的字段
     */
    public static String getFullCol(MainEntityType srcEntity, String col) {
        // For "srcbill.number", simpleName becomes "srcbill" and only that is looked up. If its
        // parent is a non-main entity named "entry" whose parent is the main entity, the result is
        // "entry.srcbill.number".
        String simpleName = col;
        // Only the first segment of a path like "srcbill.number" is looked up.
        int index = col.indexOf('.');
        // index > 0 means a key that begins with a dot is looked up whole.
        if (index > 0) {
            simpleName = col.substring(0, index);//第一个字段
        }
        IDataEntityProperty pro = srcEntity.findProperty(simpleName);
        if (pro == null) {
            throw new KDBizException(String.format(ResManager.loadKDString("字段【%1$s】不存在，请删除", "RebateAccountReportColCfgEdit_3", "occ-occba-formplugin"), col));
        } else {
            // 逐级加上父实体名作为前缀，直到主实体
            IDataEntityType parent = null;

            int count = 0;
            do {
                // The first step starts at the property's own parent, and each later step climbs
                // one level higher.
                parent = parent == null ? pro.getParent() : parent.getParent();
                if (parent instanceof MainEntityType) {
                    return col;
                }

                col = parent.getName() + "." + col;
                simpleName = parent.getName() + "." + simpleName;
                ++count;
            } while (count <= 4);

            return col;
        }
    }

}
