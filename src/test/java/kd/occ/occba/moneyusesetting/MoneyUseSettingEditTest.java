/*
 * Tests the occba_moneyusesetting edit form. It covers how control type, control time and
 * update-money time keep in step and which time field is enabled, and how the add-row button turns
 * chosen supply relations into entry rows. It also covers how the bill-type F7 depends on the
 * chosen bill entity, and what a stored record shows when opened. seed leaves two supply relations
 * plus one authorisation with enable 0. supplierList runs the filter of the last list the form
 * opened against the in-memory store.
 */
package kd.occ.occba.moneyusesetting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormView;
import kd.bos.form.field.ComboEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MemoryStore;
import kd.occ.occba.TestData;

class MoneyUseSettingEditTest {
    private static final String FORM = "occba_moneyusesetting";
    /**
     * Ids of the two supply relations seed creates, in creation order.
     */
    private long r1;
    private long r2;

    @BeforeEach
    void seed() {
        TestData.reset();
        r1 = relation();
        r2 = relation();
        // A third authorisation with enable 0 and no channels, which the supplier list is expected
        // to leave out.
        TestData.save("ocdbd_channel_authorize", "enable", "0");
    }

    /**
     * Saves an authorisation with a new sale org, sale channel and order channel and
     * supplyrelation 1, and returns its id.
     */
    private static long relation() {
        return TestData.id("ocdbd_channel_authorize", "saleorg", TestData.id("bos_org"), "salechannel", TestData.id("ocdbd_channel"),
                "orderchannel", TestData.id("ocdbd_channel"), "supplyrelation", "1");
    }

    /**
     * Asserts that exactly one of the two time fields is enabled: updatemoneytime when the flag is
     * true, controltime otherwise.
     */
    private static void enabled(FormView v, boolean updateMoneyTime) {
        assertEquals(updateMoneyTime, v.isEnabled("updatemoneytime"));
        assertEquals(!updateMoneyTime, v.isEnabled("controltime"));
    }

    private static List<Object> supplierList(FormView v) {
        // The last form shown must be an ocdbd_supplier list. Its QFilters are applied to
        // ocdbd_channel_authorize, so the result is authorisation ids.
        ListShowParameter p = (ListShowParameter) v.getShownForms().get(v.getShownForms().size() - 1);
        assertEquals("ocdbd_supplier", p.getBillFormId());
        return MemoryStore.select("ocdbd_channel_authorize", p.getListFilterParameter().getQFilters().toArray(new QFilter[0]))
                .stream().map(DynamicObject::getPkValue).collect(Collectors.toList());
    }

    @Test
    void controlTypeAndTimeFollowEachOther() {
        FormView v = FormView.open(FORM);
        enabled(v, true);
        // Control type 3 is expected to set both times to 1 and swap which time field is enabled.
        v.getModel().setValue("controltype", "3");
        assertEquals("1", v.getModel().getValue("controltime"));
        assertEquals("1", v.getModel().getValue("updatemoneytime"));
        enabled(v, false);
        // Control time 0 is refused here: both values stay 1 and exactly one tip is shown.
        v.getModel().setValue("controltime", "0");
        assertEquals("1", v.getModel().getValue("controltime"));
        assertEquals("1", v.getModel().getValue("updatemoneytime"));
        assertEquals(Collections.singletonList("设置控制时点不能选择【无】，只能选择提交或审核。"), v.getTips());
        // A control time the form accepts is copied into updatemoneytime.
        v.getModel().setValue("controltime", "2");
        assertEquals("2", v.getModel().getValue("updatemoneytime"));
        // Control type 0 resets both times to 0 and re-enables updatemoneytime; no new tip
        // appears, so the count stays one.
        v.getModel().setValue("controltype", "0");
        assertEquals("0", v.getModel().getValue("controltime"));
        assertEquals("0", v.getModel().getValue("updatemoneytime"));
        enabled(v, true);
        assertEquals(1, v.getTips().size());
    }

    @Test
    void addRowAddsChosenSupplierRelations() {
        FormView v = FormView.open(FORM);
        // addrow opens the supplier list. Closing it with r2 then r1 selected still gives rows r1
        // then r2, with row 0 copying r1's relation id, supply relation, sale org, sale channel
        // and order channel.
        v.clickItem("advcontoolbarap", "addrow");
        assertEquals(Arrays.asList(r1, r2), supplierList(v));
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        rows.add(new ListSelectedRow(r2));
        rows.add(new ListSelectedRow(r1));
        v.closeShownForm(rows);
        DynamicObject row = v.getModel().getEntryRowEntity("entryentity", 0);
        DynamicObject rel = MemoryStore.find("ocdbd_channel_authorize", r1);
        assertEquals(r1, row.getLong("supplyrelationid_id"));
        assertEquals("1", row.getString("supplyrelation"));
        assertEquals(rel.getLong("saleorg_id"), row.getLong("saleorgid_id"));
        assertEquals(rel.getLong("salechannel_id"), row.getLong("salechannelid_id"));
        assertEquals(rel.getLong("orderchannel_id"), row.getLong("orderchannelid_id"));
        assertEquals(r2, v.getModel().getEntryRowEntity("entryentity", 1).getLong("supplyrelationid_id"));
        // Once both relations are in the entry the list offers none, and closing it with null adds
        // no row.
        v.clickItem("advcontoolbarap", "addrow");
        assertTrue(supplierList(v).isEmpty());
        v.closeShownForm(null);
        assertEquals(2, v.getModel().getEntryEntity("entryentity").size());
    }

    @Test
    void billTypeF7FollowsBillEntity() {
        TestData.save("bos_entityobject", "id", "sm_order");
        long t1 = TestData.id("bos_billtype", "billformid", "sm_order");
        TestData.save("bos_billtype", "billformid", "ar_bill");
        FormView v = FormView.open(FORM);
        // Before a bill entity is chosen the bill-type F7 does not open and a tip is shown
        // instead.
        assertNull(v.openF7("billtypeid"));
        assertEquals(Collections.singletonList("请先选择资金使用单据。"), v.getTips());
        v.getModel().setValue("billentityid", "sm_order");
        // With sm_order chosen, only bill types of that form are offered: t1, and not the ar_bill
        // type.
        assertEquals(Collections.singletonList(t1), v.openF7("billtypeid"));
        v.getModel().setValue("billtypeid", t1);
        // Clearing the bill entity also clears the bill type chosen earlier.
        v.getModel().setValue("billentityid", null);
        assertNull(v.getModel().getValue("billtypeid"));
    }

    @Test
    void loadedRecordGetsEnableStatesAndHiddenItem() {
        // A stored record with control type 2 and time 1 opens with controltime enabled, option 1
        // of controltype hidden and option 2 visible.
        long pk = TestData.id(FORM, "controltype", "2", "controltime", "1");
        FormView v = FormView.open(FORM, pk);
        enabled(v, false);
        ComboEdit type = v.getControl("controltype");
        assertFalse(type.isItemVisible("1"));
        assertTrue(type.isItemVisible("2"));
    }
}
