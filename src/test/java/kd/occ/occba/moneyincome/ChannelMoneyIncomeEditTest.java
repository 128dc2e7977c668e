/*
 * Checks the channel money income form. The receiving channel and each entry's settle channel
 * default to the user's B2B channel, including rows added later. The pay channel F7 lists only
 * order channels with status C and an enabled supply relation to that channel. setUp links user U
 * to channel C.
 */
package kd.occ.occba.moneyincome;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormView;
import kd.occ.occba.TestData;

class ChannelMoneyIncomeEditTest {
    private long ch;

    @BeforeEach
    void setUp() {
        TestData.reset();
        ch = TestData.id("ocdbd_channel", "name", "C");
        TestData.save("ocdbd_b2buser", "user", TestData.login("U"), "channel", ch);
    }

    /**
     * orderChannel creates an order channel with the given status and authorises it under the sale
     * channel with supplyrelation 1 and the given enable flag.
     */
    private static long orderChannel(long sale, String status, String enable) {
        long order = TestData.id("ocdbd_channel", "status", status);
        TestData.save("ocdbd_channel_authorize", "orderchannel", order, "salechannel", sale,
                "supplyrelation", "1", "enable", enable);
        return order;
    }

    @Test
    void loginChannelReceivesAndPayChannelsAreItsAudited() {
        // Only o1 has status C and an enabled relation; the status A channel and the disabled one
        // are left out.
        long o1 = orderChannel(ch, "C", "1");
        orderChannel(ch, "A", "1");
        orderChannel(ch, "C", "0");
        FormView v = FormView.open("occba_channelmoneyincome");
        IDataModel m = v.getModel();
        assertEquals(ch, m.getValue("receivechannel_id"));
        assertEquals(ch, m.getValue("settlechannel_id", 0));
        assertEquals(ch, m.getValue("settlechannel_id", m.createNewEntryRow("entryentity")));
        assertEquals(Arrays.asList((Object) o1), v.openF7("paychannelid"));
    }

    /**
     * Without any order channel relations the F7 is empty, and it stays empty once the receiving
     * channel is cleared.
     */
    @Test
    void noReceivingChannelOrRelationListsNoPayChannel() {
        FormView v = FormView.open("occba_channelmoneyincome");
        assertEquals(Collections.emptyList(), v.openF7("paychannelid"));
        v.getModel().setValue("receivechannel", null);
        assertEquals(Collections.emptyList(), v.openF7("paychannelid"));
    }
}
