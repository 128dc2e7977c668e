/*
 * Checks the flow record lists and edit form. It covers row filtering by channel-user and B2B
 * login channel, the org parameter becoming the org filter default, and billno hyperlinks opening
 * the source bill. It also checks that the area fields stay hidden unless the businessorg
 * parameter is set, and the customer B2B list with its pay channel filter choices. setUp seeds
 * channels C1 and C2 after each reset.
 */
package kd.occ.occba.flowrecord;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.form.FormView;
import kd.bos.form.field.ComboItem;
import kd.bos.list.ListColumn;
import kd.bos.list.ListView;
import kd.occ.occba.TestData;

class FlowRecordListTest {
    private long c1;
    private long c2;

    @BeforeEach
    void setUp() {
        TestData.reset();
        c1 = TestData.id("ocdbd_channel", "name", "C1");
        c2 = TestData.id("ocdbd_channel", "name", "C2");
    }

    /**
     * flow saves one flow record from alternating field/value pairs and returns its id.
     */
    private static long flow(Object... fieldValues) {
        return TestData.id("occba_flowrecord", fieldValues);
    }

    /**
     * ids keeps list row order, so equality asserts check both membership and order.
     */
    private static List<Object> ids(ListView l) {
        return l.getRows().stream().map(DynamicObject::getPkValue).collect(Collectors.toList());
    }

    private static CommonFilterColumn filter(ListView l, String key) {
        return (CommonFilterColumn) l.getFilterColumns().stream().filter(c -> c.getFieldName().equals(key)).findFirst().get();
    }

    @Test
    void rowsByChannelUserAndB2BLoginChannel() {
        long user = TestData.login("U");
        TestData.save("ocdbd_channeluser", "user", user, "channel", c1);
        TestData.save("ocdbd_b2buser", "user", user, "channel", c2);
        long r1 = flow("channel", c1);
        long r2 = flow("channel", c2);
        // Without the bychanneluser parameter both records show. Once it is set, only C1's record
        // (via ocdbd_channeluser) stays in the main list, while the B2B list shows C2's record
        // (via ocdbd_b2buser).
        assertEquals(Arrays.asList(r1, r2), ids(ListView.open("occba_flowrecord")));
        TestData.params("bychanneluser");
        assertEquals(Arrays.asList(r1), ids(ListView.open("occba_flowrecord")));
        assertEquals(Arrays.asList(r2), ids(ListView.open("occba_myflowrecord_b2b")));
    }

    @Test
    void orgParamIsOrgFilterDefault() {
        // The org parameter 7L becomes the filter default "7" as a string; with no parameter the
        // default is null.
        assertEquals("7", filter(ListView.open("occba_flowrecord", Collections.<String, Object>singletonMap("org", 7L)), "org.name").getDefaultValue());
        assertNull(filter(ListView.open("occba_flowrecord"), "org.name").getDefaultValue());
    }

    @Test
    void hyperlinkOpensSourceBillByBillnoOrChangebillno() {
        // Registering the entity name gives the hyperlink a source bill name to resolve for
        // records that set billentity.
        TestData.save("bos_entityobject", "id", "occba_flowrecord", "name", "Flow");
        long s1 = flow("billno", "B1");
        long s2 = flow("billno", "B2", "changebillno", "X2");
        // r1 (type A) must find s1 by billno B1, and r2 (type D) must find s2 by changebillno X2.
        // r3 has no billentity and raises the first error. r4 (type D) finds no record whose
        // changebillno is B1 and raises the second error.
        long r1 = flow("billtype", "A", "billno", "B1", "billentity", "occba_flowrecord");
        long r2 = flow("billtype", "D", "billno", "X2", "billentity", "occba_flowrecord");
        long r3 = flow("billtype", "A", "billno", "B1");
        long r4 = flow("billtype", "D", "billno", "B1", "billentity", "occba_flowrecord");
        ListView l = ListView.open("occba_flowrecord");
        // The click result is cancelled, and the opened source bill is read from the child form.
        assertTrue(l.clickHyperLink("billno", r1).isCancel());
        assertEquals(s1, l.getChild().getDataEntity().getPkValue());
        l.clickHyperLink("billno", r2);
        assertEquals(s2, l.getChild().getDataEntity().getPkValue());
        l.clickHyperLink("billno", r3);
        l.clickHyperLink("billno", r4);
        assertEquals(Arrays.asList("来源单据名称为空。", "该来源单据不存在或已被删除。"), l.getErrors());
        // Only r1 and r2 open a form, so two forms are shown in total.
        assertEquals(2, l.getShownForms().size());
    }

    @Test
    void areaFieldsAndColumnsHiddenWithoutBusinessOrg() {
        // The first pass runs without businessorg and the second with it, so the parameter must be
        // set only inside the loop.
        for (boolean on : new boolean[] {false, true}) {
            if (on) {
                TestData.params("businessorg");
            }
            ListView l = ListView.open("occba_flowrecord");
            FormView v = FormView.open("occba_flowrecord");
            for (String k : new String[] {"areadept", "office", "country"}) {
                assertEquals(on, v.isVisible(k));
                ListColumn c = (ListColumn) l.getListColumns().stream().filter(x -> x.toString().equals(k + ".name")).findFirst().get();
                // List column visibility is -1 when shown and 0 when hidden.
                assertEquals(on ? -1 : 0, c.getVisible());
            }
        }
    }

    @Test
    void cusListShowsReceivedRecordsAndPayChannelFilters() {
        long user = TestData.login("B");
        // User O and the saved org and customer exist so that the empty org and customer lookups
        // and the single-entry creator lookup are real exclusions.
        TestData.id("bos_user", "name", "O");
        TestData.save("ocdbd_b2buser", "user", user, "channel", c1);
        TestData.params("bychanneluser");
        long c3 = TestData.id("ocdbd_channel", "name", "C3");
        // Of the three authorisations on C1, only C2's has supplyrelation 1 and is not disabled.
        // C3's is either disabled or has supplyrelation 0, so only C2 appears as a pay channel.
        TestData.save("ocdbd_channel_authorize", "orderchannel", c2, "salechannel", c1, "supplyrelation", "1");
        TestData.save("ocdbd_channel_authorize", "orderchannel", c3, "salechannel", c1, "supplyrelation", "1", "enable", "0");
        TestData.save("ocdbd_channel_authorize", "orderchannel", c3, "salechannel", c1, "supplyrelation", "0");
        TestData.save("bos_org", "name", "O");
        TestData.save("bd_customer", "name", "K");
        // Only the record received by the user's channel C1 is listed; the one received by C2 is
        // not.
        long r = flow("channel", c2, "receivechannel", c1);
        flow("channel", c1, "receivechannel", c2);
        ListView l = ListView.open("occba_cusflowrecord_b2b");
        assertEquals(Arrays.asList(r), ids(l));
        List<ComboItem> items = filter(l, "channel.name").getComboItems();
        assertEquals(1, items.size());
        assertEquals(String.valueOf(c2), items.get(0).getValue());
        assertEquals("C2", items.get(0).getCaption().getLocaleValue());
        assertEquals(Arrays.asList(c2), l.openFilterF7("channel.id"));
        assertTrue(l.openFilterF7("org.id").isEmpty());
        assertTrue(l.openFilterF7("customer.id").isEmpty());
        // The creator lookup offers only the logged-in user, not the other bos_user O.
        assertEquals(Arrays.asList(user), l.openFilterF7("creator.id"));
    }
}
