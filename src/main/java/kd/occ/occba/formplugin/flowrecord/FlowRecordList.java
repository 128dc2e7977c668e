/*
 * Runs the operation flow record list, including its B2B form. When the system parameter for
 * channel users is on, rows are limited to the authorized channels. An org custom parameter sets
 * the default of the organization filter, and region, office and country columns are hidden when
 * business organization is off. Clicking a hyperlink loads the focused flow record and treats the
 * clicked field's value as a bill number, matched on changebillno when billtype is D and on billno
 * otherwise. The source bill id is then looked up in the entity named by billentity_id, and that
 * bill opens in a new main tab.
 */
package kd.occ.occba.formplugin.flowrecord;

import java.util.List;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.filter.FilterColumn;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.list.IListColumn;
import kd.bos.list.IListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.occ.ocbase.common.helper.CUserHelper;
import kd.occ.ocbase.common.util.SysParamsUtil;
import kd.occ.ocbase.common.util.UserUtil;
import kd.occ.ocbase.formplugin.base.OcbaseListPlugin;

/**
 * @Description 操作流水记录列表
 */
public class FlowRecordList extends OcbaseListPlugin {

    @Override
    public void setFilter(SetFilterEvent e) {
        BillList billList = (BillList) e.getSource();
        // The B2B flow entity is skipped here; for other entities, the channel restriction applies
        // only when the channel-user parameter is enabled.
        if (!"occba_cusflowrecord_b2b".equalsIgnoreCase(billList.getEntityId())) {
            if (SysParamsUtil.isByChannelUser()) {
                e.addCustomQFilter(new QFilter("channel", "in", CUserHelper.getAuthorizedChannelIdList(UserUtil.getCurrUserId(), false)));
            }
        }
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs e) {
        super.filterContainerInit(e);

        Object orgId = this.getView().getFormShowParameter().getCustomParam("org");
        if (orgId != null) {
            // Builds the field name org.name; that column's default becomes the org id as a
            // string.
            String key = String.join(".", "org", "name");
            List<FilterColumn> columns = e.getFilterContainerInitEvent().getCommonFilterColumns();
            for (FilterColumn column : columns) {
                if (key.equals(column.getFieldName())) {
                    column.setDefaultValue(String.valueOf(orgId));
                }
            }
        }
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // Cancelling the default link handling leaves only the navigation below.
        args.setCancel(true);
        String fieldName = args.getFieldName();
        BaseShowParameter parameter = new BaseShowParameter();
        String formid = ((IListView) getView()).getBillFormId();
        // Right checking is switched off only when the list belongs to the B2B flow form.
        if (formid.equals("occba_cusflowrecord_b2b"))
            parameter.setHasRight(true);//根据source页面是什么提供查看的权限
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        Object primaryKeyValue = getListView().getFocusRowPkId();//获取到点击行数据记录的id
        DynamicObject flowrecord = BusinessDataServiceHelper.loadSingle(primaryKeyValue, "occba_flowrecord");
        // The value of whichever field was clicked is taken as the bill number to look up.
        String keyValue = flowrecord.getString(fieldName);
        QFilter qFilter = null;
        String billtype = flowrecord.getString("billtype");
        // For example, a record with billtype "d" or "D" matches on changebillno, and any other
        // type, including null, matches on billno.
        if ("D".equalsIgnoreCase(billtype)) {
            qFilter = new QFilter("changebillno", "=", keyValue);
        } else {
            qFilter = new QFilter("billno", "=", keyValue);
        }
        String formId = flowrecord.getString("billentity_id");
        // Without a source entity id there is nothing to query, so an error is shown before any
        // lookup.
        if (StringUtils.isEmpty(formId)) {
            this.getView().showErrorNotification(ResManager.loadKDString("来源单据名称为空。", "FlowRecordList_0", "occ-occba-formplugin", new Object[0]));
            return;
        }
        //通过单据编号查询来源单据的id值
        DynamicObject billEntity = QueryServiceHelper.queryOne(formId, "id", qFilter.toArray());
        // A null result means no bill in that entity has this number, and an error is shown
        // instead of opening a form.
        if (billEntity != null) {
            parameter.setPkId(billEntity.getLong("id"));
            parameter.setFormId(formId);
            this.getView().showForm(parameter);
        } else {
            this.getView().showErrorNotification(ResManager.loadKDString("该来源单据不存在或已被删除。", "FlowRecordList_1", "occ-occba-formplugin", new Object[0]));
        }

    }

    /**
     * 未启用业务组织时处理大区部 办事处 国别列
     *
     * @param args
     */
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {

        Boolean isBusinessorg = SysParamsUtil.isBusinessOrg();
        // When business organization is not enabled, the country, region department and office
        // columns are hidden (visibility 0).
        if (!isBusinessorg) {
            List<IListColumn> columns = args.getListColumns();

            for (IListColumn iListColumn : columns) {
                // Columns are matched by their toString value against the three field names.
                if ("country.name".equals(iListColumn.toString())) {
                    iListColumn.setVisible(0);
                }
                if ("areadept.name".equals(iListColumn.toString())) {
                    iListColumn.setVisible(0);
                }
                if ("office.name".equals(iListColumn.toString())) {
                    iListColumn.setVisible(0);
                }
            }
        }
    }


}
