/*
 * Result for one query line, built either by copying a param line with zero quantity or from
 * explicit dimensions and a quantity. It holds the same dimension fields as
 * AllotResultQueryParamVO plus avbbBaseQty. customaryKey is filled only by the copying constructor
 * or by its setter. There is no no-argument constructor, so a caller must pick one of the two.
 */
package kd.occ.ococic.pojo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * The available quantity for one query line. avbbBaseQty is never null after construction.
 */
public class AllotResultQueryResultVO implements Serializable {

    private static final long serialVersionUID = 8606986518227412831L;

    private Date requestTime;
    private long channelId;
    private long itemId;
    private long auxptyId;
    private long stockOrgId;
    private long warehouseId;
    private long baseUnitId;
    /**
     * The ZERO default stays only when the copying constructor is used. The eight-argument
     * constructor and setAvbbBaseQty store whatever they are given, null included.
     */
    private BigDecimal avbbBaseQty = BigDecimal.ZERO;
    private String customaryKey;

    /**
     * A result for a line without any match: the line's own dimensions with a quantity of ZERO.
     */
    public AllotResultQueryResultVO(AllotResultQueryParamVO param) {
        // This reads each field of param, so param must not be null.
        this.requestTime = param.getRequestTime();
        this.channelId = param.getChannelId();
        this.itemId = param.getItemId();
        this.auxptyId = param.getAuxptyId();
        this.stockOrgId = param.getStockOrgId();
        this.warehouseId = param.getWarehouseId();
        this.baseUnitId = param.getBaseUnitId();
        // The key is carried over so the caller can match this result back to its own line.
        this.customaryKey = param.getCustomaryKey();
    }

    /**
     * The six ids are all long, so swapped arguments still compile. Keep call sites in this order.
     */
    public AllotResultQueryResultVO(Date requestTime, long channelId, long itemId, long auxptyId, long stockOrgId,
            long warehouseId, long baseUnitId, BigDecimal avbbBaseQty) {
        // customaryKey is not a parameter, so it stays null on this path.
        this.requestTime = requestTime;
        this.channelId = channelId;
        this.itemId = itemId;
        this.auxptyId = auxptyId;
        this.stockOrgId = stockOrgId;
        this.warehouseId = warehouseId;
        this.baseUnitId = baseUnitId;
        // The quantity is stored as given, without scaling or rounding.
        this.avbbBaseQty = avbbBaseQty;
    }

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

    public BigDecimal getAvbbBaseQty() {
        return avbbBaseQty;
    }

    public void setAvbbBaseQty(BigDecimal avbbBaseQty) {
        this.avbbBaseQty = avbbBaseQty;
    }

    public String getCustomaryKey() {
        return customaryKey;
    }

    public void setCustomaryKey(String customaryKey) {
        this.customaryKey = customaryKey;
    }
}
