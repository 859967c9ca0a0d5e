/*
 * Bundles the keys of one order row (sales org and channel, item and material, two unit and
 * quantity pairs, stock org, stock, inventory type, distribution mode, customer key) with its
 * dates and a source flag, as input to the negative-sale policy match. It is a plain mutable bean.
 * Every id is a primitive long, so an unset id reads as 0. The quantities, dates and strings stay
 * null until set.
 */
package kd.occ.ococic.pojo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * One order row to match against the negative-sale policies (负卖政策). bizDate must be set. The
 * delivery date is checked only when source is not "1".
 */
public class OverSalePolicyParamVO implements Serializable {

    private static final long serialVersionUID = 8941522276725922151L;

    private long saleOrgId;
    /**
     * The property is saleChannelID here but saleChannelId in OverSalePolicyResultVO, so copying
     * between the two by bean property name skips this value.
     */
    private long saleChannelID;
    private long itemId;
    private long materialId;
    private long baseUnitID;
    /**
     * Nothing here converts unitQty to baseUnitQty or checks one against the other, so the caller
     * sets both.
     */
    private BigDecimal baseUnitQty;
    private long unitId;
    private BigDecimal unitQty;
    /**
     * The setter stores the given Date reference, so later changes to that Date object show
     * through here.
     */
    private Date deliveryDate;
    private Date bizDate;
    private long stockOrgId;
    private long stockId;
    private long invtypeId;
    private long distributionModeId;
    /**
     * Copied as is, with no format built or checked here; both result types carry a field of the
     * same name.
     */
    private String customerKey;
    /**
     * Kept as a raw string with no check in the setter; compare it with equals, not ==.
     */
    private String source;

    public long getSaleOrgId() {
        return saleOrgId;
    }

    public void setSaleOrgId(long saleOrgId) {
        this.saleOrgId = saleOrgId;
    }

    public long getSaleChannelID() {
        return saleChannelID;
    }

    public void setSaleChannelID(long saleChannelID) {
        this.saleChannelID = saleChannelID;
    }

    public long getItemId() {
        return itemId;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public long getMaterialId() {
        return materialId;
    }

    public void setMaterialId(long materialId) {
        this.materialId = materialId;
    }

    public long getBaseUnitID() {
        return baseUnitID;
    }

    public void setBaseUnitID(long baseUnitID) {
        this.baseUnitID = baseUnitID;
    }

    public BigDecimal getBaseUnitQty() {
        return baseUnitQty;
    }

    public void setBaseUnitQty(BigDecimal baseUnitQty) {
        this.baseUnitQty = baseUnitQty;
    }

    public long getUnitId() {
        return unitId;
    }

    public void setUnitId(long unitId) {
        this.unitId = unitId;
    }

    public BigDecimal getUnitQty() {
        return unitQty;
    }

    public void setUnitQty(BigDecimal unitQty) {
        this.unitQty = unitQty;
    }

    public Date getDeliveryDate() {
        return deliveryDate;
    }

    public void setDeliveryDate(Date deliveryDate) {
        this.deliveryDate = deliveryDate;
    }

    public Date getBizDate() {
        return bizDate;
    }

    public void setBizDate(Date bizDate) {
        this.bizDate = bizDate;
    }

    public long getStockOrgId() {
        return stockOrgId;
    }

    public void setStockOrgId(long stockOrgId) {
        this.stockOrgId = stockOrgId;
    }

    public long getStockId() {
        return stockId;
    }

    public void setStockId(long stockId) {
        this.stockId = stockId;
    }

    public long getInvtypeId() {
        return invtypeId;
    }

    public void setInvtypeId(long invtypeId) {
        this.invtypeId = invtypeId;
    }

    public long getDistributionModeId() {
        return distributionModeId;
    }

    public void setDistributionModeId(long distributionModeId) {
        this.distributionModeId = distributionModeId;
    }

    public String getCustomerKey() {
        return customerKey;
    }

    public void setCustomerKey(String customerKey) {
        this.customerKey = customerKey;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
