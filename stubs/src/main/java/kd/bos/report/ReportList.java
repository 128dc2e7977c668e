// Stand-in of the host platform (kd.bos): a report grid; its rows are the ones handed to it by whoever ran the report.
package kd.bos.report;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.DynamicObjectType;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;

public class ReportList extends Control {
    private DynamicObjectCollection rows = new DynamicObjectCollection(new DynamicObjectType("report"));

    public ReportList(String key, IFormView view) {
        super(key, view);
    }

    public void setRows(DynamicObjectCollection rows) {
        this.rows = rows;
    }

    public int getTotalRecords() {
        return rows.size();
    }

    public IReportListModel getReportModel() {
        return (start, count, withSubtotal) -> {
            DynamicObjectCollection page = new DynamicObjectCollection(rows.getDynamicObjectType());
            for (int i = start; i < Math.min(rows.size(), start + count); i++) {
                DynamicObject row = rows.get(i);
                page.add(row);
            }
            return page;
        };
    }
}
