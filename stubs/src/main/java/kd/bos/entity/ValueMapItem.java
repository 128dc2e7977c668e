// Stand-in of the host platform (kd.bos): one item of a drop-down field.
package kd.bos.entity;

public class ValueMapItem {
    private String imageKey;
    private String value;
    private String name;

    public ValueMapItem() {
    }

    public ValueMapItem(String imageKey, String value, String name) {
        this.imageKey = imageKey;
        this.value = value;
        this.name = name;
    }

    public String getImageKey() {
        return imageKey;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
