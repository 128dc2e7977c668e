package kd.sdk.occ.occba.extpoint;

import kd.bos.dataentity.entity.DynamicObject;

/** Default ICheckAccountCreate: leaves the records as the plug-in filled them. */
public class CheckAccountCreate implements ICheckAccountCreate {

    @Override
    public Object beforCreateCheckAccount(DynamicObject reportData, DynamicObject checkAccount) {
        // Returns the statement it was given, unchanged.
        return checkAccount;
    }

    @Override
    public Object beforCreateCheckAccountEntry(DynamicObject reportData, DynamicObject entry) {
        // Returns the entry it was given, unchanged.
        return entry;
    }
}
