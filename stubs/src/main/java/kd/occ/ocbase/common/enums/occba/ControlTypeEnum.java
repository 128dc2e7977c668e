// Replacement of the base library (kd.occ.ocbase): how a money use is controlled.
package kd.occ.ocbase.common.enums.occba;

public enum ControlTypeEnum {
    NO_CONTROL("0"), WARNNING("2"), CANCEL("3");

    private final String value;

    ControlTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
