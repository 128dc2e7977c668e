// Stand-in of the host platform (kd.bos): a list column keyed by its field path.
package kd.bos.list;

public class ListColumn implements IListColumn {
    private final String key;
    private int visible = -1;

    public ListColumn(String key) {
        this.key = key;
    }

    /** 0 hides the column; -1 means the column was left as it is. */
    @Override
    public void setVisible(int visible) {
        this.visible = visible;
    }

    public int getVisible() {
        return visible;
    }

    @Override
    public String toString() {
        return key;
    }
}
