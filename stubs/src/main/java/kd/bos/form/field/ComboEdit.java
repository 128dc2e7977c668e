// Stand-in of the host platform (kd.bos): a drop-down field; items can be hidden by value.
package kd.bos.form.field;

import java.util.HashSet;
import java.util.Set;

import kd.bos.form.IFormView;
import kd.bos.form.control.Control;

public class ComboEdit extends Control {
    private final Set<String> hidden = new HashSet<>();

    public ComboEdit(String key, IFormView view) {
        super(key, view);
    }

    public void setItemVisible(String value, boolean visible) {
        if (visible) {
            hidden.remove(value);
        } else {
            hidden.add(value);
        }
    }

    public boolean isItemVisible(String value) {
        return !hidden.contains(value);
    }
}
