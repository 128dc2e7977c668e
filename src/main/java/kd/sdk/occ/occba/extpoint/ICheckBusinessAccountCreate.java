package kd.sdk.occ.occba.extpoint;

import kd.bos.dataentity.entity.DynamicObject;

/** Extension point occ.occba.occba_checkbusaccountlist.ext: adjusts a new statement after it is filled. */
public interface ICheckBusinessAccountCreate {

    /** Called after the statement header is filled from a subtotal row. */
    void beforCreateCheckAccount(DynamicObject reportData, DynamicObject checkAccount);

    /** Called after a statement entry is filled from a detail row. */
    void beforCreateCheckAccountEntry(DynamicObject reportData, DynamicObject entry);
}
