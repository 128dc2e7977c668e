// Stand-in of the host platform (kd.bos): a list column keyed by its field path.
package kd.bos.list;

public class ListColumn implements IListColumn {
    private final String key;
    private final int seq;
    private int visible = -1;

    public ListColumn(String key, int seq) {
        this.key = key;
        this.seq = seq;
    }

    @Override
    public int getSeq() {
        return seq;
    }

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
