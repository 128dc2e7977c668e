package kd.occ.occba.botp.baladjust;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.botp.plugin.args.AfterBuildDrawFilterEventArgs;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MemoryStore;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.occ.occba.TestData;
import kd.occ.occba.formplugin.botp.baladjust.RebateAccountPushBalAdjustConvertPlugin;

class RebateAccountPushBalAdjustConvertPluginTest {
    private static final String FORM = "occba_balanceadjust";
    private static final long BT = 1184064738158648320L;
    private final RebateAccountPushBalAdjustConvertPlugin plugin = new RebateAccountPushBalAdjustConvertPlugin();
    private long at, at2, bt2, org, rc;

    @BeforeEach
    void seed() {
        TestData.reset();
        at = TestData.id("ocdbd_incentiveaccount", "name", "A1");
        at2 = TestData.id("ocdbd_incentiveaccount", "name", "A2");
        TestData.save("bos_billtype", "id", BT, "billformid", FORM);
        bt2 = TestData.id("bos_billtype", "billformid", FORM);
        TestData.save("ocdbd_billtypeparam", "formid", FORM, "billtype", BT, "accounttype", at);
        TestData.save("ocdbd_billtypeparam", "formid", FORM, "billtype", bt2, "accounttype", at2);
        org = TestData.id("bos_org", "name", "O1");
        rc = TestData.id("ocdbd_channel", "name", "R1");
        plugin.setTgtMainType(MetadataServiceHelper.getDataEntityType(FORM));
    }

    private long account(long type, long o, long r, String pool) {
        return TestData.id("ocdbd_rebateaccount", "accounttype", type, "org", o, "receivechannel", r, "type", pool);
    }

    private List<Object> drawn(DynamicObject target) {
        AfterBuildDrawFilterEventArgs e = new AfterBuildDrawFilterEventArgs(target);
        plugin.afterBuildDrawFilter(e);
        if (e.getPlugFilter() == null) {
            return null;
        }
        List<Object> ids = new ArrayList<>();
        MemoryStore.select("ocdbd_rebateaccount", e.getPlugFilter().toArray()).forEach(a -> ids.add(a.getPkValue()));
        return ids;
    }

    private static DynamicObject bill(Object... values) {
        return TestData.set(BusinessDataServiceHelper.newDynamicObject(FORM), values);
    }

    @Test
    void drawFilterFollowsBillTypeAccountTypeAndHeader() {
        long match = account(at, org, rc, "B");
        account(at2, org, rc, "B");
        long otherOrg = account(at, TestData.id("bos_org"), rc, "B");
        long otherRc = account(at, org, TestData.id("ocdbd_channel"), "B");
        long otherType = account(at, org, rc, "A");
        assertEquals(Arrays.asList(match), drawn(bill("org", org, "receivechannel", rc, "adjusttype", "B")));
        assertEquals(Arrays.asList(match, otherOrg, otherRc, otherType), drawn(bill()));
        assertNull(drawn(bill("billtype", TestData.id("bos_billtype", "billformid", FORM))));
    }

    @Test
    void convertedBillsTakeBillTypeOfFirstRowAccountType() {
        DynamicObject mapped = bill();
        mapped.getDynamicObjectCollection("entryentity").addNew().set("accounttype", at2);
        DynamicObject unmapped = bill();
        unmapped.getDynamicObjectCollection("entryentity").addNew()
                .set("accounttype", TestData.id("ocdbd_incentiveaccount"));
        ExtendedDataEntitySet set = new ExtendedDataEntitySet();
        set.add(FORM, mapped);
        set.add(FORM, unmapped);
        plugin.afterConvert(new AfterConvertEventArgs(set));
        assertEquals(bt2, mapped.getLong("billtype_id"));
        assertEquals(BT, unmapped.getLong("billtype_id"));
    }
}
