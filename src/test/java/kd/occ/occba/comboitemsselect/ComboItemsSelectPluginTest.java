/*
 * Checks the combo item selection dialog, which gets a "comboProp" list of Value/Name maps and
 * shows one grid row per item. It returns JSON for a CRFormula whose expression holds the chosen
 * values and whose description holds their captions, each joined by commas in row order.
 */
package kd.occ.occba.comboitemsselect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.botp.CRFormula;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.control.EntryGrid;
import kd.occ.occba.TestData;

class ComboItemsSelectPluginTest {

    @BeforeEach
    void reset() {
        TestData.reset();
    }

    /**
     * open passes three items in fixed order, A/Brand, B/Channel and C/Other, so grid row 1 holds
     * Channel.
     */
    private static FormView open() {
        List<Map<String, Object>> items = new ArrayList<>();
        for (String[] vn : new String[][] {{"A", "Brand"}, {"B", "Channel"}, {"C", "Other"}}) {
            Map<String, Object> item = new HashMap<>();
            item.put("Value", vn[0]);
            item.put("Name", vn[1]);
            items.add(item);
        }
        FormShowParameter p = new FormShowParameter();
        p.setFormId("occba_comboitemsselect");
        p.getCustomParams().put("comboProp", items);
        return FormView.open(p);
    }

    /**
     * returned requires the dialog to be closed and joins expression and description with "|" so
     * one string checks both.
     */
    private static String returned(FormView v) {
        assertTrue(v.isClosed());
        CRFormula f = SerializationUtils.fromJsonString((String) v.getReturnData(), CRFormula.class);
        return f.getExpression() + "|" + f.getExprDesc();
    }

    @Test
    void okReturnsSelectedValuesAndCaptions() {
        FormView v = open();
        assertEquals("Channel", v.getModel().getValue("fcaption", 1));
        ((EntryGrid) v.getControl("entryentity")).selectRows(0, 2);
        v.click("btnok");
        // Selecting rows 0 and 2 gives values A,C and captions Brand,Other.
        assertEquals("A,C|Brand,Other", returned(v));
    }

    @Test
    void doubleClickReturnsTheRowAndNoSelectionReturnsEmpty() {
        FormView v = open();
        ((EntryGrid) v.getControl("entryentity")).doubleClickRow(1);
        // A double click returns that row alone without pressing OK.
        assertEquals("B|Channel", returned(v));
        FormView none = open();
        none.click("btnok");
        // With no selection both parts are empty, so the joined result is just "|".
        assertEquals("|", returned(none));
    }
}
