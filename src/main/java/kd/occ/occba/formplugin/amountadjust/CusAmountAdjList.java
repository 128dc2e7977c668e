/*
 * Adds a filter to the existing list filters so the list shows only bills whose receivechannel is
 * the logged-in channel.
 */
package kd.occ.occba.formplugin.amountadjust;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.occ.ocbase.business.b2b.B2BUserHelper;

public class CusAmountAdjList extends AbstractListPlugin {

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);

        e.getQFilters().add(new QFilter("receivechannel", "=", B2BUserHelper.getLoginChannelId()));
    }
}
