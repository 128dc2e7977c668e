// Stand-in of the host platform (kd.bos): an open list: its list plug-ins decide the rows, columns, filter panel and toolbar actions.
package kd.bos.list;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.FormView;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MemoryStore;

public class ListView extends FormView implements IListView {
    private final List<IListColumn> columns = new ArrayList<>();
    private final List<FilterColumn> filterColumns = new ArrayList<>();
    private final ListSelectedRowCollection selection = new ListSelectedRowCollection();
    private List<DynamicObject> rows = new ArrayList<>();
    private Object focusRowPkId;
    private int refreshCount;

    private ListView(ListShowParameter parameter) {
        super(parameter, null, true);
    }

    /** Opens the list form of that id. */
    public static ListView open(String formId) {
        return open(formId, null);
    }

    /** Opens the list form of that id with custom parameters. */
    public static ListView open(String formId, Map<String, Object> customParams) {
        ListShowParameter p = new ListShowParameter();
        p.setFormId(formId);
        p.setBillFormId(formId);
        if (customParams != null) {
            p.setCustomParams(customParams);
        }
        ListView view = new ListView(p);
        view.start();
        return view;
    }

    @Override
    protected void start() {
        EventObject e = new EventObject(this);
        plugins.forEach(AbstractFormPlugin::initialize);
        plugins.forEach(p -> p.registerListener(e));
        for (IDataEntityProperty p : model.getDataEntityType().getProperties()) {
            String key = p instanceof BasedataProp ? p.getName() + ".name" : p.getName();
            if (!(p instanceof EntryProp)) {
                columns.add(new ListColumn(key));
                filterColumns.add(new CommonFilterColumn(key));
            }
        }
        BeforeCreateListColumnsArgs columnArgs = new BeforeCreateListColumnsArgs(columns);
        listPlugins().forEach(p -> p.beforeCreateListColumns(columnArgs));
        FilterContainerInitArgs filterArgs = new FilterContainerInitArgs(filterColumns);
        listPlugins().forEach(p -> p.filterContainerInit(filterArgs));
        refresh();
    }

    private List<AbstractListPlugin> listPlugins() {
        List<AbstractListPlugin> list = new ArrayList<>();
        plugins.forEach(p -> list.add((AbstractListPlugin) p));
        return list;
    }

    /** Reads the rows again: the ones that pass the list plug-ins' filters and those it was opened with. */
    @Override
    public void refresh() {
        SetFilterEvent e = new SetFilterEvent(new BillList(form.getName()));
        listPlugins().forEach(p -> p.setFilter(e));
        List<QFilter> filters = new ArrayList<>(e.getQFilters());
        filters.addAll(e.getCustomQFilters());
        ListFilterParameter opened = ((ListShowParameter) showParameter).getListFilterParameter();
        filters.addAll(opened.getQFilters());
        filters.add(opened.getFilter());
        rows = MemoryStore.select(form.getDataEntityId(), filters.toArray(new QFilter[0]));
        refreshCount++;
    }

    @Override
    protected void doOperation(String operateKey) {
        if ("refresh".equals(operateKey)) {
            refresh();
        }
    }

    public List<DynamicObject> getRows() {
        return rows;
    }

    public int getRefreshCount() {
        return refreshCount;
    }

    public List<IListColumn> getListColumns() {
        return columns;
    }

    public List<FilterColumn> getFilterColumns() {
        return filterColumns;
    }

    /** The user opens the F7 of a filter-panel field: the ids of the records it lists. */
    public List<Object> openFilterF7(String fieldName) {
        IDataEntityProperty p = model.getDataEntityType().findProperty(fieldName.split("\\.")[0]);
        BeforeFilterF7SelectEvent e = new BeforeFilterF7SelectEvent(fieldName, ((BasedataProp) p).getBaseEntityId());
        listPlugins().forEach(pl -> pl.filterContainerBeforeF7Select(e));
        List<QFilter> filters = new ArrayList<>(e.getQfilters());
        if (e.getCustomQFilters() != null) {
            filters.addAll(e.getCustomQFilters());
        }
        List<Object> ids = new ArrayList<>();
        for (DynamicObject obj : MemoryStore.select(e.getRefEntityId(), filters.toArray(new QFilter[0]))) {
            ids.add(obj.getPkValue());
        }
        return ids;
    }

    /** The user clicks the hyperlink of a field on the row with that key. */
    public HyperLinkClickArgs clickHyperLink(String fieldName, Object pk) {
        focusRowPkId = pk;
        HyperLinkClickArgs args = new HyperLinkClickArgs(fieldName);
        listPlugins().forEach(p -> p.billListHyperLinkClick(args));
        return args;
    }

    /** The user clicks a toolbar item of the list. */
    public void clickItem(String itemKey) {
        BeforeItemClickEvent before = new BeforeItemClickEvent(this, itemKey);
        plugins.forEach(p -> p.beforeItemClick(before));
        if (!before.isCancel()) {
            plugins.forEach(p -> p.itemClick(new ItemClickEvent(this, itemKey)));
        }
    }

    /** The user selects the rows with these keys. */
    public void select(Object... pks) {
        selection.clear();
        for (Object pk : pks) {
            selection.add(new ListSelectedRow(pk));
        }
    }

    @Override
    public ListSelectedRowCollection getSelectedRows() {
        return selection;
    }

    @Override
    public void clearSelection() {
        selection.clear();
    }

    @Override
    public String getBillFormId() {
        return form.getName();
    }

    @Override
    public Object getFocusRowPkId() {
        return focusRowPkId;
    }
}
