package kd.occ.ocbase.common.enums.allotbill;

/**
 * How an allotment record changes. toString() gives the stored code, and parse reads it back.
 */
public enum UpdateType {

    /**
     * 追加
     */
    QTY_ADD("1"),
    /**
     * 编辑
     */
    QTY_UPDATE("2"),
    /**
     * 占用
     */
    RESERVEQTY_ADD("3"),
    /**
     * 撤销占用
     */
    RESERVEQTY_SUBTRACT("4");

    private final String value;

    UpdateType(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }

    /**
     * Returns the constant with this code, or null for an unknown code.
     */
    public static UpdateType parse(String code) {
        for (UpdateType updateType : values()) {
            if (updateType.value.equals(code)) {
                return updateType;
            }
        }
        return null;
    }
}
