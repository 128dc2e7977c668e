// Replacement of the base library (kd.occ.ocbase): how a channel is served: directly, indirectly or both; OTHER for any other stored value.
package kd.occ.ocbase.common.enums.channel;

public enum ChannelProperty {
    DIRECT_CHANNEL("1"), INDIRECT_CHANNEL("2"), MIX_CHANNEL("3"), OTHER("");

    private final String value;

    ChannelProperty(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /** The property of that stored value; OTHER when none matches. */
    public static ChannelProperty ChannelProperty(String value) {
        for (ChannelProperty e : values()) {
            if (e.value.equals(value)) {
                return e;
            }
        }
        return OTHER;
    }
}
