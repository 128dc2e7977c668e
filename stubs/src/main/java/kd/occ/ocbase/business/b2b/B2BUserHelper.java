// Replacement of the base library (kd.occ.ocbase): what the logged-in B2B user entered with, read from its ocdbd_b2buser record.
package kd.occ.ocbase.business.b2b;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.occ.ocbase.common.util.UserUtil;

public class B2BUserHelper {

    private static long get(String field) {
        DynamicObject login = QueryServiceHelper.queryOne("ocdbd_b2buser", field,
                new QFilter("user", "=", UserUtil.getCurrUserId()).toArray());
        return login == null ? 0L : login.getLong(field);
    }

    public static long getLoginChannelId() {
        return get("channel");
    }

    public static long getLoginSupplyRelationId() {
        return get("supplyrelation");
    }
}
