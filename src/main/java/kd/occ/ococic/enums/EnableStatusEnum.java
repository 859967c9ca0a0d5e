package kd.occ.ococic.enums;

/**
 * Enable status of a record.
 */
public enum EnableStatusEnum {

    /**
     * 可用
     */
    ENABLE("1");

    private final String value;

    EnableStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
