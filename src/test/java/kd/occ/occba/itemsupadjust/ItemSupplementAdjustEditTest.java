/*
 * Checks the item supplement adjustment bill. The tb_new button opens the supplement list filtered
 * by org and appends the picked supplements without duplicates, or adds one row directly when the
 * type is B and an account is set. Row edits reload the matching supplement and limit the adjust
 * quantity. seed creates an org, channels C1 and C2, a rebate account for C1, an item with
 * material and unit, and supplements for C1, C2 and C3 with available 5, 7 and 9.
 */
package kd.occ.occba.itemsupadjust;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormView;
import kd.bos.list.ListShowParameter;
import kd.occ.occba.TestData;

class ItemSupplementAdjustEditTest {
    private static final String TB = "advcontoolbarap";
    private long org, ch, ch2, acct, mat, unit, item, s1, s2, s3;

    @BeforeEach
    void seed() {
        TestData.reset();
        org = TestData.id("bos_org", "name", "O1");
        ch = TestData.id("ocdbd_channel", "name", "C1");
        ch2 = TestData.id("ocdbd_channel", "name", "C2");
        acct = TestData.id("ocdbd_rebateaccount", "channel", ch);
        mat = TestData.id("bd_material", "name", "M1");
        unit = TestData.id("bd_unit", "name", "U1");
        item = TestData.id("ocdbd_item", "material", mat, "baseunit", unit);
        s1 = sup(ch, 5);
        s2 = sup(ch2, 7);
        s3 = sup(TestData.id("ocdbd_channel", "name", "C3"), 9);
    }

    /**
     * sup saves a supplement for the shared org, item, material, unit and account with the given
     * channel and available quantity.
     */
    private long sup(long channel, int qty) {
        return TestData.id("occba_supplement", "org", org, "channel", channel, "item", item, "material", mat,
                "unitid", unit, "rebateaccount", acct, "availableqty", qty);
    }

    /**
     * open sets the org before the adjust type, so each test starts with both chosen.
     */
    private FormView open(String type) {
        FormView v = FormView.open("occba_itemsupadjust");
        v.getModel().setValue("org", org);
        v.getModel().setValue("adjusttype", type);
        return v;
    }

    private static DynamicObjectCollection rows(FormView v) {
        return v.getDataEntity().getDynamicObjectCollection("entryentity");
    }

    /**
     * picked wraps primary keys as the selection a closed list returns.
     */
    private static ListSelectedRowCollection picked(Object... pks) {
        ListSelectedRowCollection c = new ListSelectedRowCollection();
        for (Object pk : pks) {
            c.add(new ListSelectedRow(pk));
        }
        return c;
    }

    @Test
    void newAddsChosenSupplementsOnce() {
        FormView v = open("A");
        v.clickItem(TB, "tb_new");
        ListShowParameter p = (ListShowParameter) v.getShownForms().get(0);
        assertEquals("occba_supplement", p.getBillFormId());
        assertEquals(org, p.getCustomParam("org"));
        // The first pick adds s1 and s2 as rows 0 and 1.
        v.closeShownForm(picked(s1, s2));
        v.clickItem(TB, "tb_new");
        // s2 is already present, so only s3 is appended, giving three rows rather than four.
        v.closeShownForm(picked(s2, s3));
        DynamicObjectCollection rows = rows(v);
        assertEquals(3, rows.size());
        DynamicObject r = rows.get(1);
        assertEquals(s2, r.getLong("itemsupplement_id"));
        // The row's customer is the supplement's channel, here C2 for s2 with available 7.
        assertEquals(ch2, r.getLong("customer_id"));
        assertEquals(item, r.getLong("item_id"));
        assertEquals(unit, r.getLong("unit_id"));
        assertEquals(7, r.getBigDecimal("availableqty").intValue());
        assertEquals(s3, rows.get(2).getLong("itemsupplement_id"));
    }

    @Test
    void newChecksOrgTypeAndAccount() {
        FormView v = FormView.open("occba_itemsupadjust");
        v.getModel().setValue("adjusttype", "A");
        v.clickItem(TB, "tb_new");
        v.getModel().setValue("org", org);
        v.getModel().setValue("adjusttype", null);
        v.clickItem(TB, "tb_new");
        v.getModel().setValue("adjusttype", "B");
        v.clickItem(TB, "tb_new");
        // The three presses, in order, lack the org, lack the adjust type, and use type B without
        // an account; none of them opens a form or adds a row.
        assertEquals(Arrays.asList("请先选择结算组织。", "请先选择调整类型。",
                "调整类型为“新增账户”时，请先选择资金池余额。"), v.getMessages());
        assertTrue(v.getShownForms().isEmpty());
        assertTrue(rows(v).isEmpty());
        // With the account chosen, type B adds one row directly, taking the account's channel C1
        // as customer.
        v.getModel().setValue("account", acct);
        v.clickItem(TB, "tb_new");
        assertEquals(1, rows(v).size());
        assertEquals(ch, rows(v).get(0).getLong("customer_id"));
    }

    @Test
    void rowReloadsAndAdjusts() {
        FormView v = open("A");
        IDataModel m = v.getModel();
        m.setValue("account", acct);
        // A new row takes the account's channel C1 and has no supplement until an item is set.
        m.createNewEntryRow("entryentity");
        DynamicObject r = rows(v).get(0);
        assertEquals(ch, r.getLong("customer_id"));
        assertEquals(0, r.getLong("itemsupplement_id"));
        // Setting the item fills material and unit and finds s1, the supplement for this org, C1
        // and the item, with available 5.
        m.setValue("item", item, 0);
        assertEquals(mat, r.getLong("material_id"));
        assertEquals(unit, r.getLong("unit_id"));
        assertEquals(s1, r.getLong("itemsupplement_id"));
        assertEquals(5, r.getBigDecimal("availableqty").intValue());
        // An adjustment of -7 exceeds available 5, so a tip is shown and adjustqty is reset to
        // zero; -3 then gives afterqty 5 - 3 = 2.
        m.setValue("adjustqty", new BigDecimal(-7), 0);
        assertEquals(1, v.getTips().size());
        assertEquals(0, r.getBigDecimal("adjustqty").signum());
        m.setValue("adjustqty", new BigDecimal(-3), 0);
        assertEquals(2, r.getBigDecimal("afterqty").intValue());
        // Changing the customer to C2 reloads s2 with available 7.
        m.setValue("customer", ch2, 0);
        assertEquals(s2, r.getLong("itemsupplement_id"));
        assertEquals(7, r.getBigDecimal("availableqty").intValue());
        // An item with no supplement clears both the link and the available quantity.
        m.setValue("item", TestData.id("ocdbd_item", "name", "I2"), 0);
        assertEquals(0, r.getLong("itemsupplement_id"));
        assertEquals(0, r.getBigDecimal("availableqty").signum());
        // Switching the adjust type clears all entry rows.
        m.setValue("adjusttype", "B");
        assertTrue(rows(v).isEmpty());
    }
}
