package kd.occ.ococic.enums;

/**
 * Data status of a record. toString() gives the code too, because the constant itself is
 * passed as a field value.
 */
public enum DataStatusEnum {

    /**
     * 已审核
     */
    AUDITED("C");

    private final String value;

    DataStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
