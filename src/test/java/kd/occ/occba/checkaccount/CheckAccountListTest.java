/*
 * Checks that the statement lists for two forms show and offer only statements whose settle
 * channel the logged-in user is tied to by a channel-user record. It also checks that the dp list
 * shows statements of the customer behind the user's B2B channel. seed rebuilds the store before
 * each test with one user, customer K1, channel C1 owned by K1 and channel C2 owned by a second
 * customer, K2.
 */
package kd.occ.occba.checkaccount;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.filter.CommonFilterColumn;
import kd.bos.form.FormView;
import kd.bos.list.ListView;
import kd.occ.occba.TestData;

public class CheckAccountListTest {
    private long user;
    private long ch1;
    private long ch2;
    private long cu1;

    @BeforeEach
    void seed() {
        TestData.reset();
        user = TestData.login("u1");
        cu1 = TestData.id("bd_customer", "name", "K1");
        ch1 = TestData.id("ocdbd_channel", "name", "C1", "customer", cu1);
        // C2 belongs to K2, so neither user link nor customer K1 reaches it, and its statements
        // act as the rows that must be filtered out.
        ch2 = TestData.id("ocdbd_channel", "name", "C2", "customer", TestData.id("bd_customer", "name", "K2"));
    }

    @Test
    void listsShowAndOfferOnlyAuthorisedSettleChannelsAndRefreshAfterCheck() {
        // Only C1 is linked to the user, so in each form the C2 statement must drop out of the
        // rows, the filter combo and the F7 lookup alike.
        TestData.save("ocdbd_channeluser", "user", user, "channel", ch1);
        for (String form : new String[] {"occba_checkaccount", "occba_checkbusaccount"}) {
            long mine = TestData.id(form, "settlechannel", ch1);
            TestData.save(form, "settlechannel", ch2);
            ListView l = ListView.open(form);
            assertEquals(1, l.getRows().size(), form);
            assertEquals(mine, l.getRows().get(0).getLong("id"));
            CommonFilterColumn c = (CommonFilterColumn) l.getFilterColumns().stream()
                    .filter(f -> "settlechannel.name".equals(f.getFieldName())).findFirst().get();
            // The combo item value is the channel id written as a string, not the channel name.
            assertEquals(1, c.getComboItems().size(), form);
            assertEquals(String.valueOf(ch1), c.getComboItems().get(0).getValue());
            assertEquals(Collections.singletonList((Object) ch1), l.openFilterF7("settlechannel.id"));
            l.invokeOperation("save", true);
            l.invokeOperation("cancelcheck", true);
            // Two refreshes are expected in each form, one after save and one after cancelcheck.
            assertEquals(2, l.getRefreshCount(), form);
            FormView bill = FormView.open(form, mine);
            bill.invokeOperation("check", true);
            // Running check on a single bill must also record a refresh operation on that form.
            assertTrue(bill.getOperations().contains("refresh"), form);
        }
    }

    @Test
    void dpListShowsStatementsOfLoginChannelCustomers() {
        // The user reaches customer K1 through channel C1, so the statement for customer K3 must
        // be excluded while the K1 statement is kept.
        TestData.save("ocdbd_b2buser", "user", user, "channel", ch1);
        long mine = TestData.id("occba_checkaccount", "customer", cu1);
        TestData.save("occba_checkaccount", "customer", TestData.id("bd_customer", "name", "K3"));
        ListView l = ListView.open("occba_checkaccount_dp");
        assertEquals(1, l.getRows().size());
        assertEquals(mine, l.getRows().get(0).getLong("id"));
        l.invokeOperation("check", true);
        // One refresh after the check operation brings the refresh count to two.
        assertEquals(2, l.getRefreshCount());
    }
}
