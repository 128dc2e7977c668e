// Replacement of the base library (kd.occ.ocbase): the preset marketing nodes used when business orgs are off.
package kd.occ.ocbase.common.util;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class IsBusinessOrgUtil {

    /** The ocdbd_promodeploy records numbered 001 (area department), 00101 (office) and 0010101 (country). */
    public static DynamicObject[] hideBusinessOrg() {
        return BusinessDataServiceHelper.load("ocdbd_promodeploy", "number,countryarea",
                new QFilter("number", "in", Arrays.asList("001", "00101", "0010101")).toArray());
    }
}
