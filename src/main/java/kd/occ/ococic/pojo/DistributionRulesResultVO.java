/*
 * Carries one matched dispatch rule as primitive fields. They are filled through setters that take
 * boxed values and read back through getters that return primitives. Each setter maps null to 0
 * before unboxing, so a reader can't tell a null column from a stored 0.
 */
package kd.occ.ococic.pojo;

import java.io.Serializable;

/**
 * One matched dispatch rule. The setters take the boxed values read from a DataSet row and keep
 * a null as 0.
 */
public class DistributionRulesResultVO implements Serializable {

    /**
     * Fixed so that serialized results stay readable. Changing it makes instances serialized
     * earlier fail to deserialize.
     */
    private static final long serialVersionUID = -6120373630236679771L;

    private long saleChannelId;
    private long saleOrgId;
    private long itemId;
    private long adminDivisionId;
    private long distributionModeId;
    private long deliveryChannelId;
    private long channelWarehouseId;
    private long stockOrgId;
    private long warehouseId;
    private int priority;

    public long getSaleChannelId() {
        return saleChannelId;
    }

    public void setSaleChannelId(Long saleChannelId) {
        // The conditional unboxes saleChannelId only on the non-null branch. So
        // setSaleChannelId(null) stores 0 instead of throwing NullPointerException, and
        // setSaleChannelId(42L) stores 42. Every Long setter below follows the same rule.
        this.saleChannelId = saleChannelId == null ? 0 : saleChannelId;
    }

    public long getSaleOrgId() {
        return saleOrgId;
    }

    public void setSaleOrgId(Long saleOrgId) {
        this.saleOrgId = saleOrgId == null ? 0 : saleOrgId;
    }

    public long getItemId() {
        return itemId;
    }

    public void setItemId(Long itemId) {
        this.itemId = itemId == null ? 0 : itemId;
    }

    public long getAdminDivisionId() {
        return adminDivisionId;
    }

    public void setAdminDivisionId(Long adminDivisionId) {
        this.adminDivisionId = adminDivisionId == null ? 0 : adminDivisionId;
    }

    public long getDistributionModeId() {
        return distributionModeId;
    }

    public void setDistributionModeId(Long distributionModeId) {
        this.distributionModeId = distributionModeId == null ? 0 : distributionModeId;
    }

    public long getDeliveryChannelId() {
        return deliveryChannelId;
    }

    public void setDeliveryChannelId(Long deliveryChannelId) {
        this.deliveryChannelId = deliveryChannelId == null ? 0 : deliveryChannelId;
    }

    public long getChannelWarehouseId() {
        return channelWarehouseId;
    }

    public void setChannelWarehouseId(Long channelWarehouseId) {
        this.channelWarehouseId = channelWarehouseId == null ? 0 : channelWarehouseId;
    }

    public long getStockOrgId() {
        return stockOrgId;
    }

    public void setStockOrgId(Long stockOrgId) {
        this.stockOrgId = stockOrgId == null ? 0 : stockOrgId;
    }

    public long getWarehouseId() {
        return warehouseId;
    }

    public void setWarehouseId(Long warehouseId) {
        this.warehouseId = warehouseId == null ? 0 : warehouseId;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * Same null-to-0 rule for an Integer: setPriority(null) stores 0 and setPriority(3) stores 3.
     * getPriority() returns 0 both for null and for an explicit 0.
     */
    public void setPriority(Integer priority) {
        this.priority = priority == null ? 0 : priority;
    }
}
