/*
 * Checks the money income edit form. It covers the entry amount total, the default settle org on
 * each row, receiving and paying account fields that fill and clear together, and the payer bank
 * list that fills the pay account from a customer bank entry. It also checks that the pay channel
 * F7 is limited by the bychanneluser parameter.
 */
package kd.occ.occba.moneyincome;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormView;
import kd.bos.list.ListShowParameter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.occ.occba.TestData;

class MoneyIncomeEditTest {
    private long bank;

    @BeforeEach
    void setUp() {
        TestData.reset();
        bank = TestData.id("bd_bank", "name", "B1");
    }

    @Test
    void amountsSumAndRowsTakeMoneyOrg() {
        // The org with id 1 is what both the first row and later rows take as settle org.
        TestData.save("bos_org", "id", 1L, "name", "O1");
        FormView v = FormView.open("occba_moneyincome");
        IDataModel m = v.getModel();
        assertEquals(1L, m.getValue("settleorgid_id", 0));
        m.setValue("recamount", new BigDecimal("100"), 0);
        int row = m.createNewEntryRow("entryentity");
        assertEquals(1L, m.getValue("settleorgid_id", row));
        m.setValue("recamount", new BigDecimal("50.5"), row);
        // The total is 100 + 50.5 = 150.5, and after row 0 is deleted it is recomputed to 50.5.
        assertEquals(new BigDecimal("150.5"), m.getValue("sumrecamount"));
        m.deleteEntryRow("entryentity", 0);
        assertEquals(new BigDecimal("50.5"), m.getValue("sumrecamount"));
    }

    @Test
    void accountsFillAndClear() {
        long acc = TestData.id("bd_bankaccount", "bankaccountnumber", "6222", "bank", bank);
        FormView v = FormView.open("occba_moneyincome");
        IDataModel m = v.getModel();
        // Clicking the recaccount text opens the F7 bound to recaccountid.
        v.click("recaccount");
        assertEquals("recaccountid", v.getLastF7Key());
        // Picking an account fills its number and bank name, and clearing the number text clears
        // both the id and the bank.
        m.setValue("recaccountid", acc);
        assertEquals("6222", m.getValue("recaccount"));
        assertEquals("B1", m.getValue("recbank"));
        m.setValue("recaccount", "");
        assertNull(m.getValue("recaccountid"));
        assertNull(m.getValue("recbank"));
        m.setValue("payaccountid", 7L);
        m.setValue("f7_payerbank", bank);
        // Typing pay account text resets payaccountid to 0 and clears the payer bank. Choosing a
        // payer customer afterwards clears the typed pay account.
        m.setValue("payaccount", "x");
        assertEquals(0L, m.getValue("payaccountid"));
        assertNull(m.getValue("f7_payerbank"));
        m.setValue("payaccount", "y");
        m.setValue("paycustomerid", TestData.id("bd_customer", "name", "K"));
        assertNull(m.getValue("payaccount"));
    }

    @Test
    void payerBankListFillsPayAccount() {
        DynamicObject cust = BusinessDataServiceHelper.newDynamicObject("bd_customer");
        // The first bank entry is left empty so the test proves the picked entry's id is used
        // rather than the first row.
        cust.getDynamicObjectCollection("entry_bank").addNew();
        TestData.set(cust.getDynamicObjectCollection("entry_bank").addNew(),
                "bankaccount", "9001", "accountname", "Payer", "bank", bank);
        SaveServiceHelper.save(new DynamicObject[] {cust});
        long entry = cust.getDynamicObjectCollection("entry_bank").get(1).getLong("id");
        FormView v = FormView.open("occba_moneyincome");
        IDataModel m = v.getModel();
        m.setValue("paycustomerid", cust.getPkValue());
        v.click("payaccount");
        ListShowParameter p = (ListShowParameter) v.getShownForms().get(0);
        assertEquals("bd_customer", p.getBillFormId());
        // The list filter accepts the chosen customer.
        assertTrue(p.getListFilterParameter().getFilter().test(cust));
        m.setValue("payaccount", "old");
        // Closing the list with no selection keeps the existing pay account text.
        v.closeShownForm(null);
        assertEquals("old", m.getValue("payaccount"));
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        rows.add(new ListSelectedRow(cust.getPkValue()));
        rows.get(0).setEntryPrimaryKeyValue(entry);
        // The selection carries both the customer pk and the entry pk, and the account number,
        // bank, account name and ids all come from that entry.
        v.closeShownForm(rows);
        assertEquals("9001", m.getValue("payaccount"));
        assertEquals("B1", m.getValue("paybank"));
        assertEquals("Payer", m.getValue("reaccountname"));
        assertEquals(entry, m.getValue("payaccountid"));
        assertEquals(bank, m.getValue("f7_payerbank_id"));
    }

    @Test
    void payChannelF7ByChannelUser() {
        long user = TestData.login("U");
        long c1 = TestData.id("ocdbd_channel", "name", "C1");
        TestData.id("ocdbd_channel", "name", "C2");
        TestData.save("ocdbd_channeluser", "user", user, "channel", c1);
        FormView v = FormView.open("occba_moneyincome");
        assertEquals(2, v.openF7("paychannelid").size());
        TestData.params("bychanneluser");
        // Without the parameter both channels are offered; with bychanneluser only C1, linked to
        // the user, remains.
        assertEquals(Arrays.asList((Object) c1), v.openF7("paychannelid"));
    }
}
