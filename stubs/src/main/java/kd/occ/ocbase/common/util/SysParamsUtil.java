// Replacement of the base library (kd.occ.ocbase): the system parameters, read from the first ocdbd_sysparam record (none: all off).
package kd.occ.ocbase.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class SysParamsUtil {

    private static boolean get(String key) {
        DynamicObject param = BusinessDataServiceHelper.loadSingle("ocdbd_sysparam", key, null);
        return param != null && param.getBoolean(key);
    }

    public static boolean isUseRebateAmount() {
        return get("userebateamount");
    }

    public static boolean isEnableBalModel() {
        return get("enablebalmodel");
    }

    public static boolean isBusinessOrg() {
        return get("businessorg");
    }

    public static boolean isByChannelUser() {
        return get("bychanneluser");
    }
}
