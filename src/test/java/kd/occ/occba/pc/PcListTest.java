/*
 * Checks that each of the nine occba_pc_ list forms shows exactly one row: the record tied to the
 * incentive account of its type. Each list name is built from rebate, market or capital and from
 * adjust, balance or flow, and the three prefixes match account types A, B and C. The first loop
 * saves an account per type plus three records pointing at it, keyed by suffix and type. The
 * second loop opens each list and compares its row.
 */
package kd.occ.occba.pc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.list.ListView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.occ.occba.TestData;

class PcListTest {

    @Test
    void pcListsShowOnlyRowsOfTheirAccountType() {
        TestData.reset();
        Map<String, Object> expected = new HashMap<>();
        for (String t : new String[] {"A", "B", "C"}) {
            long acc = TestData.id("ocdbd_incentiveaccount", "name", "N" + t, "accounttype", t);
            // The balance adjustment refers to the account from an entry row, so it is built and
            // saved by hand and its id taken after saving.
            DynamicObject adj = BusinessDataServiceHelper.newDynamicObject("occba_balanceadjust");
            TestData.set(adj.getDynamicObjectCollection("entryentity").addNew(), "accounttype", acc);
            SaveServiceHelper.save(new DynamicObject[] {adj});
            expected.put("adjust" + t, adj.getPkValue());
            expected.put("balance" + t, TestData.id("ocdbd_rebateaccount", "accounttype", acc));
            expected.put("flow" + t, TestData.id("occba_flowrecord", "accout", acc));
        }
        for (String[] k : new String[][] {{"rebate", "A"}, {"market", "B"}, {"capital", "C"}}) {
            for (String list : new String[] {"adjust", "balance", "flow"}) {
                List<DynamicObject> rows = ListView.open("occba_pc_" + k[0] + list).getRows();
                // The message names the list being checked, e.g. rebateadjust, which must hold
                // only the type-A adjustment.
                assertEquals(1, rows.size(), k[0] + list);
                assertEquals(expected.get(list + k[1]), rows.get(0).getPkValue());
            }
        }
    }
}
