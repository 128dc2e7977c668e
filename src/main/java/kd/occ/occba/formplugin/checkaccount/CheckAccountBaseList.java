/*
 * Backs the statement list pages. After a "check" or "cancelcheck" operation it re-runs "refresh"
 * so the list reloads. It also offers helpers that turn channel ids into the customer ids linked
 * to those channels in ocdbd_channel. The no-argument helper starts from the current user's
 * authorized channels and passes them to the list-based helper. Subclasses use the result to build
 * their row filters.
 */
package kd.occ.occba.formplugin.checkaccount;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.occ.ocbase.common.helper.CUserHelper;
import kd.occ.ocbase.common.util.UserUtil;
import kd.occ.ocbase.formplugin.base.OcbaseListPlugin;

/**
 * 对账单列表界面插件基类
 *
 */
public class CheckAccountBaseList extends OcbaseListPlugin {


    @Override
    public void afterDoOperation(AfterDoOperationEventArgs evt) {
        String key = evt.getOperateKey();
        switch (key) {
            case "check":
            case "cancelcheck":
                //刷新并清除选择
                getView().invokeOperation("refresh");
                break;
            default:
                break;
        }
        super.afterDoOperation(evt);
    }

    /**
     * Rows whose customer is 0 are dropped, so channels without a linked customer add nothing. The
     * stream does not remove duplicates: two channels sharing one customer give that id twice.
     */
    protected List<Long> getCustomerIds(List<Long> userChannelId) {
        List<Long> customerIds = new ArrayList<Long>();
        QFilter filter = new QFilter("id", "in", userChannelId);
        filter.and("customer", "!=", 0L);
        DynamicObjectCollection customerList = QueryServiceHelper.query("ocdbd_channel", "customer", filter.toArray());
        if (customerList != null && !customerList.isEmpty()) {
            customerIds = customerList.stream().map(r -> r.getLong("customer")).collect(Collectors.toList());
        }
        // Returns an empty list when the query finds nothing, never null.
        return customerIds;
    }


    protected List<Long> getCustomerIds(){
        List<Long> userChannelId = CUserHelper.getAuthorizedChannelIdList(UserUtil.getCurrUserId(), false);
        return getCustomerIds(userChannelId);
    }


}
