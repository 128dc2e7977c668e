// Replacement of the base library (kd.occ.ocbase): the channels a user is authorised for, read from ocdbd_channeluser records.
package kd.occ.ocbase.common.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.occ.ocbase.common.util.UserUtil;

public class CUserHelper {

    /** The user's channels; the user's own channels count only when includeOwn is true. */
    public static List<Long> getAuthorizedChannelIdList(long userId, boolean includeOwn) {
        QFilter filter = new QFilter("user", "=", userId);
        if (!includeOwn) {
            filter.and("isown", "=", false);
        }
        List<Long> ids = new ArrayList<>();
        for (DynamicObject row : QueryServiceHelper.query("ocdbd_channeluser", "channel", filter.toArray())) {
            if (!ids.contains(row.getLong("channel"))) {
                ids.add(row.getLong("channel"));
            }
        }
        return ids;
    }

    public static List<Long> getAuthorizedChannelIdList(boolean includeOwn) {
        return getAuthorizedChannelIdList(UserUtil.getCurrUserId(), includeOwn);
    }

    public static List<Long> getAuthorizedChannelIdList() {
        return getAuthorizedChannelIdList(false);
    }

    public static QFilter getAuthorizedChannelFilter(String field, boolean includeOwn) {
        return new QFilter(field, "in", getAuthorizedChannelIdList(includeOwn));
    }

    public static QFilter getAuthorizedChannelFilter(boolean includeOwn) {
        return getAuthorizedChannelFilter("id", includeOwn);
    }
}
