/*
 * Tests the column-config form occba_rebaterptcolcfg. Clicking datatimecol on an entry row offers
 * fields of that row's source entity as a JSON tree, and the picked field is stored with its entry
 * path. seed saves one config with a fixed id and three rows for occba_balanceadjust, with report
 * columns adjusttime, adjustamount and nosuch, then opens the form. Each test calls offered before
 * closeShownForm hands back the picked field.
 */
package kd.occ.occba.rebatereport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.occ.occba.TestData;

class RebateAccountReportColCfgEditTest {
    /**
     * The form under test, reopened for each test by seed.
     */
    private FormView v;

    @BeforeEach
    void seed() {
        TestData.reset();
        TestData.save("bos_entityobject", "id", "occba_balanceadjust", "number", "occba_balanceadjust");
        DynamicObject cfg = BusinessDataServiceHelper.newDynamicObject("occba_rebaterptcolcfg");
        // The form is expected to load this exact id, which the first test checks.
        cfg.set("id", 1555787018360081408L);
        DynamicObjectCollection rows = cfg.getDynamicObjectCollection("entryentity");
        for (String col : new String[] {"adjusttime", "adjustamount", "nosuch"}) {
            TestData.set(rows.addNew(), "srcentity", "occba_balanceadjust", "repocol", col);
        }
        SaveServiceHelper.save(new DynamicObject[] {cfg});
        v = FormView.open("occba_rebaterptcolcfg");
    }

    /** Clicks datatimecol on that row; returns the fields offered (entries as entry/field). */
    private List<String> offered(int row) {
        // The row is made current before the click so the picker works on that row's source entity
        // and report column.
        v.getModel().setEntryCurrentRowIndex("entryentity", row);
        v.click("datatimecol");
        TreeNode root = SerializationUtils.fromJsonString(
            (String) v.getShownForms().get(v.getShownForms().size() - 1).getCustomParams().get("treenodes"), TreeNode.class);
        List<String> ids = new ArrayList<>();
        // Top-level nodes are header fields or entries, and each entry's child fields are added as
        // entry/field.
        for (TreeNode n : root.getChildren()) {
            ids.add(n.getId());
            n.getChildren().forEach(c -> ids.add(n.getId() + "/" + c.getId()));
        }
        return ids;
    }

    @Test
    void pickedFieldIsStoredWithItsPath() {
        assertEquals(1555787018360081408L, v.getDataEntity().getPkValue());
        List<String> dates = offered(0);
        assertTrue(dates.contains("adjusttime") && dates.contains("id") && !dates.contains("billno"), dates.toString());
        v.closeShownForm("adjusttime");
        assertEquals("adjusttime", v.getModel().getValue("datatimecol", 0));
        List<String> amounts = offered(1);
        // Row 1, the adjustamount column, offers the entry field adjustedamount and not
        // adjusttime. Picking it stores entry and field joined by a dot, while row 0's header
        // field was stored bare.
        assertTrue(amounts.contains("entryentity/adjustedamount") && !amounts.contains("adjusttime"), amounts.toString());
        v.closeShownForm("adjustedamount");
        assertEquals("entryentity.adjustedamount", v.getModel().getValue("datatimecol", 1));
    }

    @Test
    void unknownColumnOrFieldThrows() {
        // Row 2 names column nosuch, which the entity lacks, so the click throws before any tree
        // is shown.
        KDBizException e = assertThrows(KDBizException.class, () -> offered(2));
        assertEquals("实体对象【occba_balanceadjust】中不存在属性【nosuch】,请检查元数据是否设计正确", e.getMessage());
        offered(0);
        // After row 0 opens the picker again, answering with a field the entity lacks throws a
        // different message.
        e = assertThrows(KDBizException.class, () -> v.closeShownForm("nosuch"));
        assertEquals("字段【nosuch】不存在，请删除", e.getMessage());
    }
}
