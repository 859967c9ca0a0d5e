/*
 * Holds one serializable result row of three long key values and a base quantity, each read or
 * replaced through plain getters and setters with no checks.
 */
package kd.occ.ococic.business.transbill;

import java.io.Serializable;
import java.math.BigDecimal;

public class TransBillSelectItemReturnDataEntry implements Serializable {

    /**
     * Changing this id makes earlier serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 8246863211602509158L;
    
    private long primaryKeyValue;
    private long entryPrimaryKeyValue;
    private long subEntryPrimaryKeyValue;
    /**
     * Unlike the key fields this one has package access, so code in
     * kd.occ.ococic.business.transbill can assign it directly, bypassing setCurretBaseQty.
     */
    BigDecimal curretBaseQty;
    
    /**
     * Leaves all three keys at 0 and curretBaseQty null.
     */
    public TransBillSelectItemReturnDataEntry() {
        super();
    }

    /**
     * The three keys are positional longs, so swapping the entry and sub-entry values compiles but
     * stores each in the other's field.
     */
    public TransBillSelectItemReturnDataEntry(long primaryKeyValue, long entryPrimaryKeyValue, long subEntryPrimaryKeyValue,
            BigDecimal curretBaseQty) {
        super();
        this.primaryKeyValue = primaryKeyValue;
        this.entryPrimaryKeyValue = entryPrimaryKeyValue;
        this.subEntryPrimaryKeyValue = subEntryPrimaryKeyValue;
        this.curretBaseQty = curretBaseQty;
    }

    public BigDecimal getCurretBaseQty() {
        return curretBaseQty;
    }
    public void setCurretBaseQty(BigDecimal curretBaseQty) {
        this.curretBaseQty = curretBaseQty;
    }
    public long getPrimaryKeyValue() {
        return primaryKeyValue;
    }
    public void setPrimaryKeyValue(long primaryKeyValue) {
        this.primaryKeyValue = primaryKeyValue;
    }
    public long getEntryPrimaryKeyValue() {
        return entryPrimaryKeyValue;
    }
    public void setEntryPrimaryKeyValue(long entryPrimaryKeyValue) {
        this.entryPrimaryKeyValue = entryPrimaryKeyValue;
    }
    public long getSubEntryPrimaryKeyValue() {
        return subEntryPrimaryKeyValue;
    }
    public void setSubEntryPrimaryKeyValue(long subEntryPrimaryKeyValue) {
        this.subEntryPrimaryKeyValue = subEntryPrimaryKeyValue;
    }

    
                
}
