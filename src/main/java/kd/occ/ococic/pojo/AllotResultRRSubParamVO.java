/*
 * One line of a reserve or release request, keyed by entry and sub-entry id, with item dimensions,
 * a base quantity and an outcome. success and errorMessage carry the result of handling the line
 * back alongside its inputs.
 */
package kd.occ.ococic.pojo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * One line of a reserve or release request. A line starts as successful; a failed line gets
 * success false and an error message.
 */
public class AllotResultRRSubParamVO implements Serializable {

    private static final long serialVersionUID = 7976412956960638048L;

    private long entryId;
    private long subEntryId;
    private long itemId;
    private long auxptyId;
    private long stockOrgId;
    private long warehouseId;
    private long baseUnitId;
    /**
     * This has no default, so a line built without setBaseQty has a null quantity.
     */
    private BigDecimal baseQty;
    // Lines arriving with false are skipped.
    private boolean success = true;
    /**
     * This is null while the line is successful. setSuccess and setErrorMessage are independent,
     * so setting one leaves the other as it was.
     */
    private String errorMessage;

    public long getEntryId() {
        return entryId;
    }

    public void setEntryId(long entryId) {
        this.entryId = entryId;
    }

    public long getSubEntryId() {
        return subEntryId;
    }

    public void setSubEntryId(long subEntryId) {
        this.subEntryId = subEntryId;
    }

    public long getItemId() {
        return itemId;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public long getAuxptyId() {
        return auxptyId;
    }

    public void setAuxptyId(long auxptyId) {
        this.auxptyId = auxptyId;
    }

    public long getStockOrgId() {
        return stockOrgId;
    }

    public void setStockOrgId(long stockOrgId) {
        this.stockOrgId = stockOrgId;
    }

    public long getWarehouseId() {
        return warehouseId;
    }

    public void setWarehouseId(long warehouseId) {
        this.warehouseId = warehouseId;
    }

    public long getBaseUnitId() {
        return baseUnitId;
    }

    public void setBaseUnitId(long baseUnitId) {
        this.baseUnitId = baseUnitId;
    }

    public BigDecimal getBaseQty() {
        return baseQty;
    }

    public void setBaseQty(BigDecimal baseQty) {
        this.baseQty = baseQty;
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * Setting false here marks the line so that a later pass skips it, as the field comment
     * states.
     */
    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
