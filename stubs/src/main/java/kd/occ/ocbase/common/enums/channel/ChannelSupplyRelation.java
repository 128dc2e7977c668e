// Replacement of the base library (kd.occ.ocbase): the kind of a channel supply relation.
package kd.occ.ocbase.common.enums.channel;

public enum ChannelSupplyRelation {
    SUPPLY_CHANNEL("1");

    private final String value;

    ChannelSupplyRelation(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
