// Replacement of the base library (kd.occ.ocbase): the fund pool a bill works on: the brand pool or the channel pool.
package kd.occ.ocbase.common.enums;

public enum AccountPoolTypeEnum {
    BRANDS("A"), CHANNEL("B");

    private final String value;

    AccountPoolTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /** The pool of that value, or null. */
    public static AccountPoolTypeEnum controlMethodName(String value) {
        for (AccountPoolTypeEnum e : values()) {
            if (e.value.equals(value)) {
                return e;
            }
        }
        return null;
    }
}
