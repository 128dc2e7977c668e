// Stand-in of the host platform (kd.bos): a list's filter panel being built.
package kd.bos.form.events;

import java.util.List;

import kd.bos.filter.FilterColumn;

public class FilterContainerInitArgs {
    private final FilterContainerInitEvent event;

    public FilterContainerInitArgs(List<FilterColumn> commonFilterColumns) {
        this.event = new FilterContainerInitEvent(commonFilterColumns);
    }

    public FilterContainerInitEvent getFilterContainerInitEvent() {
        return event;
    }

    public FilterColumn getFilterColumn(String fieldName) {
        return event.getCommonFilterColumns().stream()
                .filter(c -> c.getFieldName().equalsIgnoreCase(fieldName)).findFirst().orElse(null);
    }
}
