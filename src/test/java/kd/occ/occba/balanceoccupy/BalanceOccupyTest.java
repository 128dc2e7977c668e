/*
 * Exercises the balance occupation bill form against an in-memory store. seed() logs in a user,
 * maps the form's bill type to a Rebate account type, and creates an org, a currency, a customer
 * and channel C1, with the user bound only to C1. Two tests drive the edit model. They check how
 * each entry row's account, old-available and new-available amounts are recomputed from a matching
 * rebate account as header and row fields change. Another test walks the stored occupy status
 * through a chain of operations, and the last checks when the list refreshes.
 */
package kd.occ.occba.balanceoccupy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormView;
import kd.bos.list.ListView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.occ.occba.TestData;

class BalanceOccupyTest {
    private static final String FORM = "occba_occupybalance_pp";
    /**
     * Ids of the seeded user, account type, org, currency, customer and channel. seed() reassigns
     * them before every test, so no test sees another's data.
     */
    private long user, at, org, cur, cust, ch;

    @BeforeEach
    void seed() {
        // Clearing the store first keeps rows and ids from earlier tests out of every lookup.
        TestData.reset();
        user = TestData.login("u1");
        at = TestData.id("ocdbd_incentiveaccount", "name", "Rebate");
        TestData.save("bos_billtype", "id", 1184064738158648322L, "billformid", FORM);
        // This param row links the form's bill type to the Rebate account type. New entry rows
        // take their account type from it, as operationsSaveOccupyStatus checks.
        TestData.save("ocdbd_billtypeparam", "formid", FORM, "billtype", 1184064738158648322L, "accounttype", at);
        org = TestData.id("bos_org", "name", "O1");
        cur = TestData.id("bd_currency", "name", "CNY");
        cust = TestData.id("bd_customer", "name", "K1");
        ch = TestData.id("ocdbd_channel", "name", "C1", "currency", cur, "customer", cust);
        // C2 is a channel the user is not bound to, so the channel F7 offering only C1 shows the
        // user filter working.
        TestData.save("ocdbd_channel", "name", "C2");
        TestData.save("ocdbd_channeluser", "user", user, "channel", ch);
    }

    /**
     * Saves a rebate account for the seeded org, channel, account type and currency. Only the
     * customer and the two amounts vary, so tests tell accounts apart by their amounts.
     */
    private void account(long customer, int balance, int available) {
        TestData.save("ocdbd_rebateaccount", "org", org, "channel", ch, "customer", customer, "accounttype", at,
                "setcurrency", cur, "balance", balance, "availablebalance", available);
    }

    private static DynamicObject row(IDataModel m, int r) {
        return m.getEntryEntity("entryentity").get(r);
    }

    /**
     * Formats a row as "account old new" integers. For example, balance 1000, available 800 and
     * occupy 300 give "1000 800 500".
     */
    private static String amounts(IDataModel m, int r) {
        DynamicObject row = row(m, r);
        return row.getBigDecimal("accountamount").intValue() + " " + row.getBigDecimal("oldavailableamount").intValue()
                + " " + row.getBigDecimal("newavailableamount").intValue();
    }

    @Test
    void channelOrgAndOccupyChangesRecomputeRows() {
        TestData.params("userebateamount");
        account(cust, 1000, 800);
        FormView v = FormView.open(FORM);
        IDataModel m = v.getModel();
        // Only C1 is offered, because it is the only channel the logged-in user is bound to.
        assertEquals(Collections.singletonList(ch), v.openF7("channel"));
        // a row without a channel matches no account
        m.setValue("org", org);
        assertEquals("0 0 0", amounts(m, 0));
        m.setValue("channel", ch, 0);
        assertEquals(cust, row(m, 0).getLong("customer_id"));
        assertEquals(cur, row(m, 0).getLong("currency_id"));
        // Picking the channel fills customer and currency from it and finds the account. New
        // available is old available minus occupy: 800 - 0 = 800.
        assertEquals("1000 800 800", amounts(m, 0));
        m.setValue("occupyamount", 300, 0);
        assertEquals("1000 800 500", amounts(m, 0));
        m.createNewEntryRow("entryentity");
        m.setValue("occupyamount", 100, 1);
        m.setValue("channel", ch, 1);
        // every row recomputed; no account: 0, 0, -occupy
        m.setValue("org", TestData.id("bos_org", "name", "O2"));
        assertEquals("0 0 -300", amounts(m, 0));
        assertEquals("0 0 -100", amounts(m, 1));
        m.setValue("org", org);
        assertEquals("1000 800 500", amounts(m, 0));
        // Row 1 has occupy 100, so 800 - 100 = 700.
        assertEquals("1000 800 700", amounts(m, 1));
        m.setValue("channel", null, 0);
        assertEquals("0 0 -300", amounts(m, 0));
    }

    @Test
    void balanceModelMatchesRowsToAccounts() {
        TestData.params("enablebalmodel");
        // K2's account, with amounts 500/400, is saved before K1's, with 1000/800, so the rows can
        // be told apart by amount.
        account(TestData.id("bd_customer", "name", "K2"), 500, 400);
        account(cust, 1000, 800);
        IDataModel m = FormView.open(FORM).getModel();
        m.setValue("occupyamount", 300, 0);
        m.setValue("channel", ch, 0);
        assertEquals("1000 800 500", amounts(m, 0));
        m.setValue("occupytype", "B");
        m.setValue("org", org);
        // After occupy type B and the org are set, the row shows K2's 500/400 account: 400 - 300 =
        // 100.
        assertEquals("500 400 100", amounts(m, 0));
        m.setValue("channel", null, 0);
        // Clearing the channel also clears customer and currency, which read back as 0.
        assertEquals(0L, row(m, 0).getLong("customer_id"));
        assertEquals(0L, row(m, 0).getLong("currency_id"));
        assertEquals("0 0 -300", amounts(m, 0));
    }

    @Test
    void operationsSaveOccupyStatus() {
        FormView v = FormView.open(FORM);
        IDataModel m = v.getModel();
        m.createNewEntryRow("entryentity");
        // Both the initial row and the newly created row carry the account type mapped to the
        // form's bill type in seed().
        assertEquals(at, row(m, 0).getLong("accounttype_id"));
        assertEquals(at, row(m, 1).getLong("accounttype_id"));
        v.invokeOperation("save", true);
        Object pk = m.getDataEntity().getPkValue();
        // Each pair is an operation and the status expected after it succeeds. The loop runs each
        // operation first with the flag false and asserts the status is unchanged, then with true
        // and asserts the new one. before carries the last status into the next step.
        String[][] steps = {{"submit", "B"}, {"unsubmit", "A"}, {"submit", "B"}, {"unaudit", "A"}, {"releaseoccupy", "C"}};
        String before = "A";
        for (String[] step : steps) {
            v.invokeOperation(step[0], false);
            assertEquals(before, status(pk));
            v.invokeOperation(step[0], true);
            assertEquals(before = step[1], status(pk));
        }
        // After releaseoccupy, the stored bill records the logged-in user as release user and has
        // a release date.
        DynamicObject stored = BusinessDataServiceHelper.loadSingle(pk, FORM);
        assertEquals(user, stored.getLong("releaseuser_id"));
        assertNotNull(stored.getDate("releasedate"));
    }

    private static String status(Object pk) {
        return BusinessDataServiceHelper.loadSingle(pk, FORM).getString("occupystatus");
    }

    @Test
    void listRefreshesAfterSuccessfulReleaseOnly() {
        ListView l = ListView.open(FORM);
        // The count is read before any operation. releaseoccupy with false and submit with true
        // leave it alone; only releaseoccupy with true adds one.
        int count = l.getRefreshCount();
        l.invokeOperation("releaseoccupy", false);
        l.invokeOperation("submit", true);
        assertEquals(count, l.getRefreshCount());
        l.invokeOperation("releaseoccupy", true);
        assertEquals(count + 1, l.getRefreshCount());
    }
}
