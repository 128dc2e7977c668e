// Stand-in of the host platform (kd.bos): a toolbar; an item click runs beforeItemClick, then itemClick unless cancelled.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;

public class Toolbar extends Control {
    private final List<ItemClickListener> listeners = new ArrayList<>();

    public Toolbar(String key, IFormView view) {
        super(key, view);
    }

    public void addItemClickListener(ItemClickListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** The user clicks an item of this toolbar. */
    public void clickItem(String itemKey) {
        BeforeItemClickEvent before = new BeforeItemClickEvent(this, itemKey);
        for (ItemClickListener l : listeners) {
            l.beforeItemClick(before);
        }
        if (!before.isCancel()) {
            for (ItemClickListener l : listeners) {
                l.itemClick(new ItemClickEvent(this, itemKey));
            }
        }
    }
}
