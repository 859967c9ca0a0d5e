/*
 * Describes how one order row matched the negative-sale policies. It repeats the row's org,
 * channel, item, unit, stock and customer keys, names the matched policy and policy entry, and
 * holds the policy's two unit ids, three quantity pairs, an exparrDate and the status code. It is
 * a plain bean whose id setters take Long and turn null into 0, so values read from nullable
 * columns can be passed straight in. The quantities, exparrDate and invStatus stay null until set,
 * and controlQty reads false until set.
 */
package kd.occ.ococic.pojo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * The policy match for one order row. invStatus is "1" when satisfied, "2" when partly satisfied
 * and "3" when no policy applies. The Long setters keep a null as 0.
 */
public class OverSalePolicyResultVO implements Serializable {

    private static final long serialVersionUID = 7893788405184598860L;

    private long saleOrgId;
    /**
     * The property is saleChannelId here but saleChannelID in OverSalePolicyParamVO, so name-based
     * bean copying between the two does not carry it.
     */
    private long saleChannelId;
    private long itemId;
    private long materialId;
    private long baseUnitID;
    private BigDecimal baseUnitQty;
    private long unitId;
    private BigDecimal unitQty;
    private long stockOrgId;
    private long stockId;
    private long invtypeId;
    private long distributionModeId;
    private String customerKey;
    /**
     * Primitive, so it reads false until set; an unset flag cannot be told from an explicit false.
     */
    private boolean controlQty;
    private long policyUnitId;
    private long policyBaseUnitID;
    /**
     * Each of the three quantities has a Qty field and a BaseQty field. Nothing here converts or
     * cross-checks them, so whoever fills the result keeps each pair consistent.
     */
    private BigDecimal alwOverSaleQty;
    private BigDecimal alwOverSaleBaseQty;
    private BigDecimal canOverSaleQty;
    private BigDecimal canOverSaleBaseQty;
    private BigDecimal overSaledQty;
    private BigDecimal overSaledBaseQty;
    /**
     * Together with overSalePolicyEntryId this locates the matched policy line; both read 0 when
     * left unset or set to null.
     */
    private long overSalePolicyId;
    private long overSalePolicyEntryId;
    /**
     * Stored by reference and may stay null.
     */
    private Date exparrDate;
    /**
     * A string code, not an enum; compare it with equals, because == checks identity and can miss
     * an equal code built at run time.
     */
    private String invStatus;

    public long getSaleOrgId() {
        return saleOrgId;
    }

    /**
     * Unboxing a null Long straight into a long would throw NullPointerException; the ternary
     * turns null into 0 instead.
     */
    public void setSaleOrgId(Long saleOrgId) {
        this.saleOrgId = saleOrgId == null ? 0 : saleOrgId;
    }

    public long getSaleChannelId() {
        return saleChannelId;
    }

    public void setSaleChannelId(Long saleChannelId) {
        this.saleChannelId = saleChannelId == null ? 0 : saleChannelId;
    }

    public long getItemId() {
        return itemId;
    }

    public void setItemId(Long itemId) {
        this.itemId = itemId == null ? 0 : itemId;
    }

    public long getMaterialId() {
        return materialId;
    }

    public void setMaterialId(Long materialId) {
        this.materialId = materialId == null ? 0 : materialId;
    }

    public long getBaseUnitID() {
        return baseUnitID;
    }

    public void setBaseUnitID(Long baseUnitID) {
        this.baseUnitID = baseUnitID == null ? 0 : baseUnitID;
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

    public void setUnitId(Long unitId) {
        this.unitId = unitId == null ? 0 : unitId;
    }

    public BigDecimal getUnitQty() {
        return unitQty;
    }

    public void setUnitQty(BigDecimal unitQty) {
        this.unitQty = unitQty;
    }

    public long getStockOrgId() {
        return stockOrgId;
    }

    public void setStockOrgId(Long stockOrgId) {
        this.stockOrgId = stockOrgId == null ? 0 : stockOrgId;
    }

    public long getStockId() {
        return stockId;
    }

    public void setStockId(Long stockId) {
        this.stockId = stockId == null ? 0 : stockId;
    }

    public long getInvtypeId() {
        return invtypeId;
    }

    public void setInvtypeId(Long invtypeId) {
        this.invtypeId = invtypeId == null ? 0 : invtypeId;
    }

    public long getDistributionModeId() {
        return distributionModeId;
    }

    public void setDistributionModeId(Long distributionModeId) {
        this.distributionModeId = distributionModeId == null ? 0 : distributionModeId;
    }

    public String getCustomerKey() {
        return customerKey;
    }

    public void setCustomerKey(String customerKey) {
        this.customerKey = customerKey;
    }

    public boolean isControlQty() {
        return controlQty;
    }

    public void setControlQty(boolean controlQty) {
        this.controlQty = controlQty;
    }

    public long getPolicyUnitId() {
        return policyUnitId;
    }

    /**
     * Set independently of unitId; nothing here requires the two to match.
     */
    public void setPolicyUnitId(Long policyUnitId) {
        this.policyUnitId = policyUnitId == null ? 0 : policyUnitId;
    }

    public long getPolicyBaseUnitID() {
        return policyBaseUnitID;
    }

    public void setPolicyBaseUnitID(Long policyBaseUnitID) {
        this.policyBaseUnitID = policyBaseUnitID == null ? 0 : policyBaseUnitID;
    }

    public BigDecimal getAlwOverSaleQty() {
        return alwOverSaleQty;
    }

    public void setAlwOverSaleQty(BigDecimal alwOverSaleQty) {
        this.alwOverSaleQty = alwOverSaleQty;
    }

    public BigDecimal getAlwOverSaleBaseQty() {
        return alwOverSaleBaseQty;
    }

    public void setAlwOverSaleBaseQty(BigDecimal alwOverSaleBaseQty) {
        this.alwOverSaleBaseQty = alwOverSaleBaseQty;
    }

    public BigDecimal getCanOverSaleQty() {
        return canOverSaleQty;
    }

    public void setCanOverSaleQty(BigDecimal canOverSaleQty) {
        this.canOverSaleQty = canOverSaleQty;
    }

    public BigDecimal getCanOverSaleBaseQty() {
        return canOverSaleBaseQty;
    }

    public void setCanOverSaleBaseQty(BigDecimal canOverSaleBaseQty) {
        this.canOverSaleBaseQty = canOverSaleBaseQty;
    }

    public BigDecimal getOverSaledQty() {
        return overSaledQty;
    }

    public void setOverSaledQty(BigDecimal overSaledQty) {
        this.overSaledQty = overSaledQty;
    }

    public BigDecimal getOverSaledBaseQty() {
        return overSaledBaseQty;
    }

    public void setOverSaledBaseQty(BigDecimal overSaledBaseQty) {
        this.overSaledBaseQty = overSaledBaseQty;
    }

    public long getOverSalePolicyId() {
        return overSalePolicyId;
    }

    public void setOverSalePolicyId(Long overSalePolicyId) {
        this.overSalePolicyId = overSalePolicyId == null ? 0 : overSalePolicyId;
    }

    public long getOverSalePolicyEntryId() {
        return overSalePolicyEntryId;
    }

    public void setOverSalePolicyEntryId(Long overSalePolicyEntryId) {
        this.overSalePolicyEntryId = overSalePolicyEntryId == null ? 0 : overSalePolicyEntryId;
    }

    public Date getExparrDate() {
        return exparrDate;
    }

    public void setExparrDate(Date exparrDate) {
        this.exparrDate = exparrDate;
    }

    public String getInvStatus() {
        return invStatus;
    }

    public void setInvStatus(String invStatus) {
        this.invStatus = invStatus;
    }
}
