package kd.occ.ocbase.common.util;

import kd.occ.ocbase.common.enums.ControlType;

/**
 * Parameters that can be set per sales org. "allotcontroltype.<saleOrgId>" sets one org and
 * "allotcontroltype" is the default for the others.
 */
public class CustomerParamsUtil {

    private static final String ALLOT_CONTROL_TYPE = "allotcontroltype";

    /**
     * The allotment control mode (可销量分配控制方式) of the sales org. Never null: a missing or
     * unknown code gives WEAK_CONTROL.
     */
    public static ControlType getAllotControlType(long saleOrgId) {
        String code = SysParamsUtil.getParam(ALLOT_CONTROL_TYPE + "." + saleOrgId);
        if (code == null) {
            code = SysParamsUtil.getParam(ALLOT_CONTROL_TYPE);
        }
        ControlType controlType = ControlType.parse(code == null ? null : code.trim());
        return controlType == null ? ControlType.WEAK_CONTROL : controlType;
    }
}
