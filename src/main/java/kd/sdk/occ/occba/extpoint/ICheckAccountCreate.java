package kd.sdk.occ.occba.extpoint;

import kd.bos.dataentity.entity.DynamicObject;

/** Extension point occ.occba.occba_checkaccountlist.ext: adjusts a new statement after it is filled. */
public interface ICheckAccountCreate {

    /** Called after the statement header is filled; returns the statement. */
    Object beforCreateCheckAccount(DynamicObject reportData, DynamicObject checkAccount);

    /** Called after a statement entry is filled; returns the entry. */
    Object beforCreateCheckAccountEntry(DynamicObject reportData, DynamicObject entry);
}
