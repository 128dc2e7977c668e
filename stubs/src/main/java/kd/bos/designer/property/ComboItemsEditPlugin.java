// Stand-in of the host platform (kd.bos): the designer's combo item editor; only its serializer type is named.
package kd.bos.designer.property;

public class ComboItemsEditPlugin {

    public static class ComboJsonSerializer {
    }
}
