// Stand-in of the host platform (kd.bos): a text field; its button click tells the button listeners.
package kd.bos.form.field;

import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ClickListener;

public class TextEdit extends Control {

    public TextEdit(String key, IFormView view) {
        super(key, view);
    }

    public void addButtonClickListener(ClickListener listener) {
        addClickListener(listener);
    }
}
