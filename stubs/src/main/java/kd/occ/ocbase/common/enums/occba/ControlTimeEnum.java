// Replacement of the base library (kd.occ.ocbase): when a money use is controlled.
package kd.occ.ocbase.common.enums.occba;

public enum ControlTimeEnum {
    NO_CONTROL("0"), SUBMIT("1");

    private final String value;

    ControlTimeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
