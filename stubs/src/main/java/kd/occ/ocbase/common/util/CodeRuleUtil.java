// Replacement of the base library (kd.occ.ocbase): bill numbers: the entity's ocdbd_coderule prefix and a counter kept in that record (made on first use).
package kd.occ.ocbase.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class CodeRuleUtil {

    public static String getCodeRule(String formId) {
        return batchCreateNumber(formId, 1)[0];
    }

    public static synchronized String[] batchCreateNumber(String formId, int count) {
        DynamicObject rule = BusinessDataServiceHelper.loadSingle("ocdbd_coderule", "prefix,seq",
                new QFilter("number", "=", formId).toArray());
        if (rule == null) {
            rule = BusinessDataServiceHelper.newDynamicObject("ocdbd_coderule");
            rule.set("number", formId);
            rule.set("prefix", formId.toUpperCase() + "-");
        }
        String[] numbers = new String[count];
        long seq = rule.getLong("seq");
        for (int i = 0; i < count; i++) {
            numbers[i] = rule.getString("prefix") + String.format("%04d", ++seq);
        }
        rule.set("seq", seq);
        SaveServiceHelper.save(new DynamicObject[] {rule});
        return numbers;
    }
}
