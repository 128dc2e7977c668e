// Replacement of the base library (kd.occ.ocbase): the logged-in user.
package kd.occ.ocbase.common.util;

import kd.bos.context.RequestContext;

public class UserUtil {

    public static long getCurrUserId() {
        return RequestContext.get().getCurrUserId();
    }
}
