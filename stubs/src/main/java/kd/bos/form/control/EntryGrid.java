// Stand-in of the host platform (kd.bos): the grid of an entry; selecting rows moves the entry's current row.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;

public class EntryGrid extends Control {
    private final List<RowClickEventListener> rowListeners = new ArrayList<>();
    private int[] selectRows = new int[0];

    public EntryGrid(String key, IFormView view) {
        super(key, view);
    }

    public void addRowClickListener(RowClickEventListener listener) {
        rowListeners.add(listener);
    }

    public int[] getSelectRows() {
        return selectRows;
    }

    /** The user selects these rows; the first becomes the current row. */
    public void selectRows(int... rows) {
        selectRows = rows;
        if (rows.length > 0) {
            view.getModel().setEntryCurrentRowIndex(key, rows[0]);
        }
    }

    /** The user double-clicks a row. */
    public void doubleClickRow(int row) {
        selectRows(row);
        for (RowClickEventListener l : new ArrayList<>(rowListeners)) {
            l.entryRowDoubleClick(new RowClickEvent(this));
        }
    }
}
