/*
 * Drives the occba_rebateaccountuse form as it opens from a seeded order bill. Each test reseeds
 * the store through seed, and the checks compare compact strings built by row. The cases cover the
 * rows built per account, how a used amount spreads over cash pools, which amounts are refused
 * with tips, and what confirm returns.
 */
package kd.occ.occba.accountuse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.occ.occba.TestData;

/**
 * Row 0 is account a1 with pools -20, 120 and 5. Row 1 is account a2 with pools 10 and -60.
 */
class RebateAccountUsePluginTest {
    private long billId;
    private long a1;
    private final long[] pools = new long[5];

    /**
     * The third account sits on another channel, so it does not match the bill and the form shows
     * two rows.
     */
    @BeforeEach
    void seed() {
        TestData.reset();
        long org = TestData.id("bos_org");
        long ch = TestData.id("ocdbd_channel");
        long cur = TestData.id("bd_currency");
        billId = TestData.id("ocdbd_orderbill", "org", org, "channel", ch, "currency", cur);
        a1 = TestData.id("ocdbd_rebateaccount", "org", org, "channel", ch, "setcurrency", cur, "availablebalance", 105);
        long a2 = TestData.id("ocdbd_rebateaccount", "org", org, "channel", ch, "setcurrency", cur, "availablebalance", -50);
        TestData.id("ocdbd_rebateaccount", "org", org, "channel", TestData.id("ocdbd_channel"), "setcurrency", cur);
        long[] acc = {a1, a1, a1, a2, a2};
        int[] bal = {-20, 120, 5, 10, -60};
        for (int i = 0; i < 5; i++) {
            pools[i] = TestData.id("occba_cashpool", "account", acc[i], "balance", bal[i]);
        }
    }

    /**
     * The map gives amounts already used per pool: -20 on pools[0] and 50 on pools[1]. Row 0
     * therefore opens selected with 30.
     */
    private FormView open(boolean withPools) {
        FormShowParameter p = new FormShowParameter();
        p.setFormId("occba_rebateaccountuse");
        p.setCustomParam("billid", billId);
        p.setCustomParam("billformid", "ocdbd_orderbill");
        if (withPools) {
            Map<Long, BigDecimal> used = new HashMap<>();
            used.put(pools[0], BigDecimal.valueOf(-20));
            used.put(pools[1], BigDecimal.valueOf(50));
            p.setCustomParam("cashpoolids", used);
        }
        return FormView.open(p);
    }

    /** usedamount isselect | subusedamount of each cash pool */
    private static String row(FormView v, int i) {
        // The format is usedamount, isselect, a bar, then each sub-row's subusedamount in pool
        // order.
        StringBuilder s = new StringBuilder(v.getModel().getValue("usedamount", i) + " " + v.getModel().getValue("isselect", i) + " |");
        for (DynamicObject sub : v.getModel().getEntryRowEntity("entryentity", i).getDynamicObjectCollection("subentryentity")) {
            s.append(' ').append(sub.getBigDecimal("subusedamount"));
        }
        return s.toString();
    }

    @Test
    void opensFromBillAndConfirmReturnsUse() {
        // totalunusedamount 25 is the available 55 (105 - 50) minus the 30 in use.
        FormView v = open(true);
        assertEquals(2, v.getModel().getEntryEntity("entryentity").size());
        assertEquals(a1, v.getModel().getEntryRowEntity("entryentity", 0).getLong("account_id"));
        assertEquals("105", v.getModel().getValue("balamount", 0).toString());
        assertEquals("30 true | -20 50 0", row(v, 0));
        assertEquals("0 false | 0 0", row(v, 1));
        assertEquals("25", v.getModel().getValue("totalunusedamount").toString());
        // Confirm with false leaves the form open. With true it closes the form and returns the
        // use entity, which has only row 0 and its two non-zero pools. The 0 on pools[2] is
        // dropped.
        v.invokeOperation("confirm", false);
        assertFalse(v.isClosed());
        v.invokeOperation("confirm", true);
        DynamicObject use = (DynamicObject) v.getReturnData();
        assertEquals(1, use.getDynamicObjectCollection("entryentity").size());
        assertEquals(2, use.getDynamicObjectCollection("entryentity").get(0).getDynamicObjectCollection("subentryentity").size());
        assertEquals("30", use.getString("totalusedamount"));
        assertTrue(v.isClosed());
    }

    @Test
    void withoutCashPoolsCopiedAmountsStay() {
        // Without the map, no row is selected and every pool shows 0.
        FormView v = open(false);
        assertEquals("0 false | 0 0 0", row(v, 0));
        assertEquals("-50", v.getModel().getValue("balamount", 1).toString());
        // 55 is 105 + (-50), the sum of both accounts' available balances.
        assertEquals("55", v.getModel().getValue("availableamount").toString());
    }

    @Test
    void usedAmountSpreadsOverCashPools() {
        FormView v = open(true);
        // 50 spreads as -20 on the negative pool, then 70 on the pool of 120.
        v.getModel().setValue("usedamount", 50, 0);
        assertEquals("50 true | -20 70 0", row(v, 0));
        // after the negative pool the remainder equals the balance: still spread, not taken whole
        v.getModel().setValue("usedamount", 85, 0);
        assertEquals("85 true | -20 105 0", row(v, 0));
        // 105 takes -20, the whole 120 and the whole 5.
        v.getModel().setValue("usedamount", 105, 0);
        assertEquals("105 true | -20 120 5", row(v, 0));
        // On the negative account, -30 spreads as 10, then -40 on the pool of -60.
        v.getModel().setValue("usedamount", -30, 1);
        assertEquals("-30 true | 10 -40", row(v, 1));
        // Zero unselects the row and clears its pools.
        v.getModel().setValue("usedamount", 0, 1);
        assertEquals("0 false | 0 0", row(v, 1));
    }

    @Test
    void wrongAmountsAreRefused() {
        FormView v = open(true);
        // The four values are -5 below 0 and 106 above 105 on the positive row, then 5 above 0 and
        // -51 below -50 on the negative row. Each one is refused with a tip, and the rows keep
        // their earlier values.
        v.getModel().setValue("usedamount", -5, 0);
        v.getModel().setValue("usedamount", 106, 0);
        v.getModel().setValue("usedamount", 5, 1);
        v.getModel().setValue("usedamount", -51, 1);
        assertEquals("30 true | -20 50 0", row(v, 0));
        assertEquals("0 false | 0 0", row(v, 1));
        assertEquals(Arrays.asList("本次使用金额不允许大于资金余额且不允许小于0。", "本次使用金额不能大于余额。",
                "本次使用金额不允许小于资金余额且不允许大于0。", "本次使用金额不允许小于资金余额且不允许大于0。"), v.getTips());
    }

    @Test
    void selectUsesBalanceAndUnselectZeroes() {
        FormView v = open(true);
        // Selecting takes the row's whole balance, here -50 as 10 and -60.
        v.getModel().setValue("isselect", true, 1);
        assertEquals("-50 true | 10 -60", row(v, 1));
        v.getModel().setValue("isselect", false, 1);
        assertEquals("0 false | 0 0", row(v, 1));
        v.getModel().setValue("isselect", false, 0);
        assertEquals("0 false | 0 0 0", row(v, 0));
        // Reselecting row 0 uses its full 105, as -20, 120 and 5.
        v.getModel().setValue("isselect", true, 0);
        assertEquals("105 true | -20 120 5", row(v, 0));
    }
}
