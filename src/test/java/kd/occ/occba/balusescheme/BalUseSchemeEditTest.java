/*
 * Drives the balance use scheme edit form. open() registers three entity objects and sets them as
 * the target, use and record entities. It then gives each of the three entries three rows and
 * makes a different row current in each. Tests click field pickers and check two things: which
 * entity the offered field tree was built from, and what column, full path and name the returned
 * field writes to the current row. They also check how a click on fieldformuladesc picks a dialog
 * by column, value type and match mode and stores the answer. The last test checks that a filter
 * grid condition survives save and reopen.
 */
package kd.occ.occba.balusescheme;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.botp.CRFormula;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.FilterGrid;
import kd.bos.list.ListShowParameter;
import kd.occ.occba.TestData;

class BalUseSchemeEditTest {
    private FormView v;
    /**
     * The open form view and its model, recreated before every test.
     */
    private IDataModel m;

    @BeforeEach
    void open() {
        TestData.reset();
        v = FormView.open("occba_balusescheme");
        m = v.getModel();
        // Each pair is a header field and the entity number that is saved as an entity object and
        // then set into that field.
        String[][] forms = {{"usetargetentity", "occba_balanceadjust"}, {"useentity", "occba_flowrecord"},
            {"userecordentity", "occba_moneyincome"}};
        for (String[] f : forms) {
            TestData.save("bos_entityobject", "id", f[1], "number", f[1]);
            m.setValue(f[0], f[1]);
        }
        String[] entries = {"valentity", "entryentity", "wbackentity"};
        // Entry i gets row i current, so cols() reads valentity row 0, entryentity row 1 and
        // wbackentity row 2.
        for (int i = 0; i < entries.length; i++) {
            m.batchCreateNewEntryRow(entries[i], 3);
            m.setEntryCurrentRowIndex(entries[i], i);
        }
    }

    /** Clicks the picker, hands back the field; returns the entity the offered tree was built from. */
    private String pick(String key, String field) {
        v.click(key);
        FormShowParameter p = last();
        assertEquals("botp_selectfield", p.getFormId());
        v.closeShownForm(field);
        // The offered tree arrives as JSON in the treenodes custom param, and its root node id is
        // the entity number.
        return SerializationUtils.fromJsonString((String) p.getCustomParams().get("treenodes"), TreeNode.class).getId();
    }

    private FormShowParameter last() {
        return v.getShownForms().get(v.getShownForms().size() - 1);
    }

    /**
     * Reads the prefix's col, fullcol and colname from the entry's current row, joined by spaces.
     */
    private String cols(String prefix, String entry) {
        int row = m.getEntryCurrentRowIndex(entry);
        return m.getValue(prefix + "col", row) + " " + m.getValue(prefix + "fullcol", row) + " " + m.getValue(prefix + "colname", row);
    }

    /**
     * Reads row 1, which open() made the current row of entryentity.
     */
    private String formula() {
        return m.getValue("fieldformula", 1) + " " + m.getValue("fieldformuladesc", 1);
    }

    @Test
    void fieldPickersWriteColPathAndName() {
        assertEquals("occba_balanceadjust", pick("usetargetcol", "adjustamount"));
        // An entry-level field gets entryentity. in both full path and name. Header fields such as
        // id, billno and sumrecamount keep the bare key, though id's name differs from its key.
        assertEquals("adjustamount entryentity.adjustamount entryentity.adjustamount", cols("usetarget", "entryentity"));
        assertEquals("occba_flowrecord", pick("usecol", "id"));
        assertEquals("id id 内码", cols("use", "entryentity"));
        assertEquals("occba_moneyincome", pick("recordcol", "recamount"));
        assertEquals("recamount entryentity.recamount entryentity.recamount", cols("record", "valentity"));
        assertEquals("occba_flowrecord", pick("wusecol", "billno"));
        assertEquals("billno billno billno", cols("wuse", "wbackentity"));
        assertEquals("occba_moneyincome", pick("wuserecordcol", "sumrecamount"));
        assertEquals("sumrecamount sumrecamount sumrecamount", cols("wuserecord", "wbackentity"));
        // Only the current row is written, so row 0 of entryentity stays empty.
        assertNull(m.getValue("usetargetcol", 0));
    }

    @Test
    void sourceColEntityFollowsCalculateFieldAndRecordPath() {
        // With calculatefield A, sourcecol offers the record entity.
        m.setValue("calculatefield", "A", 0);
        assertEquals("occba_moneyincome", pick("sourcecol", "recamount"));
        assertEquals("recamount entryentity.recamount entryentity.recamount", cols("source", "valentity"));
        m.setValue("calculatefield", "B", 0);
        m.setValue("recordfullcol", "entryentity.recamount", 0);
        // With B, the entity depends on the record full path. An entryentity. path yields the
        // target entity, and the bare billno path below yields the use entity.
        assertEquals("occba_balanceadjust", pick("sourcecol", "org"));
        m.setValue("recordfullcol", "billno", 0);
        assertEquals("occba_flowrecord", pick("sourcecol", "id"));
        assertEquals("id id 内码", cols("source", "valentity"));
    }

    @Test
    void formulasAndConstantsComeBack() {
        m.setValue("usetargetcol", "billno", 1);
        // For billno with the default value type, clicking the description opens nothing, and
        // typed text is copied into fieldformula.
        v.click("fieldformuladesc");
        assertTrue(v.getShownForms().isEmpty());
        m.setValue("fieldformuladesc", "X1", 1);
        assertEquals("X1", m.getValue("fieldformula", 1));
        m.setValue("usetargetcol", "org", 1);
        m.setValue("valuetype", "3", 1);
        v.click("fieldformuladesc");
        // Value type 3 on the org column opens a bos_org list. The picked row's id and name become
        // formula and description, e.g. "7 Org7".
        assertEquals("bos_org", ((ListShowParameter) last()).getBillFormId());
        ListSelectedRow row = new ListSelectedRow(7L);
        row.setName("Org7");
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        rows.add(row);
        v.closeShownForm(rows);
        assertEquals("7 Org7", formula());

        m.setValue("usetargetcol", "adjusttype", 1);
        m.setValue("matchmode", "=", 1);
        v.click("fieldformuladesc");
        // On a combo column with match mode "=", ide_comboitemsselect opens with the combo items.
        // The CRFormula JSON it returns supplies expression and translation.
        assertEquals("ide_comboitemsselect", last().getFormId());
        List<Map<String, Object>> items = (List<Map<String, Object>>) last().getCustomParams().get("comboProp");
        assertEquals("A B", items.get(0).get("Value") + " " + items.get(1).get("Name"));
        CRFormula f = new CRFormula();
        f.setExpression("B");
        f.setExprTran("Bee");
        v.closeShownForm(SerializationUtils.toJsonString(f));
        assertEquals("B Bee", formula());
        // the row is a formula (type 1) when the answer comes back: the JSON is stored
        v.click("fieldformuladesc");
        m.setValue("valuetype", "1", 1);
        v.closeShownForm(SerializationUtils.toJsonString(f));
        // Here the value type changes between click and answer. The type at answer time decides
        // the outcome, so type 1 stores the whole JSON as formula and the translation as
        // description.
        assertEquals(SerializationUtils.toJsonString(f) + " Bee", formula());

        m.setValue("valuetype", "3", 1);
        m.setValue("usetargetcol", "billstatus", 1);
        m.setValue("matchmode", "in", 1);
        v.click("fieldformuladesc");
        FormView child = v.getChild();
        assertEquals("occba_comboitemsselect", child.getFormShowParameter().getFormId());
        // Match mode "in" opens occba_comboitemsselect as a child view with one row per combo
        // item, three here.
        assertEquals(3, child.getModel().getEntryEntity("entryentity").size());
        ((EntryGrid) child.getControl("entryentity")).selectRows(0, 2);
        child.click("btnok");
        assertTrue(child.isClosed());
        // Selecting rows 0 and 2 and pressing OK closes the child and writes the comma-joined
        // values to both fields.
        assertEquals("A,C A,C", formula());
    }

    @Test
    void filterConditionIsSavedAndRestored() {
        FilterGrid grid = (FilterGrid) v.getControl("filtergridap");
        // A filter row on billno is added straight into the grid state so that save has something
        // to persist.
        grid.getFilterGridState().getFilterCondition().getFilterRow().add(Collections.singletonMap("FieldName", "billno"));
        v.invokeOperation("save", true);
        FormView again = FormView.open("occba_balusescheme", v.getDataEntity().getPkValue());
        FilterGrid restored = (FilterGrid) again.getControl("filtergridap");
        // The reopened grid is bound to the use entity and restores the saved row.
        assertEquals("occba_flowrecord", restored.getEntityNumber());
        assertEquals("billno", restored.getFilterGridState().getFilterCondition().getFilterRow().get(0).get("FieldName"));
    }
}
