// Stand-in of the host platform (kd.bos): builds the parameters of list and F7 forms.
package kd.bos.form;

import kd.bos.list.ListShowParameter;

public class ShowFormHelper {

    public static ListShowParameter createShowListForm(String billFormId, boolean multiSelect) {
        ListShowParameter p = new ListShowParameter();
        p.setFormId("bos_listf7");
        p.setBillFormId(billFormId);
        p.setMultiSelect(multiSelect);
        return p;
    }

    /**
     * The f7Style and showApproved arguments of these overloads are ignored in this stub, while
     * the platform's helper applies them to the list parameter it builds.
     */
    public static ListShowParameter createShowListForm(String billFormId, boolean multiSelect, int f7Style) {
        return createShowListForm(billFormId, multiSelect);
    }

    public static ListShowParameter createShowListForm(String billFormId, boolean multiSelect, int f7Style, boolean showApproved) {
        return createShowListForm(billFormId, multiSelect);
    }
}
