// Replacement of the base library (kd.occ.ocbase): filters for F7s of a list's filter panel.
package kd.occ.ocbase.formplugin.template;

import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.orm.query.QFilter;

public class BeForeF7Template {

    public static void fastAddListF7Filter(BeforeFilterF7SelectEvent e, QFilter filter) {
        e.getQfilters().add(filter);
    }
}
