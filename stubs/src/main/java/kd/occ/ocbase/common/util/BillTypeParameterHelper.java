// Replacement of the base library (kd.occ.ocbase): a bill type's parameters for a form, read from ocdbd_billtypeparam records.
package kd.occ.ocbase.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class BillTypeParameterHelper {

    /** The parameter record (with accounttype) of that bill type on that form; null when none. */
    public static DynamicObject getBillTypeParameter(String formId, long billTypeId) {
        QFilter filter = new QFilter("formid", "=", formId).and("billtype", "=", billTypeId);
        return BusinessDataServiceHelper.loadSingle("ocdbd_billtypeparam", "accounttype", filter.toArray());
    }
}
