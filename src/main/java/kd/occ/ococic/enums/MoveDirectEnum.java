package kd.occ.ococic.enums;

/**
 * Move direction of a lot or serial-number track. The stored value equals the constant's name,
 * so a stored value can also be compared with name().
 */
public enum MoveDirectEnum {

    /**
     * 来源
     */
    MOVEDIRECT_SRC("MOVEDIRECT_SRC"),
    /**
     * 目的
     */
    MOVEDIRECT_DES("MOVEDIRECT_DES");

    private final String value;

    MoveDirectEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
