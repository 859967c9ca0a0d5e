package kd.occ.ocbase.common.enums;

/**
 * Allotment control mode (可销量分配控制方式). toString() gives the code.
 */
public enum ControlType {

    /**
     * 强控
     */
    STRONG_CONTROL("1"),
    /**
     * 弱控
     */
    WEAK_CONTROL("2");

    private final String value;

    ControlType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }

    /**
     * Returns the constant with this code, or null for an unknown code.
     */
    public static ControlType parse(String code) {
        for (ControlType controlType : values()) {
            if (controlType.value.equals(code)) {
                return controlType;
            }
        }
        return null;
    }
}
