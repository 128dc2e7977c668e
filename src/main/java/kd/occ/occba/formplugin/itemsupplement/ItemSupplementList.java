/*
 * Runs the two toolbar actions of the supplement pool list and checks the selection before either
 * one does any work. The tblquery action opens the occba_suprecord list in a new main tab,
 * filtered to records whose supplement.id matches the one selected row. The suppcombine action
 * needs at least two selected rows. It loads those rows with one query, passes them to
 * SupplementCombineHelper for combining, then refreshes the list and clears the selection. An
 * invalid selection stops either action early with a tip notification.
 */
package kd.occ.occba.formplugin.itemsupplement;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.occ.ocbase.formplugin.base.OcbaseListPlugin;
import kd.occ.occba.business.helper.SupplementCombineHelper;

/**
 * 货补池列表插件
 */

public class ItemSupplementList extends OcbaseListPlugin {

    /**
     * Toolbar item keys used as case labels in itemClick, so they must stay compile-time
     * constants.
     */
    public static final String tblquery = "tblquery";
    public static final String btn_suppcombine = "suppcombine";

    /**
     * Dispatches on the clicked item key; keys other than the two constants fall through the
     * switch and do nothing.
     */
    @Override
    public void itemClick(ItemClickEvent evt) {

        // The base plugin handles the click before either action runs.
        super.itemClick(evt);
        switch(evt.getItemKey()){
            case tblquery: {
                ListShowParameter parameter = new ListShowParameter();
                parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                // The generic bos_list form is used as the host, and setBillFormId makes it list
                // occba_suprecord bills.
                parameter.setFormId("bos_list");
                parameter.setBillFormId("occba_suprecord");

                ListSelectedRowCollection selectedRows = getSelectedRows();
                // An empty selection shows a tip and breaks before any form is opened.
                if( selectedRows.size() == 0)
                {
                    this.getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。",
                            "ItemSupplementList_0", "occ-occba-formplugin", new Object[0]));
                    break;
                }

                // The record filter takes a single key, so selecting more than one row is rejected
                // rather than narrowed down.
                if( selectedRows.size() > 1)
                {
                    this.getView().showTipNotification(ResManager.loadKDString("只能选择一行数据。",
                            "ItemSupplementList_1", "occ-occba-formplugin", new Object[0]));
                    break;
                }

                ListSelectedRow selectedRow = selectedRows.get(0);
                Object primaryKeyValue = selectedRow.getPrimaryKeyValue();

                ListFilterParameter listFilterParameter = new ListFilterParameter();
                // Builds the path "supplement.id", so a selected key of 1001 gives the filter
                // supplement.id = 1001 and lists only records pointing at that pool row.
                QFilter filter = new QFilter(String.join(".","supplement","id"),"=",primaryKeyValue);
                listFilterParameter.setFilter(filter);

                parameter.setListFilterParameter(listFilterParameter);

                this.getView().showForm(parameter);
                break;

            }
            case btn_suppcombine:{

                ListSelectedRowCollection combineRows = getSelectedRows();
                if ( combineRows.size() == 0) {
                    this.getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。",
                            "ItemSupplementList_0", "occ-occba-formplugin", new Object[0]));
                    break;
                }

                // Combining needs at least two rows; with one row the helper is never called.
                if(combineRows.size()==1) {
                    this.getView().showTipNotification(ResManager.loadKDString("合并的的数据至少大于或等于两条。",
                            "ItemSupplementList_2", "occ-occba-formplugin", new Object[0]));
                    break;
                }
                //合并所有待合并的货补池数据
                combineSelectedRows(combineRows);
                // The refresh runs only after combineSelectedRows returns, and clearing the
                // selection stops the next action from reusing the keys of rows that were just
                // combined.
                getListView().refresh();
                getListView().clearSelection();
                break;
            }

        }

    }

    /**
     * 合并所有待合并的货补池数据
     * @param combineRows 选择的货补池数据信息
     */
    private void combineSelectedRows(ListSelectedRowCollection combineRows) {
        // 批量查询货补池数据
        List<Object> combineIds = new ArrayList<>(4);
        // Collects the primary keys of every selected row; the initial capacity of 4 only sizes
        // the list, which grows as needed.
        for(ListSelectedRow selectedRow : combineRows)
        {
            combineIds.add(selectedRow.getPrimaryKeyValue());
        }
        QFilter filter = new QFilter("id","in",combineIds);
        // Only the listed fields are loaded, so any field the combine helper reads must be in this
        // selector string.
        DynamicObject[] supplementList = BusinessDataServiceHelper.load("occba_supplement",
                "id,number,channel,org,item,material,auxpty,unitid,supqty,occupyqty,availableqty,lastupdatetime,rebateaccount"
                , filter.toArray());
        // 批量合并
        SupplementCombineHelper.batchCombineSupplementList(supplementList);
        // The success message appears only if batchCombineSupplementList returns normally; an
        // exception skips it, and itemClick then skips the refresh as well.
        this.getView().showMessage(ResManager.loadKDString("货补池数据合并成功。",
                "ItemSupplementList_3", "occ-occba-formplugin", new Object[0]));
    }


}
