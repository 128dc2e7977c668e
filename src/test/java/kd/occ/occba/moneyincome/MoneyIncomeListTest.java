/*
 * Checks that each money-income list form shows exactly the bills the logged-in user should see,
 * in order. The single test links user U to channels C1, C2 and C3 in different ways and saves
 * four bills. It then compares each list's row keys and, after setting the bychanneluser
 * parameter, rechecks the main list.
 */
package kd.occ.occba.moneyincome;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.list.ListView;
import kd.occ.occba.TestData;

class MoneyIncomeListTest {

    /**
     * Primary keys of the list's rows in the order the list returns them, so assertEquals also
     * checks their order.
     */
    private static List<Object> rows(String formId) {
        return ListView.open(formId).getRows().stream().map(DynamicObject::getPkValue).collect(Collectors.toList());
    }

    /**
     * Saves one money-income bill with the given pool type, paying channel and receiving channel,
     * and returns its id.
     */
    private static long bill(String pool, long pay, long receive) {
        return TestData.id("occba_moneyincome", "pooltype", pool, "paychannelid", pay, "receivechannel", receive);
    }

    @Test
    void eachListShowsItsBills() {
        TestData.reset();
        long user = TestData.login("U");
        long c1 = TestData.id("ocdbd_channel", "name", "C1");
        long c2 = TestData.id("ocdbd_channel", "name", "C2");
        long c3 = TestData.id("ocdbd_channel", "name", "C3");
        TestData.save("ocdbd_channeluser", "user", user, "channel", c1);
        // Only c2 carries isown; c1 is linked without the flag and c3 only through a B2B user,
        // which the lists below tell apart.
        TestData.save("ocdbd_channeluser", "user", user, "channel", c2, "isown", true);
        TestData.save("ocdbd_b2buser", "user", user, "channel", c3);
        long a1 = bill("A", c1, c2);
        long a2 = bill("A", c2, c3);
        long b1 = bill("B", c3, c2);
        long b2 = bill("B", c1, c3);
        // Expected: the main list shows both pool-A bills. The _s and _b2b lists show only b1,
        // paid by c3 to c2, and not b2, paid by c1 to c3. The channel list shows a2 and b2, both
        // received by c3.
        assertEquals(Arrays.asList(a1, a2), rows("occba_moneyincome"));
        assertEquals(Arrays.asList(b1), rows("occba_moneyincome_s"));
        assertEquals(Arrays.asList(b1), rows("occba_moneyincome_b2b"));
        assertEquals(Arrays.asList(a2, b2), rows("occba_channelmoneyincome"));
        // With bychanneluser set, the main list keeps only a1 (c1 to c2) and drops a2, which is
        // received by c3.
        TestData.params("bychanneluser");
        assertEquals(Arrays.asList(a1), rows("occba_moneyincome"));
    }
}
