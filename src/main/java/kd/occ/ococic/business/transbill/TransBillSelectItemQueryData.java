/*
 * Holds one selected row as a serializable value object whose eight values are all set by the
 * constructor and then read or replaced singly through getters and setters, with no checks or
 * derived values.
 */
package kd.occ.ococic.business.transbill;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

public class TransBillSelectItemQueryData implements Serializable {

	/**
	 * Changing this id makes instances serialized before the change fail to deserialize.
	 */
	private static final long serialVersionUID = -4513012253145625715L;
	
	private long id;
	private long entryId;
	private long detailId;
	private long itemId;
	private long baseUnitId;
	private Date deliveryDate;
	private BigDecimal curretBaseQty;
	private String lotNumber;
	
	/**
	 * The five longs are positional, so swapping two of them compiles but files ids under the
	 * wrong fields; a null date, quantity or lot number is stored unchecked.
	 */
	public TransBillSelectItemQueryData(long id, long entryId, long detailId, long itemId, long baseUnitId, Date deliveryDate, BigDecimal curretBaseQty,String lotNumber) {
		this.id = id;
		this.entryId = entryId;
		this.detailId = detailId;
		this.itemId = itemId;
		this.baseUnitId = baseUnitId;
		// The Date reference is kept uncopied, so later changes to the caller's Date object show
		// through getDeliveryDate.
		this.deliveryDate = deliveryDate;
		this.curretBaseQty = curretBaseQty;
		this.lotNumber=lotNumber;
	}
	
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public long getEntryId() {
		return entryId;
	}
	public void setEntryId(long entryId) {
		this.entryId = entryId;
	}
	public long getDetailId() {
		return detailId;
	}
	public void setDetailId(long detailId) {
		this.detailId = detailId;
	}
	public long getItemId() {
		return itemId;
	}
	public void setItemId(long itemId) {
		this.itemId = itemId;
	}
	public long getBaseUnitId() {
		return baseUnitId;
	}
	public void setBaseUnitId(long baseUnitId) {
		this.baseUnitId = baseUnitId;
	}
	public Date getDeliveryDate() {
		return deliveryDate;
	}
	public void setDeliveryDate(Date deliveryDate) {
		this.deliveryDate = deliveryDate;
	}
	public BigDecimal getCurretBaseQty() {
		return curretBaseQty;
	}
	public void setCurretBaseQty(BigDecimal curretBaseQty) {
		this.curretBaseQty = curretBaseQty;
	}


	public String getLotNumber() {
		return lotNumber;
	}


	public void setLotNumber(String lotNumber) {
		this.lotNumber = lotNumber;
	}
	
	

}
