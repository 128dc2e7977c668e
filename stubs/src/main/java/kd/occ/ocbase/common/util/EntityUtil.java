// Replacement of the base library (kd.occ.ocbase): metadata of forms named by forms-as-records fields, and full paths and names of their fields.
package kd.occ.ocbase.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.servicehelper.MetadataServiceHelper;

public class EntityUtil {

    /** The form id held by that field (the key of the referenced form record); null when empty. */
    public static String getFormIdByField(IDataModel model, String field) {
        DynamicObject form = model.getDataEntity().getDynamicObject(field);
        return form == null ? null : form.getString("id");
    }

    public static MainEntityType getMainEntityType(String formId) {
        return MetadataServiceHelper.getDataEntityType(formId);
    }

    /** The field's path from the main entity, e.g. entryentity.qty. */
    public static String getColFullId(MainEntityType type, String field) {
        return path(type, field, false);
    }

    /** The display names along that path. */
    public static String getColFullName(MainEntityType type, String field) {
        return path(type, field, true);
    }

    private static String path(MainEntityType type, String field, boolean names) {
        IDataEntityProperty p = type.findProperty(field);
        if (p == null) {
            return field;
        }
        String path = names ? p.getDisplayName().getLocaleValue() : p.getName();
        for (IDataEntityType parent = p.getParent(); parent != null && !(parent instanceof MainEntityType); parent = parent.getParent()) {
            path = parent.getName() + "." + path;
        }
        return path;
    }
}
