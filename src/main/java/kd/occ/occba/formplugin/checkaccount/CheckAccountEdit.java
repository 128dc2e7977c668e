/*
 * Edits a single statement. After "check" or "cancelcheck" it invokes "refresh" so the form
 * reloads, then passes the event to the base bill plugin.
 */
package kd.occ.occba.formplugin.checkaccount;

import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.occ.ocbase.formplugin.base.OcbaseBillPlugin;

/**
 * -对账单编辑插件--
 *
 */
public class CheckAccountEdit extends OcbaseBillPlugin {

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
}
