// Replacement of the base library (kd.occ.ocbase): shows the F7 list of a basedata field's entity.
package kd.occ.ocbase.common.util;

import kd.bos.entity.property.BasedataProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowFormHelper;
import kd.bos.list.ListShowParameter;

public class SelectBasedataValueUtil {

    public static void showF7List(BasedataProp prop, IFormView view, CloseCallBack callBack) {
        ListShowParameter p = ShowFormHelper.createShowListForm(prop.getBaseEntityId(), false);
        p.setCloseCallBack(callBack);
        view.showForm(p);
    }
}
