// Stand-in of the host platform (kd.bos): the rows behind a report list.
package kd.bos.report;

import kd.bos.dataentity.entity.DynamicObjectCollection;

public interface IReportListModel {
    DynamicObjectCollection getRowData(int start, int count, boolean withSubtotal);
}
