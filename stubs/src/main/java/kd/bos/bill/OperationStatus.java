// Stand-in of the host platform (kd.bos): whether a form shows a new or a stored record.
package kd.bos.bill;

public enum OperationStatus {
    ADDNEW, EDIT, VIEW
}
