// Stand-in of the host platform (kd.bos): told of grid row clicks.
package kd.bos.form.control.events;

public interface RowClickEventListener {
    default void entryRowDoubleClick(RowClickEvent evt) {
    }
}
