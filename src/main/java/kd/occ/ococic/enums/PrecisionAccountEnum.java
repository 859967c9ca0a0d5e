package kd.occ.ococic.enums;

import java.math.RoundingMode;

/**
 * Rounding rule (舍入方式) of a measure unit, keyed by the unit's precisionaccount code.
 */
public enum PrecisionAccountEnum {

    /**
     * 四舍五入
     */
    HALF_UP(1, RoundingMode.HALF_UP),
    /**
     * 舍位
     */
    DOWN(2, RoundingMode.DOWN),
    /**
     * 进位
     */
    UP(3, RoundingMode.UP);

    private final int value;
    private final RoundingMode roundingMode;

    PrecisionAccountEnum(int value, RoundingMode roundingMode) {
        this.value = value;
        this.roundingMode = roundingMode;
    }

    /**
     * Returns the rounding mode of a precisionaccount code. An unknown code rounds half up.
     */
    public static RoundingMode getEnumByVal(int val) {
        for (PrecisionAccountEnum precisionAccount : values()) {
            if (precisionAccount.value == val) {
                return precisionAccount.roundingMode;
            }
        }
        return RoundingMode.HALF_UP;
    }
}
