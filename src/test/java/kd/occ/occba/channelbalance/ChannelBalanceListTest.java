/*
 * Checks the channel balance list for a user bound only to channel C1. Without the bychanneluser
 * parameter, the list shows both balances and the channel filter F7 offers both channels. With it
 * set, a reopened list shows only C1's balance and the F7 offers only C1. The first filter
 * column's combo then holds one item, whose value is C1's id as text and whose caption is C1's
 * name.
 */
package kd.occ.occba.channelbalance;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.filter.CommonFilterColumn;
import kd.bos.form.field.ComboItem;
import kd.bos.list.ListView;
import kd.occ.occba.TestData;

class ChannelBalanceListTest {

    @BeforeEach
    void setUp() {
        TestData.reset();
    }

    @Test
    void authorisedChannelItemsF7AndBalancesWhenByChannelUser() {
        long user = TestData.login("U");
        long c1 = TestData.id("ocdbd_channel", "name", "C1");
        long c2 = TestData.id("ocdbd_channel", "name", "C2");
        TestData.save("ocdbd_channeluser", "user", user, "channel", c1);
        long b1 = TestData.id("occba_channelbalance", "channelid", c1);
        TestData.save("occba_channelbalance", "channelid", c2);
        ListView l = ListView.open("occba_channelbalance");
        assertEquals(2, l.getRows().size());
        assertEquals(Arrays.asList(c1, c2), l.openFilterF7("channelid.id"));
        // The parameter is set only after the first view, so one test covers both modes.
        TestData.params("bychanneluser");
        l = ListView.open("occba_channelbalance");
        assertEquals(1, l.getRows().size());
        assertEquals(b1, l.getRows().get(0).getPkValue());
        assertEquals(Arrays.asList(c1), l.openFilterF7("channelid.id"));
        List<ComboItem> items = ((CommonFilterColumn) l.getFilterColumns().get(0)).getComboItems();
        assertEquals(String.valueOf(c1), items.get(0).getValue());
        assertEquals("C1", items.get(0).getCaption().getLocaleValue());
        assertEquals(1, items.size());
    }
}
