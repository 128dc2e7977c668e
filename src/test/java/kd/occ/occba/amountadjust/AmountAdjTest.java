/*
 * Drives the occba_balanceadjust form and its lists. The seed links account type at to bill type
 * BT and adds one org, currency and customer, channel ch owned by the customer, channel ch2
 * without one, and a rebate account holding 500. The tests check how a row's accountamount and
 * adjustedamount follow its channel, account type and currency under the userebateamount and
 * enablebalmodel parameters. They also cover changes of sign party, adjust type and bill type,
 * opening from a report, the org node fields with and without businessorg, and the B2B form with
 * its channel F7 and list.
 */
package kd.occ.occba.amountadjust;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.list.IListColumn;
import kd.bos.list.ListColumn;
import kd.bos.list.ListView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.occ.occba.TestData;

class AmountAdjTest {
    private static final String FORM = "occba_balanceadjust";
    /**
     * Fixed id for the bill type, so tests can compare billtype_id with it.
     */
    private static final long BT = 1184064738158648320L;
    private long at, org, cur, cust, ch, ch2, acc;

    @BeforeEach
    void seed() {
        TestData.reset();
        at = TestData.id("ocdbd_incentiveaccount", "name", "A1");
        // The bill type param ties FORM and BT to account type at, which new rows take as their
        // accounttype.
        TestData.save("bos_billtype", "id", BT, "billformid", FORM);
        TestData.save("ocdbd_billtypeparam", "formid", FORM, "billtype", BT, "accounttype", at);
        org = TestData.id("bos_org", "name", "O1");
        cur = TestData.id("bd_currency", "name", "CNY");
        cust = TestData.id("bd_customer", "name", "K1");
        // Choosing ch on a row copies its customer and currency, as the first test checks.
        ch = TestData.id("ocdbd_channel", "customer", cust, "currency", cur);
        // ch2 has no customer, so choosing it clears the row's customer.
        ch2 = TestData.id("ocdbd_channel", "currency", cur);
        // The only rebate account; a row finds it only when org, customer, channel, account type
        // and currency all match.
        acc = TestData.id("ocdbd_rebateaccount", "org", org, "customer", cust, "channel", ch, "accounttype", at,
                "setcurrency", cur, "balance", 500);
    }

    /** A new brand-pool bill of org with one row on channel ch. */
    private FormView bill() {
        FormView v = FormView.open(FORM);
        v.getModel().setValue("org", org);
        v.getModel().createNewEntryRow("entryentity");
        v.getModel().setValue("channel", ch, 0);
        return v;
    }

    private static Object get(FormView v, String key, int row) {
        return v.getModel().getValue(key, row);
    }

    /** "accountamount/adjustedamount" of the row. */
    private static String amounts(FormView v, int row) {
        // The format is "accountamount/adjustedamount", for example "500/380".
        return get(v, "accountamount", row) + "/" + get(v, "adjustedamount", row);
    }

    @Test
    void rebateAmountBalanceFollowsTheRow() {
        TestData.params("userebateamount");
        FormView v = bill();
        assertEquals(cust, get(v, "customer_id", 0));
        assertEquals(cur, get(v, "currency_id", 0));
        assertEquals(at, get(v, "accounttype_id", 0));
        // adjustedamount 380 is the balance 500 plus the adjustment -120.
        v.getModel().setValue("adjustamount", -120, 0);
        assertEquals("500/380", amounts(v, 0));
        // Another account type finds no account, so accountamount is 0 and adjustedamount is the
        // -120 alone.
        v.getModel().setValue("accounttype", TestData.id("ocdbd_incentiveaccount", "name", "A2"), 0);
        assertEquals("0/-120", amounts(v, 0));
        v.getModel().setValue("accounttype", at, 0);
        assertEquals("500/380", amounts(v, 0));
        // Clearing the channel also loses the match.
        v.getModel().setValue("channel", null, 0);
        assertEquals("0/-120", amounts(v, 0));
        v.getModel().setValue("channel", ch, 0);
        v.getModel().setValue("currency", TestData.id("bd_currency"), 0);
        assertEquals("0/-120", amounts(v, 0));
    }

    @Test
    void balanceModelMatchesAllRowsAndRefreshesOnOpen() {
        TestData.params("enablebalmodel");
        FormView v = bill();
        v.getModel().createNewEntryRow("entryentity");
        v.getModel().setValue("channel", ch, 1);
        // Row 1's other currency matches nothing and it has no adjustment, giving 0/0.
        v.getModel().setValue("currency", TestData.id("bd_currency"), 1);
        v.getModel().setValue("adjustamount", -120, 0);
        assertEquals("500/380", amounts(v, 0));
        assertEquals("0/0", amounts(v, 1));
        // After the save, the account balance is raised to 800 and the bill is reopened. The
        // 800/680 shown means the balance is read again on open rather than kept from the save.
        v.invokeOperation("save", true);
        SaveServiceHelper.save(new DynamicObject[] {
            TestData.set(BusinessDataServiceHelper.loadSingle(acc, "ocdbd_rebateaccount"), "balance", 800)});
        FormView r = FormView.open(FORM, v.getDataEntity().getPkValue());
        assertEquals("800/680", amounts(r, 0));
        // Read on the reopened bill: org and customer must be entered, and the receiving channel
        // need not be.
        assertEquals(Arrays.asList(true, true, false),
                Arrays.asList(r.isMustInput("org"), r.isMustInput("customer"), r.isMustInput("receivechannel")));
    }

    @Test
    void signPartyChannelAndBillTypeChanges() {
        TestData.params("userebateamount");
        FormView v = bill();
        assertEquals("500/500", amounts(v, 0));
        long org2 = TestData.id("bos_org", "name", "O2");
        // The sign party's representative org replaces the header org (row -1 is the header). The
        // account is on the old org, so the row drops to 0/0.
        v.getModel().setValue("signparty", TestData.id("ocdbd_signparty", "frepresentativeorg", org2));
        assertEquals(org2, get(v, "org_id", -1));
        assertEquals("0/0", amounts(v, 0));
        // ch2 has no customer, so the row's customer becomes 0 and one tip is shown.
        v.getModel().setValue("channel", ch2, 0);
        assertEquals(0L, get(v, "customer_id", 0));
        assertEquals(1, v.getTips().size());
        v.getModel().setValue("customer", cust, 0);
        // After adjusttype is set to B, choosing ch leaves customer at 0 even though ch has one.
        v.getModel().setValue("adjusttype", "B");
        v.getModel().setValue("channel", ch, 0);
        assertEquals(0L, get(v, "customer_id", 0));
        // Clearing the bill type adds a second tip, and the row keeps account type at.
        v.getModel().setValue("billtype", null);
        assertEquals(2, v.getTips().size());
        assertEquals(at, get(v, "accounttype_id", 0));
        long bt2 = TestData.id("bos_billtype", "billformid", FORM);
        long at2 = TestData.id("ocdbd_incentiveaccount", "name", "A2");
        TestData.save("ocdbd_billtypeparam", "formid", FORM, "billtype", bt2, "accounttype", at2);
        // A bill type with its own param switches the row to that param's account type at2.
        v.getModel().setValue("billtype", bt2);
        assertEquals(at2, get(v, "accounttype_id", 0));
    }

    @Test
    void fromReportOneRowPerAccount() {
        // The report passes the org, a list of rebate account ids and an amount to add.
        Map<String, Object> params = new HashMap<>();
        params.put("isFromReport", true);
        params.put("orgId", org);
        params.put("rebateAccountIdList", Collections.singletonList(acc));
        params.put("adjustAmount", new BigDecimal("50"));
        FormShowParameter p = new FormShowParameter();
        p.setFormId(FORM);
        p.setCustomParams(params);
        FormView v = FormView.open(p);
        // The header takes bill type BT, the given org and adjusttype "A".
        assertEquals(Arrays.asList(BT, org, "A"),
                Arrays.asList(get(v, "billtype_id", -1), get(v, "org_id", -1), get(v, "adjusttype", -1)));
        assertEquals(1, v.getModel().getEntryEntity("entryentity").size());
        assertEquals(Arrays.asList(ch, cust, at, cur), Arrays.asList(get(v, "channel_id", 0), get(v, "customer_id", 0),
                get(v, "accounttype_id", 0), get(v, "currency_id", 0)));
        // One row is built from the account, and 550 is its 500 plus the 50 passed.
        assertEquals("500/550", amounts(v, 0));
    }

    @Test
    void withoutBusinessOrgsOrgNodesAreFilledAndHidden() {
        // Three deploy records whose numbers extend one another, the last carrying a country.
        long dept = TestData.id("ocdbd_promodeploy", "number", "001");
        long office = TestData.id("ocdbd_promodeploy", "number", "00101");
        long country = TestData.id("bd_country", "name", "CN");
        TestData.save("ocdbd_promodeploy", "number", "0010101", "countryarea", country);
        String[] keys = {"areadept", "rptoffice", "country"};
        FormView v = FormView.open(FORM);
        // Without businessorg, areadept, rptoffice and country are filled from those records and
        // hidden. In the list, only their name columns get visible 0; every other column stays at
        // -1.
        for (int i = 0; i < keys.length; i++) {
            assertEquals(new long[] {dept, office, country}[i], get(v, keys[i] + "_id", -1));
            assertEquals(false, v.isVisible(keys[i]));
        }
        for (IListColumn c : ListView.open(FORM).getListColumns()) {
            boolean hidden = c.toString().matches("(areadept|rptoffice|country)\\.name");
            assertEquals(hidden ? 0 : -1, ((ListColumn) c).getVisible(), c.toString());
        }
        // With businessorg on, the same fields open empty and visible, and every list column stays
        // at -1.
        TestData.params("businessorg");
        v = FormView.open(FORM);
        for (String k : keys) {
            assertNull(get(v, k, -1));
            assertTrue(v.isVisible(k));
        }
        for (IListColumn c : ListView.open(FORM).getListColumns()) {
            assertEquals(-1, ((ListColumn) c).getVisible(), c.toString());
        }
    }

    @Test
    void b2bBillDefaultsChannelF7AndList() {
        // The logged-in user is tied to receiving channel recv. ch is linked to recv with
        // supplyrelation "1" and ch2 with "0".
        long user = TestData.login("u");
        long recv = TestData.id("ocdbd_channel", "name", "R");
        TestData.save("ocdbd_b2buser", "user", user, "channel", recv);
        TestData.save("ocdbd_channel_authorize", "orderchannel", ch, "salechannel", recv, "supplyrelation", "1");
        TestData.save("ocdbd_channel_authorize", "orderchannel", ch2, "salechannel", recv, "supplyrelation", "0");
        String b2b = "occba_cusbalancadjust_b2b";
        TestData.save("bos_billtype", "id", BT + 1, "billformid", b2b);
        TestData.save("ocdbd_billtypeparam", "formid", b2b, "billtype", BT + 1, "accounttype", at);
        FormView v = FormView.open(b2b);
        v.getModel().createNewEntryRow("entryentity");
        // The B2B form opens with adjusttype B, the user's receiving channel, and account type at
        // on both rows.
        assertEquals(Arrays.asList("B", recv, at, at), Arrays.asList(get(v, "adjusttype", -1),
                get(v, "receivechannel_id", -1), get(v, "accounttype_id", 0), get(v, "accounttype_id", 1)));
        // The channel F7 offers only ch.
        assertEquals(Collections.singletonList(ch), v.openF7("channel"));
        v.invokeOperation("save", true);
        // A second bill on ch2 is saved directly, and the list still shows just the bill on recv.
        TestData.save(b2b, "receivechannel", ch2);
        List<DynamicObject> rows = ListView.open(b2b).getRows();
        assertEquals(1, rows.size());
        assertEquals(v.getDataEntity().getPkValue(), rows.get(0).getPkValue());
        // Switching the receiving channel to ch2, or clearing it, leaves the channel F7 empty.
        v.getModel().setValue("receivechannel", ch2);
        assertEquals(Collections.emptyList(), v.openF7("channel"));
        v.getModel().setValue("receivechannel", null);
        assertEquals(Collections.emptyList(), v.openF7("channel"));
    }
}
