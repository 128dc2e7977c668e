// Stand-in of the host platform (kd.bos): values a form keeps while open.
package kd.bos.form;

public interface IPageCache {
    void put(String key, String value);

    String get(String key);
}
