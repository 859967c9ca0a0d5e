package kd.occ.ocbase.common.item;

/**
 * Unit conversion rule of an item (ocdbd_iteminfo.conversionfor).
 */
public enum ConversionDirection {

    /**
     * 独立换算
     */
    FOR_EACH("1"),
    /**
     * 换算辅助单位
     */
    FOR_ASSISTUNIT("2"),
    /**
     * 换算计量单位
     */
    FOR_MWASUREUNIT("3");

    private final String conversionFor;

    ConversionDirection(String conversionFor) {
        this.conversionFor = conversionFor;
    }

    public String getConversionFor() {
        return conversionFor;
    }
}
