// Replacement of the base library (kd.occ.ocbase): fills a filter-panel column with the records an entity offers.
package kd.occ.ocbase.formplugin.template;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.field.ComboItem;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class FilterContainerInitTemplate {

    /** The column of filterField (or filterField.name) offers one item per entityId record passing the filter. */
    public static void initContainerFilterComboItem(AbstractListPlugin plugin, FilterContainerInitArgs args,
            String filterField, String entityId, QFilter filter) {
        FilterColumn column = args.getFilterColumn(filterField);
        if (column == null) {
            column = args.getFilterColumn(filterField + ".name");
        }
        if (!(column instanceof CommonFilterColumn)) {
            return;
        }
        List<ComboItem> items = new ArrayList<>();
        for (DynamicObject record : BusinessDataServiceHelper.load(entityId, "id,name", filter.toArray())) {
            ComboItem item = new ComboItem();
            item.setId(String.valueOf(record.getPkValue()));
            item.setValue(String.valueOf(record.getPkValue()));
            item.setCaption(new LocaleString(record.getString("name")));
            items.add(item);
        }
        ((CommonFilterColumn) column).setComboItems(items);
    }
}
