// Stand-in of the host platform (kd.bos): org relations: the company an org belongs to, read from its bos_org record.
package kd.bos.servicehelper.org;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.MemoryStore;

public class OrgUnitServiceHelper {

    /** The company of the org as a map with id, number and name; empty when the org or its company is unknown. */
    public static Map<String, Object> getCompanyByOrg(long orgId, boolean includeSelf, boolean checkPermission) {
        Map<String, Object> company = new HashMap<>();
        DynamicObject org = MemoryStore.find("bos_org", orgId);
        DynamicObject found = org == null ? null : org.getDynamicObject("company");
        if (found != null) {
            company.put("id", found.getPkValue());
            company.put("number", found.getString("number"));
            company.put("name", found.getString("name"));
        }
        return company;
    }
}
