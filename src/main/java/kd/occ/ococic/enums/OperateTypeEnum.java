package kd.occ.ococic.enums;

/**
 * The bill operation that triggers an inventory, lot or serial-number update.
 */
public enum OperateTypeEnum {

    SAVE,
    AUDIT,
    UNAUDIT
}
