/*
 * Checks two toolbar actions on the supplement list. tblquery opens the records list for exactly
 * one selected supplement, and suppcombine merges the selected supplements into the first. seed
 * saves s1 and s2 with the same org and item (5 and 7), s3 without an item, two records for s1 and
 * one for s2.
 */
package kd.occ.occba.itemsupplement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.list.ListShowParameter;
import kd.bos.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.occ.occba.TestData;

class ItemSupplementListTest {
    private long s1, s2, s3, r1, r3;

    @BeforeEach
    void seed() {
        TestData.reset();
        long org = TestData.id("bos_org", "name", "O1");
        long item = TestData.id("ocdbd_item", "name", "I1");
        s1 = TestData.id("occba_supplement", "org", org, "item", item, "supqty", 5, "availableqty", 5);
        s2 = TestData.id("occba_supplement", "org", org, "item", item, "supqty", 7, "availableqty", 7);
        s3 = TestData.id("occba_supplement", "org", org, "availableqty", 1);
        r1 = TestData.id("occba_suprecord", "supplement", s1);
        TestData.id("occba_suprecord", "supplement", s2);
        r3 = TestData.id("occba_suprecord", "supplement", s1);
    }

    @Test
    void queryOpensRecordsOfOneSupplement() {
        ListView l = ListView.open("occba_supplement");
        // With nothing selected, and then with two rows selected, tblquery gives a tip each time
        // and opens no form.
        l.clickItem("tblquery");
        l.select(s1, s2);
        l.clickItem("tblquery");
        assertEquals(2, l.getTips().size());
        assertTrue(l.getShownForms().isEmpty());
        l.select(s1);
        l.clickItem("tblquery");
        ListShowParameter p = (ListShowParameter) l.getShownForms().get(0);
        assertEquals("occba_suprecord", p.getBillFormId());
        // The filter passed to the records list, run against the store, must return exactly r1 and
        // r3, the two records of s1.
        QFilter f = p.getListFilterParameter().getFilter();
        assertEquals(Arrays.asList(r1, r3), Stream.of(BusinessDataServiceHelper.load("occba_suprecord", "id",
                f.toArray())).map(o -> o.getLong("id")).collect(Collectors.toList()));
    }

    @Test
    void combineMergesSelectedRows() {
        ListView l = ListView.open("occba_supplement");
        // With nothing selected, and then with one row selected, suppcombine gives a tip each time
        // and writes no message.
        l.clickItem("suppcombine");
        l.select(s1);
        l.clickItem("suppcombine");
        assertEquals(2, l.getTips().size());
        assertTrue(l.getMessages().isEmpty());
        // The refresh count is taken here so that only the refresh from the successful combine is
        // counted.
        int refreshed = l.getRefreshCount();
        l.select(s1, s2);
        l.clickItem("suppcombine");
        // s1 ends with available 5 + 7 = 12 and s2 is deleted. The list refreshes once, keeps s1
        // and s3, and clears the selection.
        assertEquals(12, BusinessDataServiceHelper.loadSingle(s1, "occba_supplement").getBigDecimal("availableqty").intValue());
        assertNull(BusinessDataServiceHelper.loadSingle(s2, "occba_supplement"));
        assertEquals(1, l.getMessages().size());
        assertEquals(refreshed + 1, l.getRefreshCount());
        assertEquals(2, l.getRows().size());
        assertTrue(l.getSelectedRows().isEmpty());
    }
}
