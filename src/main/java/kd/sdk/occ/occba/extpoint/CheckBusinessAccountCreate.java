package kd.sdk.occ.occba.extpoint;

import kd.bos.dataentity.entity.DynamicObject;

/** Default ICheckBusinessAccountCreate: leaves the records as the plug-in filled them. */
public class CheckBusinessAccountCreate implements ICheckBusinessAccountCreate {

    /**
     * Does nothing; changes go onto the objects passed in.
     */
    @Override
    public void beforCreateCheckAccount(DynamicObject reportData, DynamicObject checkAccount) {
    }

    /**
     * Does nothing; changes go onto the objects passed in.
     */
    @Override
    public void beforCreateCheckAccountEntry(DynamicObject reportData, DynamicObject entry) {
    }
}
