/*
 * Tests the dialog that creates check account statements from the channel check report. dialog()
 * fills the report header with period, period type and dates, then loads report rows into the
 * report list. Those rows are a line-type 0 sale, a line-type 0 opening balance and a line-type 1
 * total for K1, plus a sale for K2, plus whatever moreLines adds. It then opens
 * occba_checkaccountlist as the report's child. The dialog lists one row per customer and channel,
 * named from org, channel, customer and either the period or the date range. createcheckaccount
 * turns selected rows into saved statements, skips any that already exist, and reports the
 * outcome.
 */
package kd.occ.occba.checkaccount;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.Consumer;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.extplugin.PluginProxy;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.report.ReportList;
import kd.bos.servicehelper.MemoryStore;
import kd.occ.occba.TestData;
import kd.sdk.occ.occba.extpoint.ICheckAccountCreate;

public class CheckAccountCheckListTest {
    private long org;
    private long ch;
    private long cu1;
    private long cu2;
    private long cny;
    private long period;
    /**
     * Adds extra report rows, and is empty by default. A test replaces it before calling dialog()
     * to add more lines.
     */
    private Consumer<DynamicObjectCollection> moreLines = rows -> { };

    @BeforeEach
    void seed() {
        TestData.reset();
        TestData.login("u1");
        org = TestData.id("bos_org", "name", "O");
        ch = TestData.id("ocdbd_channel", "name", "Ch");
        cu1 = TestData.id("bd_customer", "name", "K1");
        cu2 = TestData.id("bd_customer", "name", "K2");
        cny = TestData.id("bd_currency", "name", "CNY");
        period = TestData.id("bd_period", "monthname", "2024-01");
    }

    /**
     * Sets a reference three ways, as the report rows carry it: the value, its _id, and its .name.
     */
    private static void ref(DynamicObject row, String field, long id, String name) {
        TestData.set(row, field, id, field + "_id", id, field + ".name", name);
    }

    /**
     * Adds a report row with the given line type and customer, plus org O, channel Ch and currency
     * CNY, then applies the extra pairs. Callers may override the channel afterwards.
     */
    private DynamicObject line(DynamicObjectCollection rows, String type, long cu, Object... kv) {
        DynamicObject row = TestData.set(rows.addNew(), "linetype", type);
        ref(row, "settleorgid", org, "O");
        ref(row, "balancechannelid", ch, "Ch");
        ref(row, "balancecustomerid", cu, cu == cu1 ? "K1" : "K2");
        ref(row, "currencyid", cny, "CNY");
        return TestData.set(row, kv);
    }

    private FormView dialog(String periodType) {
        FormView rpt = FormView.open("occba_channelcheckrpt");
        // The deprecated Date constructor counts years from 1900, so Date(124, 0, 1) is 1 January
        // 2024.
        TestData.set(rpt.getDataEntity(), "period", period, "periodtype", periodType, "startdate", new Date(124, 0, 1),
                "enddate", new Date(124, 0, 31), "showbilldetail", true);
        DynamicObjectCollection rows = TestData.rows();
        line(rows, "0", cu1, "remark", "occba_channelbalance", "initbalanceamount", new BigDecimal("10"));
        line(rows, "0", cu1, "remark", "sale", "srcbillno", "SO1", "payableamount", new BigDecimal("30"));
        // The type 1 line holds K1's payment, payable, adjustment and balance, which reappear as
        // the statement's header amounts.
        line(rows, "1", cu1, "paymentamount", new BigDecimal("5"), "payableamount", new BigDecimal("30"),
                "ajustamount", new BigDecimal("1"), "balanceamount", new BigDecimal("36"));
        line(rows, "0", cu2, "remark", "sale", "srcbillno", "SO2");
        moreLines.accept(rows);
        ((ReportList) rpt.getControl("reportlistap")).setRows(rows);
        FormShowParameter p = new FormShowParameter();
        p.setFormId("occba_checkaccountlist");
        rpt.showForm(p);
        return rpt.getChild();
    }

    private static String nameOf(FormView v, long cu) {
        return v.getModel().getEntryEntity("entryentity").stream().filter(r -> r.getLong("customer_id") == cu)
                .findFirst().get().getString("name");
    }

    @Test
    void createsStatementsFromReportAndSkipsExisting() {
        List<String> called = new ArrayList<>();
        // The registered extension records the order of hook calls, and each hook returns its
        // argument unchanged.
        PluginProxy.register("occ.occba.occba_checkaccountlist.ext", new ICheckAccountCreate() {
            public Object beforCreateCheckAccount(DynamicObject reportData, DynamicObject checkAccount) {
                called.add("head");
                return checkAccount;
            }

            public Object beforCreateCheckAccountEntry(DynamicObject reportData, DynamicObject entry) {
                called.add("entry");
                return entry;
            }
        });
        // An existing statement for K2 with the same org, channel, currency and period, so K2's
        // row cannot be created again.
        TestData.save("occba_checkaccount", "name", "old", "settleorg", org, "settlechannel", ch, "customer", cu2,
                "currency", cny, "period", period);
        FormView v = dialog("1");
        assertEquals(2, v.getModel().getEntryEntity("entryentity").size());
        // With period type 1, the name ends with the period's monthname.
        assertEquals("O + Ch + K1 (2024-01)", nameOf(v, cu1));

        ((EntryGrid) v.getControl("entryentity")).selectRows(0, 1);
        v.invokeOperation("createcheckaccount", true);

        List<DynamicObject> made = MemoryStore.select("occba_checkaccount", null);
        assertEquals(2, made.size());
        // The new statement comes after the one saved in the test setup.
        DynamicObject s = made.get(1);
        assertEquals("OCCBA_CHECKACCOUNT-0001", s.getString("billno"));
        assertEquals(cu1, s.getLong("customer_id"));
        assertEquals(ch, s.getLong("settlechannel_id"));
        assertEquals(period, s.getLong("period_id"));
        assertEquals(new BigDecimal("10"), s.getBigDecimal("openingbalance"));
        assertEquals(new BigDecimal("5"), s.getBigDecimal("payamount"));
        assertEquals(new BigDecimal("36"), s.getBigDecimal("balance"));
        assertEquals(BigDecimal.ONE, s.getBigDecimal("adjustamount"));
        assertTrue(s.getBoolean("isdetail"));
        DynamicObjectCollection entries = s.getDynamicObjectCollection("entryentity");
        // The two entries come from K1's two type 0 lines. Entry 1 is sale SO1 with its payable
        // amount.
        assertEquals(2, entries.size());
        assertEquals("SO1", entries.get(1).getString("srcbillno"));
        assertEquals(new BigDecimal("30"), entries.get(1).getBigDecimal("entrypayableamount"));
        // Both entry hooks run before the head hook for the single statement made.
        assertEquals(Arrays.asList("entry", "entry", "head"), called);
        // The first message reports one success and one failure and lists K2's row name as already
        // made. Afterwards the dialog is closed.
        assertEquals(String.format("成功生成1张对账单,失败的有1张。不能重复生成的单如下:%nO + Ch + K2 (2024-01)\n"),
                v.getMessages().get(0));
        assertTrue(v.isClosed());
    }

    @Test
    void aCustomerUnderTwoChannelsGetsOneStatementEach() {
        long ch2 = TestData.id("ocdbd_channel", "name", "Ch2");
        // Adds a K1 sale and a K1 total with balance 7 under channel Ch2, so K1 appears under two
        // channels.
        moreLines = rows -> {
            ref(line(rows, "0", cu1, "remark", "sale", "srcbillno", "SO3"), "balancechannelid", ch2, "Ch2");
            ref(line(rows, "1", cu1, "balanceamount", new BigDecimal("7")), "balancechannelid", ch2, "Ch2");
        };
        FormView v = dialog("1");
        ((EntryGrid) v.getControl("entryentity")).selectRows(0, 1, 2);
        v.invokeOperation("createcheckaccount", true);
        List<DynamicObject> made = MemoryStore.select("occba_checkaccount", null);
        // There are three statements: K1 under Ch, K1 under Ch2, and K2. K1's under Ch has balance
        // 36 and two entries; under Ch2 it has balance 7 and one entry.
        assertEquals(3, made.size());
        for (DynamicObject s : made) {
            boolean second = s.getLong("settlechannel_id") == ch2;
            if (s.getLong("customer_id") == cu1) {
                assertEquals(second ? "7 1" : "36 2", s.getBigDecimal("balance").intValue() + " "
                        + s.getDynamicObjectCollection("entryentity").size());
            }
        }
    }

    @Test
    void namesByDatesAndNeedsASelection() {
        FormView v = dialog("2");
        // With period type 2, the name ends with start and end dates, as in 20240101 - 20240131.
        assertEquals("O + Ch + K2 (20240101 - 20240131)", nameOf(v, cu2));
        // With no row selected, the operation returns null, shows one message and saves nothing.
        assertNull(v.invokeOperation("createcheckaccount", true));
        assertEquals(1, v.getMessages().size());
        assertTrue(MemoryStore.select("occba_checkaccount", null).isEmpty());
    }
}
