/*
 * Tests the occba_moneyincome_b2b edit form opened by a B2B user. It covers the defaults the form
 * takes from the user's channel and supply relation, whether pool type can be changed, and what
 * switching pool type resets. setUp resets data and creates organisation Co; login ties user U to
 * a channel and an authorisation id. The first test builds a full chain from the user's channel to
 * balance channels and a sale org whose company is Co. The second uses bare channels without any
 * relation.
 */
package kd.occ.occba.moneyincome;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormView;
import kd.occ.occba.TestData;

class MyMoneyIncomeB2BEditTest {
    /**
     * Organisation Co, the company of the sale org, which every organisation field is expected to
     * default to in the first test.
     */
    private long co;

    @BeforeEach
    void setUp() {
        TestData.reset();
        co = TestData.id("bos_org", "name", "Co");
    }

    /** Logs in a B2B user on that channel and supply relation (0: none). */
    private static void login(long channel, long relation) {
        TestData.save("ocdbd_b2buser", "user", TestData.login("U"), "channel", channel, "supplyrelation", relation);
    }

    @Test
    void mixedChannelBillAndPoolSwitch() {
        long pb = TestData.id("ocdbd_channel", "name", "PB");
        long sb = TestData.id("ocdbd_channel", "name", "SB");
        // parent and sc point to PB and SB through balancechannel, and those two are exactly what
        // the receiving-channel F7 is expected to offer.
        long parent = TestData.id("ocdbd_channel", "balancechannel", pb);
        long sc = TestData.id("ocdbd_channel", "balancechannel", sb);
        long so = TestData.id("bos_org", "company", co);
        long cur = TestData.id("bd_currency", "name", "CNY");
        long cust = TestData.id("bd_customer", "name", "K");
        // The user's channel has channelproperty 3 and a parent, currency and customer, which the
        // header defaults below are compared against.
        long ch = TestData.id("ocdbd_channel", "channelproperty", "3", "parent", parent, "currency", cur, "customer", cust);
        login(ch, TestData.id("ocdbd_channel_authorize", "orderchannel", ch, "salechannel", sc, "saleorg", so,
                "supplyrelation", "1"));
        FormView v = FormView.open("occba_moneyincome_b2b");
        IDataModel m = v.getModel();
        assertEquals("OCCBA_MONEYINCOME-0001", m.getValue("billno"));
        // Paying channel, currency and paying customer come from ch. dporg, moneyorgid and the
        // first row's settleorgid all take Co, the company of the authorisation's sale org.
        assertEquals(Arrays.asList(ch, cur, cust, co, co, co), Arrays.asList(m.getValue("paychannelid_id"),
                m.getValue("currencyid_id"), m.getValue("paycustomerid_id"), m.getValue("dporg_id"),
                m.getValue("moneyorgid_id"), m.getValue("settleorgid_id", 0)));
        assertEquals("A", m.getValue("pooltype"));
        assertTrue(v.isEnabled("pooltype"));
        assertEquals(new HashSet<>(Arrays.asList(pb, sb)), new HashSet<>(v.openF7("receivechannel")));
        assertEquals(Arrays.asList((Object) co), v.openF7("dporg"));
        // Picking SB as receiving channel copies it into the first row's settlechannel.
        m.setValue("receivechannel", sb);
        assertEquals(sb, m.getValue("settlechannel_id", 0));
        m.setValue("recaccount", "6222");
        m.setValue("recamount", BigDecimal.TEN, 0);
        m.createNewEntryRow("entryentity");
        // Switching to pool B is expected to clear recaccount, reset sumrecamount to zero and cut
        // the entry from two rows back to one. The remaining row keeps SB, and settlechannel
        // becomes required.
        m.setValue("pooltype", "B");
        assertNull(m.getValue("recaccount"));
        assertEquals(BigDecimal.ZERO, m.getValue("sumrecamount"));
        assertEquals(1, m.getEntryEntity("entryentity").size());
        assertEquals(sb, m.getValue("settlechannel_id", 0));
        assertTrue(v.isMustInput("settlechannel"));
        long co2 = TestData.id("bos_org", "name", "Co2");
        // With two rows again, changing dporg to Co2 sets moneyorgid and the settle org of each
        // row to Co2.
        m.createNewEntryRow("entryentity");
        m.setValue("dporg", co2);
        assertEquals(Arrays.asList(co2, co2, co2), Arrays.asList(m.getValue("moneyorgid_id"),
                m.getValue("settleorgid_id", 0), m.getValue("settleorgid_id", 1)));
    }

    @Test
    void indirectOrDirectChannelWithoutRelations() {
        // A channel with channelproperty 2 and no relation yields pool type B locked, zero
        // organisation ids and empty F7 lists.
        login(TestData.id("ocdbd_channel", "channelproperty", "2"), 0L);
        FormView v = FormView.open("occba_moneyincome_b2b");
        IDataModel m = v.getModel();
        assertEquals("B", m.getValue("pooltype"));
        assertFalse(v.isEnabled("pooltype"));
        assertEquals(Arrays.asList(0L, 0L, 0L), Arrays.asList(m.getValue("dporg_id"), m.getValue("moneyorgid_id"),
                m.getValue("settleorgid_id", 0)));
        assertEquals(Collections.emptyList(), v.openF7("receivechannel"));
        assertEquals(Collections.emptyList(), v.openF7("dporg"));
        // A second login on a channel with channelproperty 1 opens the form with pool type A, also
        // locked.
        login(TestData.id("ocdbd_channel", "channelproperty", "1"), 0L);
        v = FormView.open("occba_moneyincome_b2b");
        assertEquals("A", v.getModel().getValue("pooltype"));
        assertFalse(v.isEnabled("pooltype"));
    }
}
