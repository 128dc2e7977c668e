/*
 * Before the list columns are built, checks whether business-org mode is on. When it is off, it
 * walks the columns and matches each one by its exact string form against three name keys,
 * switching the matches off. A column whose string form differs from these keys stays visible, and
 * in business-org mode no column is touched.
 */
package kd.occ.occba.formplugin.amountadjust;

import java.util.List;

import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.list.IListColumn;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.occ.ocbase.common.util.SysParamsUtil;

/**
 * @Description 账户调整单列表插件
 */
public class AmountAdjList extends AbstractListPlugin {

    /********************************非业务组织模式-处理事业部、国家或地区列*******************************/
    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args){
        Boolean isBusinessorg = SysParamsUtil.isBusinessOrg();
        if (!isBusinessorg) {
            List<IListColumn> columns = args.getListColumns();
            for (IListColumn iListColumn:columns) {
                if("country.name".equals(iListColumn.toString())) {
                    // Hides (visibility 0) the area department, office and country columns, only
                    // outside business-org mode.
                    iListColumn.setVisible(0);
                }
                if("areadept.name".equals(iListColumn.toString())) {
                    iListColumn.setVisible(0);
                }
                if("rptoffice.name".equals(iListColumn.toString())) {
                    iListColumn.setVisible(0);
                }
            }
        }
    }
}
