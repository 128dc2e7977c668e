// Replacement of the base library (kd.occ.ocbase): shows or hides drop-down items by value.
package kd.occ.ocbase.business.helper;

import java.util.Set;

import kd.bos.form.field.ComboEdit;

public class ComboItemHelper {

    public static void setItemVisible(ComboEdit comboEdit, Set<String> values, boolean visible) {
        for (String value : values) {
            comboEdit.setItemVisible(value, visible);
        }
    }
}
