/*
 * After "check" or "cancelcheck", runs the "refresh" operation so the bill shows its stored state,
 * then continues with the parent's handling; other keys pass straight through.
 */
package kd.occ.occba.formplugin.checkbusinessaccount;

import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.occ.ocbase.formplugin.base.OcbaseBillPlugin;

public class CheckBusinessAccountEdit extends OcbaseBillPlugin {
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs evt) {
        String key = evt.getOperateKey();
        switch (key){
            case "check":// 确认对账
            case "cancelcheck":// 取消确认对账
                getView().invokeOperation("refresh");
                break;
        }
        super.afterDoOperation(evt);
    }
}
