/*
 * Checks the check-account return bill on its own form and from its list. Opened with
 * "feedbackparams", a new bill takes the user's B2B channel and gets one entry row per feedback
 * map. Confirming moves backstatus from A to B and stamps the operator and operate time. From the
 * list, confirmoplist needs a selection and opens the opinion dialog with the selected ids, and OK
 * writes the opinion together with the same stamps onto every selected bill. seed ties user u1 to
 * channel C1 through ocdbd_b2buser.
 */
package kd.occ.occba.checkaccountback;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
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
import kd.bos.list.ListView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.occ.occba.TestData;

public class CheckAccountBackTest {
    private long user;
    private long ch;

    @BeforeEach
    void seed() {
        TestData.reset();
        user = TestData.login("u1");
        ch = TestData.id("ocdbd_channel", "name", "C1");
        TestData.save("ocdbd_b2buser", "user", user, "channel", ch);
    }

    /**
     * feedback builds one map in the shape the form reads from the custom parameter. Its keys
     * match the entry fields checked later, the source bill id is always 7, and the amount string
     * is parsed into a BigDecimal so the comparison uses the same scale.
     */
    private static Map<String, Object> feedback(String billNo, String amount) {
        Map<String, Object> m = new HashMap<>();
        m.put("srcbillno", billNo);
        m.put("srcbillid", 7L);
        m.put("payableamount", new BigDecimal(amount));
        m.put("remark", "wrong");
        return m;
    }

    @Test
    void newReturnTakesFeedbackRowsAndConfirmStampsIt() {
        FormShowParameter p = new FormShowParameter();
        p.setFormId("occba_checkaccountback");
        p.setCustomParam("feedbackparams", Arrays.asList(feedback("S1", "5"), feedback("S2", "6")));
        FormView v = FormView.open(p);
        DynamicObject bill = v.getDataEntity();
        // The channel comes from the ocdbd_b2buser link made in seed, not from the feedback maps.
        assertEquals(ch, bill.getLong("channel_id"));
        assertEquals(2, bill.getDynamicObjectCollection("entryentity").size());
        // Entry rows keep the order of the feedback list, so the second row carries S2 and amount
        // 6.
        assertEquals("S2", bill.getDynamicObjectCollection("entryentity").get(1).getString("srcbillno"));
        assertEquals(new BigDecimal("6"), bill.getDynamicObjectCollection("entryentity").get(1).getBigDecimal("payableamount"));

        // With false the operation leaves the in-form status at A; only the run with true yields a
        // stored B.
        v.invokeOperation("confirmop", false);
        assertEquals("A", bill.getString("backstatus"));
        v.invokeOperation("confirmop", true);
        // The bill is reloaded from the store so the asserts see saved values rather than the open
        // form's entity.
        DynamicObject saved = BusinessDataServiceHelper.loadSingle(bill.getPkValue(), "occba_checkaccountback");
        assertEquals("B", saved.getString("backstatus"));
        assertEquals(user, saved.getLong("operator_id"));
        assertNotNull(saved.getDate("operatetime"));
    }

    @Test
    void listConfirmOpensOpinionForSelectedAndOkWritesThem() {
        long a = TestData.id("occba_checkaccountback", "channel", ch);
        long b = TestData.id("occba_checkaccountback", "channel", ch);
        // This bill belongs to channel C2, which the user is not linked to, so the list shows only
        // the two C1 bills.
        TestData.save("occba_checkaccountback", "channel", TestData.id("ocdbd_channel", "name", "C2"));
        ListView l = ListView.open("occba_checkaccountback");
        assertEquals(2, l.getRows().size());

        // With nothing selected the operation gives one tip and opens no child form.
        l.invokeOperation("confirmoplist", true);
        assertEquals(1, l.getTips().size());
        assertNull(l.getChild());

        l.select(a, b);
        l.invokeOperation("confirmoplist", true);
        FormView opinion = l.getChild();
        assertEquals("occba_checkopinion", opinion.getFormShowParameter().getFormId());
        // customids carries the selected primary keys in selection order.
        assertEquals(Arrays.asList((Object) a, b), opinion.getFormShowParameter().getCustomParam("customids"));
        opinion.getModel().setValue("opinion", "agreed");
        opinion.click("btnok");
        // Each selected bill is reloaded to prove that the opinion, status B and both stamps were
        // saved for every id.
        for (long id : new long[] {a, b}) {
            DynamicObject saved = BusinessDataServiceHelper.loadSingle(id, "occba_checkaccountback");
            assertEquals("agreed", saved.getString("opinion"));
            assertEquals("B", saved.getString("backstatus"));
            assertEquals(user, saved.getLong("operator_id"));
            assertNotNull(saved.getDate("operatetime"));
        }
    }
}
