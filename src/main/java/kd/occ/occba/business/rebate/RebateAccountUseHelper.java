/*
 * Builds an unsaved rebate account use record for a bill. It loads the bill and finds rebate
 * accounts that match the bill's org, channel and currency where those are set. It loads the cash
 * pools of those accounts in one query and fills one entry row per account, with a sub-row for
 * each of that account's pools. A second step turns the record, once edited on the form, into what
 * the bill keeps. It copies only the selected rows and the non-zero pool amounts and sums the used
 * amounts. Neither method saves anything.
 */
package kd.occ.occba.business.rebate;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.occ.ocbase.common.util.DynamicObjectUtils;

/** Builds rebate account use records (occba_rebateaccountuse) for a bill. */
public class RebateAccountUseHelper {

    /**
     * Form and entity of both the record built and the entity returned.
     */
    private static final String USE_RECORD = "occba_rebateaccountuse";
    private static final String REBATE_ACCOUNT = "ocdbd_rebateaccount";
    private static final String CASH_POOL = "occba_cashpool";

    /** One row per account the bill may use, one sub-row per cash pool; null without bill or metadata. */
    public static DynamicObject createUseRecordByBill(long billId, String billFormId) {
        // Checking the metadata first means a form id with no entity type returns null before the
        // bill load is tried.
        if (billFormId == null || billFormId.isEmpty() || MetadataServiceHelper.getDataEntityType(billFormId) == null) {
            return null;
        }
        DynamicObject bill = BusinessDataServiceHelper.loadSingle(billId, billFormId);
        if (bill == null) {
            return null;
        }

        // Header keys the bill has and has set; the others add no condition.
        List<QFilter> filters = new ArrayList<>(3);
        // Each bill field is mapped to its account field, so the bill's "currency" filters the
        // account's "setcurrency".
        addFilter(filters, bill, "org", "org");
        addFilter(filters, bill, "channel", "channel");
        addFilter(filters, bill, "currency", "setcurrency");
        DynamicObject[] accounts = BusinessDataServiceHelper.load(REBATE_ACCOUNT,
                "id,org,channel,setcurrency,accounttype,balance,availablebalance", filters.toArray(new QFilter[0]));

        // The cash pools of all these accounts in one query.
        List<Long> accountIds = new ArrayList<>(accounts.length);
        // Ids are gathered so the pools of every account come back in a single "in" query.
        for (DynamicObject account : accounts) {
            accountIds.add(account.getLong("id"));
        }
        // When no account matches, the pool query is skipped and the nested loop below sees no
        // pools.
        DynamicObject[] pools = accountIds.isEmpty() ? new DynamicObject[0]
                : BusinessDataServiceHelper.load(CASH_POOL, "id,account,balance",
                        new QFilter("account", "in", accountIds).toArray());

        DynamicObject useRecord = BusinessDataServiceHelper.newDynamicObject(USE_RECORD);
        DynamicObjectCollection rows = useRecord.getDynamicObjectCollection("entryentity");
        BigDecimal availableAmount = BigDecimal.ZERO;
        for (DynamicObject account : accounts) {
            long accountId = account.getLong("id");
            // The row shows availablebalance, not balance.
            BigDecimal balAmount = DynamicObjectUtils.getBigDecimal(account, "availablebalance");
            DynamicObject row = rows.addNew();
            row.set("account", account);
            row.set("balamount", balAmount);
            DynamicObjectCollection subRows = row.getDynamicObjectCollection("subentryentity");
            for (DynamicObject pool : pools) {
                // Each account scans every pool and keeps those whose account_id equals its own,
                // so pools of other accounts never land on this row.
                if (pool.getLong("account_id") == accountId) {
                    DynamicObject subRow = subRows.addNew();
                    subRow.set("cashpoolid", pool.getLong("id"));
                    subRow.set("subbalamount", DynamicObjectUtils.getBigDecimal(pool, "balance"));
                }
            }
            // Negative balances count too: accounts at 105 and -50 give an availableamount of 55.
            availableAmount = availableAmount.add(balAmount);
        }
        useRecord.set("availableamount", availableAmount);
        return useRecord;
    }

    /** What the bill keeps: the selected rows and the cash pools drawn on, with the total used. */
    public static DynamicObject createUseEntityByUseRecord(DynamicObject useRecord, String billFormId) {
        // Null in gives null out.
        if (useRecord == null) {
            return null;
        }
        DynamicObject useEntity = BusinessDataServiceHelper.newDynamicObject(USE_RECORD);
        DynamicObjectCollection rows = useEntity.getDynamicObjectCollection("entryentity");
        BigDecimal totalUsedAmount = BigDecimal.ZERO;
        for (DynamicObject useRow : useRecord.getDynamicObjectCollection("entryentity")) {
            // Unselected rows are left out entirely, and their sub-rows with them.
            if (!useRow.getBoolean("isselect")) {
                continue;
            }
            BigDecimal usedAmount = DynamicObjectUtils.getBigDecimal(useRow, "usedamount");
            DynamicObject row = rows.addNew();
            row.set("account", useRow.get("account"));
            row.set("usedamount", usedAmount);
            DynamicObjectCollection subRows = row.getDynamicObjectCollection("subentryentity");
            for (DynamicObject useSubRow : useRow.getDynamicObjectCollection("subentryentity")) {
                BigDecimal subUsedAmount = DynamicObjectUtils.getBigDecimal(useSubRow, "subusedamount");
                // Only exact zeros are dropped, and negative pool amounts are kept: -20, 50 and 0
                // give two sub-rows.
                if (subUsedAmount.compareTo(BigDecimal.ZERO) != 0) {
                    DynamicObject subRow = subRows.addNew();
                    subRow.set("cashpoolid", useSubRow.getLong("cashpoolid"));
                    subRow.set("subusedamount", subUsedAmount);
                }
            }
            // The total sums each row's usedamount, not the pool amounts under it.
            totalUsedAmount = totalUsedAmount.add(usedAmount);
        }
        useEntity.set("totalusedamount", totalUsedAmount);
        return useEntity;
    }

    /** Adds field = the bill's value when the bill has that field and it is set. */
    private static void addFilter(List<QFilter> filters, DynamicObject bill, String billField, String accountField) {
        // A bill form without this field adds no condition, instead of reading a property it
        // lacks.
        if (!bill.containsProperty(billField)) {
            return;
        }
        // The id of the referenced record. A result of 0 means unset and adds no condition.
        long id = DynamicObjectUtils.getPkValue(bill, billField);
        if (id != 0L) {
            filters.add(new QFilter(accountField, "=", id));
        }
    }
}
