// Replacement of the base library (kd.occ.ocbase): the metadata of the form a forms-as-records field names.
package kd.occ.ocbase.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.MetadataServiceHelper;

public class ColMapUtil {

    /** Throws when the field is empty or names a form without metadata. */
    public static MainEntityType getMainEntityType(IDataModel model, String field) {
        DynamicObject form = model.getDataEntity().getDynamicObject(field);
        MainEntityType type = form == null ? null : MetadataServiceHelper.getDataEntityType(form.getString("id"));
        if (type == null) {
            throw new KDBizException(String.format(ResManager.loadKDString("元数据%1$s实体不存在", "ColMapUtil_0", "occ-ocbase-common"), field));
        }
        return type;
    }
}
