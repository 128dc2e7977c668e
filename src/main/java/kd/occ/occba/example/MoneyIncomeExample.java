package kd.occ.occba.example;

import java.math.BigDecimal;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * The start: does the host's part for one receipt. It seeds an org and a user, logs the user in, opens
 * occba_moneyincome (its metadata names MoneyIncomeEdit), adds a row, enters two receipt amounts and prints what
 * changed.
 */
public class MoneyIncomeExample {

    public static void main(String[] args) {
        // Org 1 is the org a new receipt starts with (occba_moneyincome.json).
        DynamicObject org = BusinessDataServiceHelper.newDynamicObject("bos_org");
        // The id is set explicitly so that it matches the org the receipt starts with.
        org.set("id", 1L);
        org.set("name", "Sales org");
        DynamicObject user = BusinessDataServiceHelper.newDynamicObject("bos_user");
        user.set("name", "cashier");
        SaveServiceHelper.save(new DynamicObject[] {org, user});
        // Read after the save, which is where the user gets its id.
        RequestContext.get().setCurrUserId(user.getLong("id"));

        FormView view = FormView.open("occba_moneyincome");
        // Row 0 already exists when the form opens; only the second row is created.
        view.getModel().setValue("recamount", new BigDecimal("100"), 0);
        // The index of the new row is used for its amount and for the printout.
        int row = view.getModel().createNewEntryRow("entryentity");
        view.getModel().setValue("recamount", new BigDecimal("50.5"), row);

        // Shows whether both rows, old and new, got a settlement org.
        System.out.println("settleorgid of rows 1 and 2 = " + view.getModel().getValue("settleorgid_id", 0)
                + ", " + view.getModel().getValue("settleorgid_id", row));
        System.out.println("sumrecamount = " + view.getModel().getValue("sumrecamount"));
    }
}
