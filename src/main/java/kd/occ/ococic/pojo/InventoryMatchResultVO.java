/*
 * Holds the matched warehouses for one order row. The row's own values are fields, the candidate
 * warehouses are a list of InventoryDetailInfoVO, and extra working values are inherited map
 * entries. The fields and the map are separate stores, so a value put under a key never changes a
 * field. equals, hashCode and toString come from HashMap and see only map entries, so two results
 * with different rows and lists but the same entries compare equal.
 */
package kd.occ.ococic.pojo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The warehouses matched for one order row. invStatus is "1" when stock is sufficient, "2" when
 * it is not and "3" when there is no shared stock. It is also a map, which carries the running
 * "sumAvbBaseQty" next to the bean fields.
 */
public class InventoryMatchResultVO extends HashMap<String, Object> implements Serializable {

    /**
     * HashMap's writeObject writes the map entries, and default serialization writes the fields
     * declared here, the list included. Each InventoryDetailInfoVO is itself Serializable, so the
     * details travel with the result.
     */
    private static final long serialVersionUID = -2765670983550582840L;

    private long saleOrgId;
    private long saleChannelId;
    private long adminDivisionId;
    private long itemId;
    private long materialId;
    private long auxPtyID;
    private long baseUnitID;
    private BigDecimal baseUnitQty;
    private long unitId;
    private BigDecimal unitQty;
    private long distributionModeId;
    private String customerKey;
    /**
     * invStatus is a free String with no check on its value. Any value set here is stored as
     * given, and it is null until set.
     */
    private String invStatus;
    // Starts empty and mutable, because details are added to it directly.
    private List<InventoryDetailInfoVO> invDetailInfoList = new ArrayList<>();

    public long getSaleOrgId() {
        return saleOrgId;
    }

    public void setSaleOrgId(long saleOrgId) {
        this.saleOrgId = saleOrgId;
    }

    public long getSaleChannelId() {
        return saleChannelId;
    }

    public void setSaleChannelId(long saleChannelId) {
        this.saleChannelId = saleChannelId;
    }

    public long getAdminDivisionId() {
        return adminDivisionId;
    }

    public void setAdminDivisionId(long adminDivisionId) {
        this.adminDivisionId = adminDivisionId;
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

    public long getAuxPtyID() {
        return auxPtyID;
    }

    public void setAuxPtyID(long auxPtyID) {
        this.auxPtyID = auxPtyID;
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

    public String getInvStatus() {
        return invStatus;
    }

    public void setInvStatus(String invStatus) {
        this.invStatus = invStatus;
    }

    /**
     * Returns the live list, not a copy, so adding to the returned list adds to this result.
     */
    public List<InventoryDetailInfoVO> getInvDetailInfoList() {
        return invDetailInfoList;
    }

    /**
     * Replaces the list outright, and the list passed in is shared, not copied. Passing null makes
     * getInvDetailInfoList() return null.
     */
    public void setInvDetailInfoList(List<InventoryDetailInfoVO> invDetailInfoList) {
        this.invDetailInfoList = invDetailInfoList;
    }
}
