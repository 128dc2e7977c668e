// Replacement of the base library (kd.occ.ocbase): F7 filters.
package kd.occ.ocbase.common.util;

import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.orm.query.QFilter;
import kd.occ.ocbase.common.enums.Enable;

public class F7Utils {

    public static void addF7Filter(BeforeF7SelectEvent e, QFilter filter) {
        e.addCustomQFilter(filter);
    }

    /** Enabled records; a new filter on each call, as callers extend it. */
    public static QFilter getEnableFilter() {
        return new QFilter("enable", "=", Enable.ENABLE.toString());
    }

    /** Audited records. */
    public static QFilter getCommonStatusFilter() {
        return new QFilter("status", "=", "C");
    }

    /** Matches no record. */
    public static QFilter getEveFalseFilter() {
        return new QFilter("id", "=", 0L);
    }
}
