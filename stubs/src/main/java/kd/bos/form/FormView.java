// Stand-in of the host platform (kd.bos): an open form: creates the plug-ins its metadata names, fires their events and keeps what the user would see.
package kd.bos.form;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.control.Toolbar;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.bill.BillModel;
import kd.bos.report.ReportList;
import kd.bos.servicehelper.MemoryStore;
import kd.bos.servicehelper.MetadataServiceHelper;

public class FormView implements IFormView {
    protected final FormShowParameter showParameter;
    protected final MainEntityType form;
    protected final BillModel model;
    protected final IFormView parent;
    protected final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final Map<String, Control> controls = new HashMap<>();
    private final Map<String, Boolean> visible = new HashMap<>();
    private final Map<String, Boolean> enabled = new HashMap<>();
    private final Map<String, Boolean> mustInput = new HashMap<>();
    private final List<String> tips = new ArrayList<>();
    private final List<String> messages = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();
    private final List<String> operations = new ArrayList<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private final Map<String, String> cache = new HashMap<>();
    private FormView child;
    private boolean closed;
    private Object returnData;
    private String lastF7Key;
    private Object copyPk;

    protected FormView(FormShowParameter showParameter, IFormView parent, boolean list) {
        this.showParameter = showParameter;
        this.parent = parent;
        this.form = MetadataServiceHelper.getDataEntityType(showParameter.getFormId());
        if (form == null) {
            throw new IllegalArgumentException("no metadata for form " + showParameter.getFormId());
        }
        this.model = new BillModel(MetadataServiceHelper.getDataEntityType(form.getDataEntityId()), this);
        for (String name : list ? form.getListPlugins() : form.getPlugins()) {
            try {
                AbstractFormPlugin plugin = (AbstractFormPlugin) Class.forName(name).getDeclaredConstructor().newInstance();
                plugin.setView(this);
                plugins.add(plugin);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create plug-in " + name, e);
            }
        }
    }

    /** Opens a new record of that form. */
    public static FormView open(String formId) {
        FormShowParameter p = new FormShowParameter();
        p.setFormId(formId);
        return open(p);
    }

    /** Opens the stored record with that key. */
    public static FormView open(String formId, Object pk) {
        BaseShowParameter p = new BaseShowParameter();
        p.setFormId(formId);
        p.setPkId(pk);
        return open(p);
    }

    public static FormView open(FormShowParameter parameter) {
        return open(parameter, null);
    }

    /** Opens a copy of the stored record with that key (its ids cleared); fires afterCopyData, not afterCreateNewData. */
    public static FormView openCopy(String formId, Object pk) {
        FormShowParameter p = new FormShowParameter();
        p.setFormId(formId);
        FormView view = new FormView(p, null, false);
        view.copyPk = pk;
        view.start();
        return view;
    }

    static FormView open(FormShowParameter parameter, IFormView parent) {
        FormView view = new FormView(parameter, parent, false);
        view.start();
        return view;
    }

    protected void start() {
        EventObject e = new EventObject(this);
        plugins.forEach(AbstractFormPlugin::initialize);
        plugins.forEach(p -> p.registerListener(e));
        Object pk = showParameter instanceof BaseShowParameter ? ((BaseShowParameter) showParameter).getPkId() : null;
        if (pk != null) {
            model.load(pk);
        } else if (copyPk != null) {
            model.loadCopy(copyPk);
            plugins.forEach(p -> p.afterCopyData(e));
        } else {
            model.createNewData();
            plugins.forEach(p -> p.afterCreateNewData(e));
        }
        plugins.forEach(p -> p.beforeBindData(e));
        plugins.forEach(p -> p.afterBindData(e));
    }

    public List<AbstractFormPlugin> getPlugins() {
        return plugins;
    }

    public void firePropertyChanged(PropertyChangedArgs e) {
        for (AbstractFormPlugin p : plugins) {
            p.propertyChanged(e);
        }
    }

    public void fireAfterAddRow(AfterAddRowEventArgs e) {
        for (AbstractFormPlugin p : plugins) {
            p.afterAddRow(e);
        }
    }

    public void fireAfterDeleteRow(AfterDeleteRowEventArgs e) {
        for (AbstractFormPlugin p : plugins) {
            p.afterDeleteRow(e);
        }
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return showParameter;
    }

    @Override
    public IFormView getParentView() {
        return parent;
    }

    @Override
    public IPageCache getPageCache() {
        return new IPageCache() {
            @Override
            public void put(String key, String value) {
                cache.put(key, value);
            }

            @Override
            public String get(String key) {
                return cache.get(key);
            }
        };
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        String k = key.toLowerCase();
        if (!controls.containsKey(k)) {
            controls.put(k, createControl(k));
        }
        return (T) controls.get(k);
    }

    private Control createControl(String k) {
        String kind = form.getControls().get(k);
        if (kind != null) {
            switch (kind) {
                case "toolbar":
                    return new Toolbar(k, this);
                case "filtergrid":
                    return new FilterGrid(k, this);
                case "reportlist":
                    return new ReportList(k, this);
                default:
                    return new Control(k, this);
            }
        }
        IDataEntityProperty p = model.getDataEntityType().findProperty(k);
        if (p instanceof EntryProp) {
            return new EntryGrid(k, this);
        }
        if (p instanceof BasedataProp) {
            return new BasedataEdit(k, this, (BasedataProp) p);
        }
        return p instanceof ComboProp ? new ComboEdit(k, this) : p == null ? null : new TextEdit(k, this);
    }

    /** The user clicks a control or the button of a field. */
    public void click(String key) {
        getControl(key).click();
    }

    /** The user clicks an item of a toolbar. */
    public void clickItem(String toolbarKey, String itemKey) {
        ((Toolbar) getControl(toolbarKey)).clickItem(itemKey);
    }

    /** The user opens the F7 of a basedata field: the ids it lists, null when cancelled. */
    public List<Object> openF7(String key) {
        return ((BasedataEdit) getControl(key)).openF7();
    }

    public void f7Opened(String key) {
        lastF7Key = key;
    }

    public String getLastF7Key() {
        return lastF7Key;
    }

    @Override
    public void invokeOperation(String operateKey) {
        invokeOperation(operateKey, true);
    }

    /** Runs an operation as the user's button would; succeed false plays a failed one. Null when a plug-in cancels it. */
    public OperationResult invokeOperation(String operateKey, boolean succeed) {
        operations.add(operateKey);
        FormOperate op = new FormOperate(operateKey);
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(op);
        for (AbstractFormPlugin p : new ArrayList<>(plugins)) {
            p.beforeDoOperation(before);
        }
        if (before.isCancel()) {
            return null;
        }
        OperationResult result = new OperationResult();
        result.setSuccess(succeed);
        if (succeed) {
            doOperation(operateKey);
        }
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(op, result);
        for (AbstractFormPlugin p : new ArrayList<>(plugins)) {
            p.afterDoOperation(after);
        }
        return result;
    }

    /**
     * Only "save", which writes the record to MemoryStore, and "refresh", which reloads it from
     * there, have any effect in this stub, and every other key does nothing; the platform instead
     * runs whatever the form's metadata configures for that operation.
     */
    protected void doOperation(String operateKey) {
        if ("save".equals(operateKey)) {
            MemoryStore.save(model.getDataEntity());
        } else if ("refresh".equals(operateKey)) {
            model.load(model.getDataEntity().getPkValue());
        }
    }

    public List<String> getOperations() {
        return operations;
    }

    @Override
    public void returnDataToParent(Object data) {
        returnData = data;
    }

    public Object getReturnData() {
        return returnData;
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        if (parent != null && showParameter.getCloseCallBack() != null) {
            ((FormView) parent).closedCallBack(showParameter.getCloseCallBack(), returnData);
        }
    }

    public boolean isClosed() {
        return closed;
    }

    private void closedCallBack(CloseCallBack callBack, Object data) {
        ((AbstractFormPlugin) callBack.getPlugin()).closedCallBack(new ClosedCallBackEvent(callBack.getActionId(), data));
    }

    /** Plays the user in the last form shown that this host does not hold: it closes returning that data. */
    public void closeShownForm(Object data) {
        CloseCallBack callBack = shownForms.get(shownForms.size() - 1).getCloseCallBack();
        if (callBack != null) {
            closedCallBack(callBack, data);
        }
    }

    /** Records the form; one whose metadata ships (not a list) is opened as a child of this view. */
    @Override
    public void showForm(FormShowParameter parameter) {
        shownForms.add(parameter);
        if (!(parameter instanceof ListShowParameter) && MetadataServiceHelper.getDataEntityType(parameter.getFormId()) != null) {
            child = open(parameter, this);
        }
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    public FormView getChild() {
        return child;
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        for (String k : keys) {
            enabled.put(k.toLowerCase(), enable);
        }
    }

    @Override
    public void setVisible(Boolean show, String... keys) {
        for (String k : keys) {
            visible.put(k.toLowerCase(), show);
        }
    }

    @Override
    public void setMustInput(String key, boolean must) {
        mustInput.put(key.toLowerCase(), must);
    }

    public boolean isEnabled(String key) {
        return enabled.getOrDefault(key.toLowerCase(), true);
    }

    public boolean isVisible(String key) {
        return visible.getOrDefault(key.toLowerCase(), true);
    }

    public boolean isMustInput(String key) {
        return mustInput.getOrDefault(key.toLowerCase(), false);
    }

    /**
     * In this stub the text is only added to a list for a test to read, as are the texts of
     * showMessage and showTipNotification below; the platform's view shows each one to the user on
     * the page.
     */
    @Override
    public void showErrorNotification(String text) {
        errors.add(text);
    }

    @Override
    public void showMessage(String text) {
        messages.add(text);
    }

    @Override
    public void showTipNotification(String text) {
        tips.add(text);
    }

    public List<String> getTips() {
        return tips;
    }

    public List<String> getMessages() {
        return messages;
    }

    public List<String> getErrors() {
        return errors;
    }

    /**
     * Does nothing in this stub; the platform's view sends the model's current values to the
     * client so that the page shows them.
     */
    @Override
    public void updateView() {
    }

    @Override
    public void updateView(String key) {
    }

    /** The record the form shows. */
    public DynamicObject getDataEntity() {
        return model.getDataEntity();
    }
}
