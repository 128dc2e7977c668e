// Stand-in of the host platform (kd.bos): a basedata field; clicking it opens its F7, which lists the records its listeners' filters let through.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.property.BasedataProp;
import kd.bos.form.FormView;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MemoryStore;

public class BasedataEdit extends Control {
    private final BasedataProp property;
    private final List<BeforeF7SelectListener> listeners = new ArrayList<>();

    public BasedataEdit(String key, IFormView view, BasedataProp property) {
        super(key, view);
        this.property = property;
    }

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void click() {
        openF7();
    }

    /** Opens the F7: the ids it lists, or null when a listener cancels it. */
    public List<Object> openF7() {
        BeforeF7SelectEvent e = new BeforeF7SelectEvent(this, property);
        for (BeforeF7SelectListener l : new ArrayList<>(listeners)) {
            l.beforeF7Select(e);
        }
        List<Object> ids = null;
        if (!e.isCancel()) {
            ids = new ArrayList<>();
            for (DynamicObject obj : MemoryStore.select(property.getBaseEntityId(), e.getCustomQFilters().toArray(new QFilter[0]))) {
                ids.add(obj.getPkValue());
            }
        }
        ((FormView) view).f7Opened(key);
        return ids;
    }
}
