// Replacement of the base library (kd.occ.ocbase): builds the parameter that opens a form.
package kd.occ.ocbase.common.util;

import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;

public class FormShowUtils {

    public static FormShowParameter openNewForm(String appId, String formId, ShowType showType, OperationStatus status,
            Map<String, Object> customParams) {
        FormShowParameter p = new FormShowParameter();
        p.setAppId(appId);
        p.setFormId(formId);
        p.getOpenStyle().setShowType(showType);
        p.setStatus(status);
        if (customParams != null) {
            p.setCustomParams(customParams);
        }
        return p;
    }
}
