/*
 * Restricts the channel balance list to the current user's authorized channels.
 * filterContainerInit always fills the channel-name filter column with those channels as options.
 * When the by-channel-user system parameter is on, the channel selector is limited to authorized
 * channel ids. setFilter adds an authorized-channel condition to the list query.
 */
package kd.occ.occba.formplugin.channelbalance;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.occ.ocbase.common.helper.CUserHelper;
import kd.occ.ocbase.common.util.CommonUtils;
import kd.occ.ocbase.common.util.SysParamsUtil;
import kd.occ.ocbase.formplugin.base.OcbaseListPlugin;
import kd.occ.ocbase.formplugin.template.BeForeF7Template;

/**
 * 渠道余额列表插件
 *  
 */
public class ChannelBalanceList extends OcbaseListPlugin {

	@Override
	public void filterContainerInit(FilterContainerInitArgs args) {
		super.filterContainerInit(args);
		// The options are built whether or not the by-channel-user parameter is on.
		CommonFilterColumn col =(CommonFilterColumn) args.getFilterColumn("channelid.name");
		List<ComboItem> comboItems=getComboItems();
		col.setComboItems(comboItems);
	}
	
	@Override
	public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent e) {
		String key = e.getFieldName();
		switch (key) {
		case "channelid.name":
		case "channelid.id":
			if(SysParamsUtil.isByChannelUser()) {
				// Clearing first drops the event's existing conditions, so the selector shows only
				// authorized channel ids; with the parameter off, the existing conditions stay.
				e.getQfilters().clear();
				BeForeF7Template.fastAddListF7Filter(e,new QFilter("id","in",CUserHelper.getAuthorizedChannelIdList()));
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void setFilter(SetFilterEvent e) {
		super.setFilter(e);
		if(SysParamsUtil.isByChannelUser()) {
			// Adds the authorized-channel condition on channelid to the list query, so balance
			// rows of other channels are not listed.
			e.addCustomQFilter(CUserHelper.getAuthorizedChannelFilter("channelid", false));
		}	
	}
	
	private List<ComboItem> getComboItems() {
        List<Long> orderChannelIds =  CUserHelper.getAuthorizedChannelIdList();
        // When the authorized id list is reported null, an empty option list is returned and no
        // load is made.
        if(CommonUtils.isNull(orderChannelIds)){
        	return new ArrayList<ComboItem>(0);
        }
        // Channels are loaded from cache by id and keyed by id; a null or empty result also gives
        // no options.
        Map<Object, DynamicObject> orderChannel = BusinessDataServiceHelper.loadFromCache(orderChannelIds.toArray(), "ocdbd_channel");
        if (orderChannel != null && orderChannel.size() > 0) {
            Collection<DynamicObject> collection = orderChannel.values();
            List<ComboItem> comboItems = new ArrayList<>(collection.size());
            ComboItem channel = null;
            for (DynamicObject object : orderChannel.values()) {
                channel = new ComboItem();
                // Id and value both hold the channel id as text and the caption holds its name.
                // Choosing an option filters by id while the name is shown. Options follow the
                // order of the map's values.
                channel.setId(String.valueOf(object.get("id")));
                channel.setValue(String.valueOf(object.get("id")));
                channel.setCaption(new LocaleString(object.getString("name")));
                comboItems.add(channel);
            }
            return comboItems;
        }
        return new ArrayList<ComboItem>(0);
    }
	

}
