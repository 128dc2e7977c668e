/*
 * Exercises the occba_moneyincome_s edit form. It checks the default and copied bill numbers, the
 * F7 lists offered for the receiving and paying channels, and how entry rows take the receiving
 * channel as settlement channel. setUp resets the test data, logs in user U and creates channels
 * C1 and C2 for both tests. The authorisation records made by auth decide what the paying-channel
 * list returns.
 */
package kd.occ.occba.moneyincome;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormView;
import kd.occ.occba.TestData;

class MoneyIncomeServerEditTest {
    private long user;
    private long c1;
    private long c2;

    @BeforeEach
    void setUp() {
        TestData.reset();
        user = TestData.login("U");
        c1 = TestData.id("ocdbd_channel", "name", "C1");
        c2 = TestData.id("ocdbd_channel", "name", "C2");
    }

    /**
     * Saves one channel authorisation from an ordering channel to a selling channel with the given
     * supply-relation and enable flags, passed as strings, and returns its id.
     */
    private long auth(long order, long sale, String supply, String enable) {
        return TestData.id("ocdbd_channel_authorize", "orderchannel", order, "salechannel", sale,
                "supplyrelation", supply, "enable", enable);
    }

    @Test
    void numberedAndChannelsFollowReceivingChannel() {
        TestData.save("ocdbd_channeluser", "user", user, "channel", c1, "isown", true);
        long c3 = TestData.id("ocdbd_channel", "name", "C3");
        // Only this authorisation has both flags set to 1; each one for c3 has a 0, so the
        // paying-channel list below holds c2 and not c3.
        auth(c2, c1, "1", "1");
        auth(c3, c1, "1", "0");
        auth(c3, c1, "0", "1");
        FormView v = FormView.open("occba_moneyincome_s");
        IDataModel m = v.getModel();
        // A new record is numbered with the B2B prefix, not one built from this form's id.
        assertEquals("OCCBA_MONEYINCOME_B2B-0001", m.getValue("billno"));
        // Clicking the two account fields is expected to open neither an F7 nor any other form.
        v.click("recaccount");
        v.click("payaccount");
        assertNull(v.getLastF7Key());
        assertTrue(v.getShownForms().isEmpty());
        // The receiving-channel list holds only c1, the channel marked isown for user U.
        assertEquals(Arrays.asList((Object) c1), v.openF7("receivechannel"));
        // Setting receivechannel after paychannelid leaves paychannelid null, and both the
        // existing first row and a newly created row get c1 as settlement channel.
        m.setValue("paychannelid", c3);
        m.setValue("receivechannel", c1);
        assertNull(m.getValue("paychannelid"));
        assertEquals(c1, m.getValue("settlechannel_id", 0));
        assertEquals(c1, m.getValue("settlechannel_id", m.createNewEntryRow("entryentity")));
        assertEquals(Arrays.asList((Object) c2), v.openF7("paychannelid"));
    }

    @Test
    void copyNumbersAndEmptyChannelLists() {
        long kept = TestData.id("occba_moneyincome", "billno", "R-9");
        long bare = TestData.id("occba_moneyincome");
        // A copy keeps a source bill number that is present, but a source without one gets a fresh
        // number as for a new record.
        assertEquals("R-9", FormView.openCopy("occba_moneyincome_s", kept).getModel().getValue("billno"));
        assertEquals("OCCBA_MONEYINCOME_B2B-0001",
                FormView.openCopy("occba_moneyincome_s", bare).getModel().getValue("billno"));
        FormView v = FormView.open("occba_moneyincome_s");
        // Without channel-user or authorisation records both channel lists come back empty, not
        // null.
        assertEquals(Collections.emptyList(), v.openF7("receivechannel"));
        v.getModel().setValue("receivechannel", c1);
        assertEquals(Collections.emptyList(), v.openF7("paychannelid"));
    }
}
