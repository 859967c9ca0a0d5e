/*
 * Holds one occupy-or-release request as plain fields with pass-through getters and setters and no
 * checks. Ids are primitive longs that read as 0 when unset. The bill form id, bill number,
 * customer key and all four quantities read as null until set. The quantities come in two pairs,
 * qty with baseQty and actualQty with actualBaseQty, and nothing here converts between units or
 * keeps the pairs consistent.
 */
package kd.occ.ococic.pojo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A request to occupy (占用) or release quantity on one policy entry. A release carries negative
 * quantities.
 */
public class OccupancyPolicyParamVO implements Serializable {

    /**
     * Fixed so that serialized requests stay readable. Changing it makes requests serialized
     * earlier fail to deserialize.
     */
    private static final long serialVersionUID = 6890707648131396650L;

    /**
     * billFormId and billNumber are strings that sit beside the numeric billId and billEntryId.
     * Each is set on its own, so any mix of them can be present.
     */
    private String billFormId;
    private long billId;
    private long billEntryId;
    private String billNumber;
    private long policyId;
    private long policyEntryId;
    /**
     * itemId, itemClassId, brandId, materialId and auxptyId are independent longs. Setting itemId
     * does not fill the class or the brand.
     */
    private long itemId;
    private long itemClassId;
    private long brandId;
    private long materialId;
    private long auxptyId;
    private long unitId;
    private long baseUnitId;
    /**
     * Negative values are stored as given, and no setter checks the sign. A release and an
     * occupation therefore differ only in the numbers passed.
     */
    private BigDecimal qty;
    private BigDecimal baseQty;
    /**
     * The actual quantities start as null, like qty and baseQty, and are set separately. Setting
     * qty leaves actualQty null.
     */
    private BigDecimal actualQty;
    private BigDecimal actualBaseQty;
    private String customerKey;

    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    public long getBillId() {
        return billId;
    }

    public void setBillId(long billId) {
        this.billId = billId;
    }

    public long getBillEntryId() {
        return billEntryId;
    }

    public void setBillEntryId(long billEntryId) {
        this.billEntryId = billEntryId;
    }

    public String getBillNumber() {
        return billNumber;
    }

    public void setBillNumber(String billNumber) {
        this.billNumber = billNumber;
    }

    public long getPolicyId() {
        return policyId;
    }

    public void setPolicyId(long policyId) {
        this.policyId = policyId;
    }

    public long getPolicyEntryId() {
        return policyEntryId;
    }

    public void setPolicyEntryId(long policyEntryId) {
        this.policyEntryId = policyEntryId;
    }

    public long getItemId() {
        return itemId;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public long getItemClassId() {
        return itemClassId;
    }

    public void setItemClassId(long itemClassId) {
        this.itemClassId = itemClassId;
    }

    public long getBrandId() {
        return brandId;
    }

    public void setBrandId(long brandId) {
        this.brandId = brandId;
    }

    public long getMaterialId() {
        return materialId;
    }

    public void setMaterialId(long materialId) {
        this.materialId = materialId;
    }

    public long getAuxptyId() {
        return auxptyId;
    }

    public void setAuxptyId(long auxptyId) {
        this.auxptyId = auxptyId;
    }

    public long getUnitId() {
        return unitId;
    }

    public void setUnitId(long unitId) {
        this.unitId = unitId;
    }

    public long getBaseUnitId() {
        return baseUnitId;
    }

    public void setBaseUnitId(long baseUnitId) {
        this.baseUnitId = baseUnitId;
    }

    public BigDecimal getQty() {
        return qty;
    }

    public void setQty(BigDecimal qty) {
        this.qty = qty;
    }

    public BigDecimal getBaseQty() {
        return baseQty;
    }

    public void setBaseQty(BigDecimal baseQty) {
        this.baseQty = baseQty;
    }

    public BigDecimal getActualQty() {
        return actualQty;
    }

    public void setActualQty(BigDecimal actualQty) {
        this.actualQty = actualQty;
    }

    public BigDecimal getActualBaseQty() {
        return actualBaseQty;
    }

    public void setActualBaseQty(BigDecimal actualBaseQty) {
        this.actualBaseQty = actualBaseQty;
    }

    public String getCustomerKey() {
        return customerKey;
    }

    public void setCustomerKey(String customerKey) {
        this.customerKey = customerKey;
    }
}
