/*
 * Checks the dialog that turns report subtotal groups into business account statements. dialog
 * opens the report, sets its period and period type, fills its report list with rows built by
 * line, and shows the dialog as the report's child. The first test checks one dialog row per group
 * and the saved statement's amounts and entries after creation. The second test checks that an
 * empty report leaves the dialog empty and the create operation cancelled.
 */
package kd.occ.occba.checkbusinessaccount;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.report.ReportList;
import kd.bos.servicehelper.MemoryStore;
import kd.occ.occba.TestData;

public class CheckBusAccountCheckListTest {
    /**
     * KEYS lists the five grouping fields and ids holds one seeded record per field at the same
     * index. The entities array in seed must stay in the same order as KEYS.
     */
    private static final String[] KEYS = {"settleorgid", "balancechannelid", "balancecustomerid", "accountypeid", "currencyid"};
    private final long[] ids = new long[5];
    private long period;

    @BeforeEach
    void seed() {
        TestData.reset();
        TestData.login("u1");
        String[] entities = {"bos_org", "ocdbd_channel", "bd_customer", "ocdbd_incentiveaccount", "bd_currency"};
        for (int i = 0; i < 5; i++) {
            ids[i] = TestData.id(entities[i], "name", "N" + i);
        }
        // The monthname 2024-02 reappears in brackets in the generated group name.
        period = TestData.id("bd_period", "monthname", "2024-02");
    }

    /**
     * line appends a row of the given linetype, sets each grouping key as object, _id and .name
     * "N"+i, then applies the extra field/value pairs. Because all rows share the same five keys,
     * they fall into one group.
     */
    private DynamicObject line(DynamicObjectCollection rows, String type, Object... kv) {
        DynamicObject row = TestData.set(rows.addNew(), "linetype", type);
        for (int i = 0; i < 5; i++) {
            TestData.set(row, KEYS[i], ids[i], KEYS[i] + "_id", ids[i], KEYS[i] + ".name", "N" + i);
        }
        return TestData.set(row, kv);
    }

    private FormView dialog(boolean withRows) {
        FormView rpt = FormView.open("occba_busaccountrpt");
        TestData.set(rpt.getDataEntity(), "period", period, "periodtype", "1");
        DynamicObjectCollection rows = TestData.rows();
        if (withRows) {
            // Two type "0" rows and one type "1" row make one group: opening 8 is the receivable
            // of the row with remark "0", and the rebate row adds source bill R1 with return 2.
            line(rows, "0", "remark", "0", "receivableamount", new BigDecimal("8"));
            line(rows, "0", "remark", "rebate", "srcbillno", "R1", "returnamount", new BigDecimal("2"));
            line(rows, "1", "recordedamount", new BigDecimal("3"), "useamount", new BigDecimal("4"),
                    "returnamount", new BigDecimal("2"), "receivableamount", new BigDecimal("9"));
        }
        ((ReportList) rpt.getControl("reportlistap")).setRows(rows);
        FormShowParameter p = new FormShowParameter();
        p.setFormId("occba_checkbusaccountlist");
        rpt.showForm(p);
        return rpt.getChild();
    }

    @Test
    void createsOneStatementPerSubtotalGroup() {
        FormView v = dialog(true);
        DynamicObjectCollection rows = v.getModel().getEntryEntity("entryentity");
        assertEquals(1, rows.size());
        // The name joins the five .name values with " + " and appends the period monthname in
        // brackets.
        assertEquals("N0 + N1 + N2 + N3 + N4 (2024-02)", rows.get(0).getString("name"));

        ((EntryGrid) v.getControl("entryentity")).selectRows(0);
        v.invokeOperation("createcheckaccount", true);

        List<DynamicObject> made = MemoryStore.select("occba_checkbusaccount", null);
        assertEquals(1, made.size());
        DynamicObject s = made.get(0);
        // As the only statement created, its bill number ends in 0001.
        assertTrue(s.getString("billno").endsWith("0001"));
        assertEquals(ids[3], s.getLong("account_id"));
        assertEquals(period, s.getLong("period_id"));
        // Opening balance 8 comes from the first type "0" row; entry 3, rebate 2 and balance 9
        // match the type "1" row's recorded, return and receivable amounts.
        assertEquals(new BigDecimal("8"), s.getBigDecimal("openingbalance"));
        assertEquals(new BigDecimal("3"), s.getBigDecimal("entryamount"));
        assertEquals(new BigDecimal("2"), s.getBigDecimal("rebateamount"));
        assertEquals(new BigDecimal("9"), s.getBigDecimal("balance"));
        DynamicObjectCollection entries = s.getDynamicObjectCollection("entryentity");
        // The two type "0" rows become the two entries, and the rebate row's entry carries the
        // account id.
        assertEquals(2, entries.size());
        assertEquals("R1", entries.get(1).getString("srcbillno"));
        assertEquals(ids[3], entries.get(1).getLong("account_entry_id"));
        // The first message reports one generated statement, and the dialog closes after creating
        // it.
        assertEquals("成功生成1张对账单", v.getMessages().get(0));
        assertTrue(v.isClosed());
    }

    @Test
    void noSubtotalNoRowsAndNothingSelectedCancels() {
        FormView v = dialog(false);
        assertTrue(v.getModel().getEntryEntity("entryentity").isEmpty());
        // With no group rows and nothing selected, the operation returns null and shows exactly
        // one message.
        assertNull(v.invokeOperation("createcheckaccount", true));
        assertEquals(1, v.getMessages().size());
    }
}
