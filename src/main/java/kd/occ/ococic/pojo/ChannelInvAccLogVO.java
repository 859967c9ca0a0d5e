/*
 * Serializable log row for one stock movement taken from a bill line. It holds item, material,
 * auxiliary property and project; production and effective dates; channel, sales org and sales
 * channel; channel stock, location, status and type; owner and keeper, each as an id plus a type
 * code; units, quantity, lot and the source bill. All members are plain fields with getters and
 * setters and nothing is derived. Long ids read 0 and references read null until set.
 */
package kd.occ.ococic.pojo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * One stock-log row (渠道库存日志) built from a bill line. The base quantity keeps its sign. Note
 * the bill ids are spelled BillID and BillEntryID here, unlike ChannelInvAccVO.
 */
public class ChannelInvAccLogVO implements Serializable {

    private static final long serialVersionUID = -7459671235719589202L;

    private long itemID;
    private long materialID;
    private long auxPtyID;
    private long projectID;
    /**
     * Both dates start null, and no order between productDate and effectiveDate is checked.
     */
    private Date productDate;
    private Date effectiveDate;
    /**
     * channelID, saleOrgID and saleChannelID are separate ids; none of them is filled from
     * another.
     */
    private long channelID;
    private long saleOrgID;
    private long saleChannelID;
    /**
     * channelStockId is spelled with Id while its neighbours use ID; each accessor follows its own
     * field's spelling, as stockUnitId and assistUnitId also do.
     */
    private long channelStockId;
    private long channelLocationID;
    /**
     * Status and type are held as long ids, unlike ownerType and keeperType, which are String
     * codes.
     */
    private long channelStockStatusID;
    private long channelStockTypeID;
    /**
     * ownerID pairs with ownerType, as keeperID does with keeperType. Their setters are separate,
     * so setting the id alone leaves the type null.
     */
    private long ownerID;
    private String ownerType;
    private long keeperID;
    private String keeperType;
    /**
     * Unit ids and quantity are separate fields, and nothing here converts baseQty into the stock
     * or assist unit.
     */
    private long baseUnitID;
    /**
     * This has no default, so it is null until setBaseQty is called, and BigDecimal arithmetic on
     * it before then throws NullPointerException.
     */
    private BigDecimal baseQty;
    // A stock or assist unit of 0 gives a converted quantity of 0.
    private long stockUnitId;
    private long assistUnitId;
    /**
     * lotID and lotNum are set independently, so a number with an id of 0, or the reverse, is not
     * rejected here.
     */
    private long lotID;
    private String lotNum;
    /**
     * billEntityID and billNo are Strings, while billID and billEntryID are long and read 0 until
     * set.
     */
    private long billID;
    private String billEntityID;
    private String billNo;
    private long billEntryID;

    public long getItemID() {
        return itemID;
    }

    public void setItemID(long itemID) {
        this.itemID = itemID;
    }

    public long getMaterialID() {
        return materialID;
    }

    public void setMaterialID(long materialID) {
        this.materialID = materialID;
    }

    public long getAuxPtyID() {
        return auxPtyID;
    }

    public void setAuxPtyID(long auxPtyID) {
        this.auxPtyID = auxPtyID;
    }

    public long getProjectID() {
        return projectID;
    }

    public void setProjectID(long projectID) {
        this.projectID = projectID;
    }

    public Date getProductDate() {
        return productDate;
    }

    public void setProductDate(Date productDate) {
        this.productDate = productDate;
    }

    public Date getEffectiveDate() {
        return effectiveDate;
    }

    public void setEffectiveDate(Date effectiveDate) {
        this.effectiveDate = effectiveDate;
    }

    public long getChannelID() {
        return channelID;
    }

    public void setChannelID(long channelID) {
        this.channelID = channelID;
    }

    public long getSaleOrgID() {
        return saleOrgID;
    }

    public void setSaleOrgID(long saleOrgID) {
        this.saleOrgID = saleOrgID;
    }

    public long getSaleChannelID() {
        return saleChannelID;
    }

    public void setSaleChannelID(long saleChannelID) {
        this.saleChannelID = saleChannelID;
    }

    public long getChannelStockId() {
        return channelStockId;
    }

    public void setChannelStockId(long channelStockId) {
        this.channelStockId = channelStockId;
    }

    public long getChannelLocationID() {
        return channelLocationID;
    }

    public void setChannelLocationID(long channelLocationID) {
        this.channelLocationID = channelLocationID;
    }

    public long getChannelStockStatusID() {
        return channelStockStatusID;
    }

    public void setChannelStockStatusID(long channelStockStatusID) {
        this.channelStockStatusID = channelStockStatusID;
    }

    public long getChannelStockTypeID() {
        return channelStockTypeID;
    }

    public void setChannelStockTypeID(long channelStockTypeID) {
        this.channelStockTypeID = channelStockTypeID;
    }

    public long getOwnerID() {
        return ownerID;
    }

    public void setOwnerID(long ownerID) {
        this.ownerID = ownerID;
    }

    public String getOwnerType() {
        return ownerType;
    }

    public void setOwnerType(String ownerType) {
        this.ownerType = ownerType;
    }

    public long getKeeperID() {
        return keeperID;
    }

    public void setKeeperID(long keeperID) {
        this.keeperID = keeperID;
    }

    public String getKeeperType() {
        return keeperType;
    }

    public void setKeeperType(String keeperType) {
        this.keeperType = keeperType;
    }

    public long getBaseUnitID() {
        return baseUnitID;
    }

    public void setBaseUnitID(long baseUnitID) {
        this.baseUnitID = baseUnitID;
    }

    public BigDecimal getBaseQty() {
        return baseQty;
    }

    /**
     * The value is stored as given, sign included, with no rounding to the unit's precision.
     */
    public void setBaseQty(BigDecimal baseQty) {
        this.baseQty = baseQty;
    }

    public long getStockUnitId() {
        return stockUnitId;
    }

    public void setStockUnitId(long stockUnitId) {
        this.stockUnitId = stockUnitId;
    }

    public long getAssistUnitId() {
        return assistUnitId;
    }

    public void setAssistUnitId(long assistUnitId) {
        this.assistUnitId = assistUnitId;
    }

    public long getLotID() {
        return lotID;
    }

    public void setLotID(long lotID) {
        this.lotID = lotID;
    }

    public String getLotNum() {
        return lotNum;
    }

    public void setLotNum(String lotNum) {
        this.lotNum = lotNum;
    }

    public long getBillID() {
        return billID;
    }

    public void setBillID(long billID) {
        this.billID = billID;
    }

    public String getBillEntityID() {
        return billEntityID;
    }

    public void setBillEntityID(String billEntityID) {
        this.billEntityID = billEntityID;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public long getBillEntryID() {
        return billEntryID;
    }

    /**
     * As with every setter here, no check ties this entry id to billID.
     */
    public void setBillEntryID(long billEntryID) {
        this.billEntryID = billEntryID;
    }
}
