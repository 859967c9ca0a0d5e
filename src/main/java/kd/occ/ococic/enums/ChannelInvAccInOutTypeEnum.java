package kd.occ.ococic.enums;

/**
 * Whether a stock-flow row puts stock in or takes it out. The value is only used in memory.
 */
public enum ChannelInvAccInOutTypeEnum {

    IN("1"),
    OUT("2");

    private final String value;

    ChannelInvAccInOutTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
