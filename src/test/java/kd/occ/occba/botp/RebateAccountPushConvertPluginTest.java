/*
 * Runs the same checks on two convert plugins. Each CSV row names a plugin class under
 * kd.occ.occba.formplugin.botp, the target form, its bill type id, and the header field matched
 * against an account's pool type. seed() resets the store and creates account types A1 and A2. It
 * maps the given bill type to A1 and a second bill type of the form to A2, then builds the plugin
 * by reflection and gives it the form's entity type. drawn() runs afterBuildDrawFilter on a target
 * bill and lists the ids of the rebate accounts the resulting filter selects, or null when the
 * plugin sets no filter.
 */
package kd.occ.occba.botp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterBuildDrawFilterEventArgs;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MemoryStore;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.occ.occba.TestData;

/** The push from rebate accounts to balance adjustment and balance occupation bills. */
class RebateAccountPushConvertPluginTest {
    private static final String ADJUST = "baladjust.RebateAccountPushBalAdjustConvertPlugin, occba_balanceadjust, 1184064738158648320, adjusttype";
    /**
     * Columns are the plugin class relative to the botp package, the form id, the bill type id and
     * the pool field name.
     */
    private static final String OCCUPY = "baloccupy.RebateAccountPushBalOccupyConvertPlugin, occba_occupybalance_pp, 1184064738158648322, occupytype";
    private AbstractConvertPlugIn plugin;
    private String form;
    private long at;
    private long at2;
    /**
     * The form's second bill type, which seed() maps to account type A2.
     */
    private long bt2;

    private void seed(String pluginName, String formId, long billType) throws ReflectiveOperationException {
        TestData.reset();
        form = formId;
        at = TestData.id("ocdbd_incentiveaccount", "name", "A1");
        at2 = TestData.id("ocdbd_incentiveaccount", "name", "A2");
        TestData.save("bos_billtype", "id", billType, "billformid", form);
        bt2 = TestData.id("bos_billtype", "billformid", form);
        TestData.save("ocdbd_billtypeparam", "formid", form, "billtype", billType, "accounttype", at);
        TestData.save("ocdbd_billtypeparam", "formid", form, "billtype", bt2, "accounttype", at2);
        plugin = (AbstractConvertPlugIn) Class.forName("kd.occ.occba.formplugin.botp." + pluginName)
                .getDeclaredConstructor().newInstance();
        plugin.setTgtMainType(MetadataServiceHelper.getDataEntityType(form));
    }

    /**
     * Saves a rebate account with the given type, org, receive channel and pool type, and returns
     * its id.
     */
    private long account(long type, long org, long rc, String pool) {
        return TestData.id("ocdbd_rebateaccount", "accounttype", type, "org", org, "receivechannel", rc, "type", pool);
    }

    private List<Object> drawn(DynamicObject target) {
        AfterBuildDrawFilterEventArgs e = new AfterBuildDrawFilterEventArgs(target);
        plugin.afterBuildDrawFilter(e);
        if (e.getPlugFilter() == null) {
            return null;
        }
        List<Object> ids = new ArrayList<>();
        // The plugin filter is applied to the stored accounts, and their ids are collected in the
        // order the store returns them.
        MemoryStore.select("ocdbd_rebateaccount", e.getPlugFilter().toArray()).forEach(a -> ids.add(a.getPkValue()));
        return ids;
    }

    private DynamicObject bill(Object... values) {
        // A new target bill with the given field/value pairs set.
        return TestData.set(BusinessDataServiceHelper.newDynamicObject(form), values);
    }

    @ParameterizedTest
    @CsvSource({ADJUST, OCCUPY})
    void drawFilterFollowsBillTypeAccountTypeAndHeader(String pluginName, String formId, long billType, String poolField)
            throws ReflectiveOperationException {
        seed(pluginName, formId, billType);
        long org = TestData.id("bos_org", "name", "O1");
        long rc = TestData.id("ocdbd_channel", "name", "R1");
        long match = account(at, org, rc, "B");
        account(at2, org, rc, "B");
        long otherOrg = account(at, TestData.id("bos_org"), rc, "B");
        long otherRc = account(at, org, TestData.id("ocdbd_channel"), "B");
        long otherType = account(at, org, rc, "A");
        // A filled header narrows the draw to the one A1 account with the same org, channel and
        // pool. The A2 account is left out.
        assertEquals(Arrays.asList(match), drawn(bill("org", org, "receivechannel", rc, poolField, "B")));
        // With org and channel blank and the pool empty, only the account type limits the draw, so
        // all four A1 accounts come back.
        assertEquals(Arrays.asList(match, otherOrg, otherRc, otherType), drawn(bill(poolField, "")));
        // A third bill type of the form has no param row, so the plugin sets no filter at all.
        assertNull(drawn(bill("billtype", TestData.id("bos_billtype", "billformid", form))));
    }

    @ParameterizedTest
    @CsvSource({ADJUST, OCCUPY})
    void convertedBillsTakeBillTypeOfFirstRowAccountType(String pluginName, String formId, long billType, String poolField)
            throws ReflectiveOperationException {
        seed(pluginName, formId, billType);
        DynamicObject mapped = bill();
        mapped.getDynamicObjectCollection("entryentity").addNew().set("accounttype", at2);
        DynamicObject unmapped = bill();
        unmapped.getDynamicObjectCollection("entryentity").addNew()
                .set("accounttype", TestData.id("ocdbd_incentiveaccount"));
        DynamicObject noRows = bill();
        ExtendedDataEntitySet set = new ExtendedDataEntitySet();
        for (DynamicObject b : new DynamicObject[] {mapped, unmapped, noRows}) {
            set.add(form, b);
        }
        // afterConvert sets each bill's type from the account type of its first entry row. A2 maps
        // to bt2. An account type with no param row, or a bill with no rows, keeps the bill type
        // passed in.
        plugin.afterConvert(new AfterConvertEventArgs(set));
        assertEquals(bt2, mapped.getLong("billtype_id"));
        assertEquals(billType, unmapped.getLong("billtype_id"));
        assertEquals(billType, noRows.getLong("billtype_id"));
    }
}
