/*
 * Drives a multi-select dialog that lists combo items passed in by the caller and returns the
 * chosen ones. On creation, each map in the custom parameter comboProp becomes one entry row
 * holding its image key, caption and value. When the user clicks btnok or double-clicks a row, the
 * selected values and captions are each joined with commas. They are wrapped in a CRFormula, with
 * the values as the expression and the captions as the translated text, sent to the parent as
 * JSON, and the view closes. initialize registers both listeners, so it must run before these
 * events can arrive.
 */
package kd.occ.occba.formplugin.comboitemsselect;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.botp.CRFormula;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * @Description 下拉列表子项多选
 */
public class ComboItemsSelectPlugin extends AbstractFormPlugin
        implements ClickListener, RowClickEventListener {
    /**
     * 分录字段标识
     */
    String entryKey = "EntryEntity";

    public void initialize() {
        addClickListeners("btnok");
        EntryGrid entryGrid = this.getView().getControl(entryKey);
        entryGrid.addRowClickListener(this);
    }

    /**
     * 界面初始化加载数据
     *
     * @param e
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        Object value = this.getView().getFormShowParameter().getCustomParams().get("comboProp");
        // A missing or non-list parameter becomes an empty list, so no rows are created and the
        // items reference is never null past this line.
        List<Map<String, Object>> items = (List) (value instanceof List ? value : new ArrayList());
        if (items != null && items.size() > 0) {
            IDataModel model = this.getModel();
            // All rows are created in one batch, and the loop relies on rowIndexs[i] belonging to
            // the i-th item in iteration order.
            int[] rowIndexs = model.batchCreateNewEntryRow(entryKey, items.size());
            int i = 0;
            for (Map<String, Object> item : items) {
                model.setValue("FImageKey", item.get("ImageKey"), rowIndexs[i]);
                model.setValue("FCaption", item.get("Name"), rowIndexs[i]);
                model.setValue("FValue", item.get("Value"), rowIndexs[i]);
                i++;
            }
        }

        // The item list is kept in the page cache as JSON; an empty input is stored as an empty
        // JSON array.
        this.getPageCache().put("value", SerializationUtils.toJsonString(items));
    }

    @Override
    public void click(EventObject evt) {
        // The control key is lowercased, so matching against btnok ignores case.
        String key = ((Control) evt.getSource()).getKey().toLowerCase();
        switch (key) {
            case "btnok": {
                this.returnData();
            }
        }
    }

    /**
     * 确定选中并返回
     */
    private void returnData() {
        EntryGrid entryGrid = this.getView().getControl("entryentity");
        // Values and captions are read from the selected row indexes in the order the grid returns
        // them; for example, selected rows with values 1 and 3 give "1,3,", which is trimmed below
        // to "1,3".
        int[] rowIndexs = entryGrid.getSelectRows();
        StringBuilder valuesb = new StringBuilder();
        StringBuilder captionsb = new StringBuilder();
        for (int rowIndex : rowIndexs) {
            valuesb = valuesb.append(this.getModel().getValue("fvalue", rowIndex)).append(",");
            captionsb = captionsb.append(this.getModel().getValue("fcaption", rowIndex)).append(",");
        }
        // The trailing comma is removed only when something was appended; with no selection, both
        // strings stay empty and an empty formula is returned.
        if (valuesb.length() > 0) {
            valuesb.deleteCharAt(valuesb.length() - 1);
        }
        if (captionsb.length() > 0) {
            captionsb.deleteCharAt(captionsb.length() - 1);
        }

        CRFormula formula = new CRFormula();
        formula.setExpression(valuesb.toString());
        formula.setExprTran(captionsb.toString());
        this.getView().returnDataToParent(SerializationUtils.toJsonString(formula));
        this.getView().close();
    }

    @Override
    public void entryRowDoubleClick(RowClickEvent evt) {
        // A double-click returns the current grid selection in the same way as the OK button.
        returnData();
        this.getView().close();
    }
}
