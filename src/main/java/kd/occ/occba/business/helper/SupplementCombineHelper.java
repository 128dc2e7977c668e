/*
 * Groups supplement pool records by a key made of seven reference ids. Each group of two or more
 * records is folded into its first record by summing three quantity fields, and the records that
 * grow are saved. The other members are then deleted by primary key. When no group has a second
 * member, a business exception is thrown before anything is saved or deleted.
 */
package kd.occ.occba.business.helper;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.occ.ocbase.common.util.DynamicObjectUtils;

/**
 * Merges item supplement pools (occba_supplement) that share the same key.
 */
public class SupplementCombineHelper {

    /**
     * Entity name passed to the delete call for the records that were folded into a group's first
     * record.
     */
    private static final String SUPPLEMENT = "occba_supplement";

    /** Fields that together say which pools are the same. */
    private static final String[] KEY_FIELDS = new String[] {"org", "channel", "item", "material", "auxpty",
            "unitid", "rebateaccount"};

    /** Quantities added up when pools are merged. */
    private static final String[] QTY_FIELDS = new String[] {"supqty", "occupyqty", "availableqty"};

    /** Merges pools with the same key into the first (quantities summed); throws when none share a key. */
    public static void batchCombineSupplementList(DynamicObject[] supplementList) {
        // The LinkedHashMap keeps first-seen order, so the target of each group is the earliest
        // record in the array and the saved list follows input order.
        Map<String, List<DynamicObject>> groups = new LinkedHashMap<>();
        // A null array leaves the map empty, which leads to the exception below.
        if (supplementList != null) {
            for (DynamicObject supplement : supplementList) {
                groups.computeIfAbsent(keyOf(supplement), k -> new ArrayList<>()).add(supplement);
            }
        }

        List<DynamicObject> merged = new ArrayList<>();
        List<Object> deletedPks = new ArrayList<>();
        Date now = new Date();
        for (List<DynamicObject> group : groups.values()) {
            // A record with a unique key is neither changed nor saved.
            if (group.size() < 2) {
                continue;
            }
            DynamicObject target = group.get(0);
            for (DynamicObject other : group.subList(1, group.size())) {
                for (String qtyField : QTY_FIELDS) {
                    // Example: target supqty 10 and two others with 5 and 3 give 18, because each
                    // member is added into the target in turn.
                    target.set(qtyField, DynamicObjectUtils.getBigDecimal(target, qtyField)
                            .add(DynamicObjectUtils.getBigDecimal(other, qtyField)));
                }
                // Ids are only collected here, and the records are deleted after the save.
                deletedPks.add(other.getPkValue());
            }
            // All merged targets share one timestamp taken before the loop.
            target.set("lastupdatetime", now);
            merged.add(target);
        }

        // This also covers null or empty input.
        if (merged.isEmpty()) {
            throw new KDBizException(ResManager.loadKDString("所选货补池数据没有可合并的记录。",
                    "SupplementCombineHelper_0", "occ-occba-business", new Object[0]));
        }
        // The save runs first, so the deletes follow a successful save.
        SaveServiceHelper.save(merged.toArray(new DynamicObject[0]));
        DeleteServiceHelper.delete(SUPPLEMENT, deletedPks.toArray());
    }

    /** The ids of the key fields joined, 0 for an empty field. */
    private static String keyOf(DynamicObject supplement) {
        StringBuilder key = new StringBuilder();
        for (String field : KEY_FIELDS) {
            // Example: org 1, channel 2, item 3 and the rest empty give "1_2_3_0_0_0_0_". The
            // separator after every id keeps 1 and 23 apart from 12 and 3.
            key.append(supplement.getLong(field + "_id")).append('_');
        }
        return key.toString();
    }
}
