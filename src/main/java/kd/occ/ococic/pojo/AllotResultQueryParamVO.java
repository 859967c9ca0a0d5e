/*
 * Serializable carrier for one query line: a request time, six long dimension ids and a caller
 * key, each with a plain getter and setter. AllotResultQueryResultVO(param) copies every one of
 * these fields into a zero-quantity result when a line has no match.
 */
package kd.occ.ococic.pojo;

import java.io.Serializable;
import java.util.Date;

/**
 * One available-quantity query line. requestTime must be set. customaryKey is the caller's own
 * key and is handed back on the results.
 */
public class AllotResultQueryParamVO implements Serializable {

    /**
     * Changing this value stops earlier serialized instances from being read back.
     */
    private static final long serialVersionUID = -278890086618821674L;

    private Date requestTime;
    /**
     * The long ids read as 0 until their setters are called.
     */
    private long channelId;
    private long itemId;
    private long auxptyId;
    private long stockOrgId;
    private long warehouseId;
    private long baseUnitId;
    /**
     * The copying constructor of AllotResultQueryResultVO carries this key over, but its
     * eight-argument constructor does not, so a result made that way has a null key until
     * setCustomaryKey is called.
     */
    private String customaryKey;

    public Date getRequestTime() {
        return requestTime;
    }

    public void setRequestTime(Date requestTime) {
        this.requestTime = requestTime;
    }

    public long getChannelId() {
        return channelId;
    }

    public void setChannelId(long channelId) {
        this.channelId = channelId;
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

    public String getCustomaryKey() {
        return customaryKey;
    }

    public void setCustomaryKey(String customaryKey) {
        this.customaryKey = customaryKey;
    }
}
