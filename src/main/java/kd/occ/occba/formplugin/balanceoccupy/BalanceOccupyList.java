/*
 * Refreshes the list after a successful "releaseoccupy" operation; other operations, and runs that
 * failed or returned no result, leave the list unchanged.
 */
package kd.occ.occba.formplugin.balanceoccupy;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.occ.ocbase.formplugin.base.OcbaseListPlugin;

public class BalanceOccupyList extends OcbaseListPlugin {

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        super.afterDoOperation(e);
        FormOperate op = (FormOperate) e.getSource();
        String key = op.getOperateKey();
        if (StringUtils.equals(key, "releaseoccupy")) {
            OperationResult opResult = e.getOperationResult();
            // A missing or failed result returns early, so the rows keep their current display.
            if (opResult == null || !opResult.isSuccess()) {
                return;
            }
            getListView().refresh(); //操作完成后刷新列表
        }
    }
}
