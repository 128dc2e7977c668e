/*
 * Hides the region department, office and country fields on the flow record edit form when the
 * business organization system parameter is off. The check runs after data binding, so it is
 * applied each time the form binds data. The F7 selection handler does nothing.
 */
package kd.occ.occba.formplugin.flowrecord;

import java.util.EventObject;

import kd.bos.entity.datamodel.events.IDataModelChangeListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.occ.ocbase.common.util.SysParamsUtil;
import kd.occ.ocbase.formplugin.base.OcbaseBillPlugin;

/**
 * @Description 操作流水管理信息编辑
 */
public class FlowRecordEdit extends OcbaseBillPlugin
        implements BeforeF7SelectListener, IDataModelChangeListener {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        this.hideBusinessOrg();

    }

    /**
     * 未启用业务组织时隐藏组织信息
     */
    private void hideBusinessOrg() {
        boolean isbusinessorg = SysParamsUtil.isBusinessOrg();
        // The fields stay at their designed visibility when the parameter is on.
        if (!isbusinessorg) {
            this.getView().setVisible(false, new String[]{"areadept"});
            this.getView().setVisible(false, new String[]{"office"});
            this.getView().setVisible(false, new String[]{"country"});
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {

    }
}
