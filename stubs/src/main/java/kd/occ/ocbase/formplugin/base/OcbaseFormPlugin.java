// Replacement of the base library (kd.occ.ocbase): the base of form plug-ins, with value helpers.
package kd.occ.ocbase.formplugin.base;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.bill.BillModel;

public class OcbaseFormPlugin extends AbstractFormPlugin {
    /** False only while a value is written with its change event suppressed. */
    protected boolean triggerChangeEvent = true;

    public Object getValue(String key) {
        return getModel().getValue(key);
    }

    public Object getValue(String key, int row) {
        return getModel().getValue(key, row);
    }

    public String getStringValue(String key) {
        Object value = getValue(key);
        return value == null ? null : value.toString();
    }

    public String getStringValue(String key, int row) {
        Object value = getValue(key, row);
        return value == null ? null : value.toString();
    }

    public boolean getBooleanValue(String key, int row) {
        Object value = getValue(key, row);
        return value instanceof Boolean ? (Boolean) value : value != null && Boolean.parseBoolean(value.toString());
    }

    public DynamicObject getF7Value(String key) {
        return (DynamicObject) getValue(key);
    }

    public DynamicObject getF7Value(String key, int row) {
        return (DynamicObject) getValue(key, row);
    }

    public Object getF7PKValue(String key) {
        DynamicObject value = getF7Value(key);
        return value == null ? null : value.getPkValue();
    }

    public void setValue(String key, Object value) {
        getModel().setValue(key, value);
    }

    public void setValue(String key, Object value, int row) {
        getModel().setValue(key, value, row);
    }

    public void setValue(String key, Object value, boolean fireChange) {
        setValue(key, value, -1, fireChange);
    }

    /** With fireChange false the value is written without running any propertyChanged. */
    public void setValue(String key, Object value, int row, boolean fireChange) {
        if (fireChange) {
            setValue(key, value, row);
            return;
        }
        BillModel model = (BillModel) getModel();
        triggerChangeEvent = false;
        model.beginInit();
        try {
            model.setValue(key, value, row);
        } finally {
            model.endInit();
            triggerChangeEvent = true;
        }
    }

    public int getRowIndex(PropertyChangedArgs e) {
        return e.getChangeSet()[0].getRowIndex();
    }

    public void addF7Listener(BeforeF7SelectListener listener, String... keys) {
        for (String key : keys) {
            BasedataEdit edit = getView().getControl(key);
            edit.addBeforeF7SelectListener(listener);
        }
    }

    public void setMustInput(String key, boolean mustInput) {
        getView().setMustInput(key, mustInput);
    }

    public void setEnable(String... keys) {
        getView().setEnable(Boolean.TRUE, keys);
    }

    public void setUnEnable(String... keys) {
        getView().setEnable(Boolean.FALSE, keys);
    }

    public boolean isAddNew() {
        return getView().getFormShowParameter().getStatus() == kd.bos.bill.OperationStatus.ADDNEW;
    }

    /** The id of the open form. */
    public String getModelName() {
        return getView().getFormShowParameter().getFormId();
    }
}
