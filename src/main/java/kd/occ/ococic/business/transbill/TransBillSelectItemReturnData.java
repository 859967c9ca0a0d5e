/*
 * Pairs a botpRuleId with a list of TransBillSelectItemReturnDataEntry rows in one serializable
 * result, built empty and filled by setters or in one constructor call.
 */
package kd.occ.ococic.business.transbill;

import java.io.Serializable;
import java.util.List;

public class TransBillSelectItemReturnData implements Serializable {

	private static final long serialVersionUID = 1349368818949006588L;

	private long botpRuleId;
	private List<TransBillSelectItemReturnDataEntry> entries;

    /**
     * Leaves botpRuleId at 0 and entries null until the setters run.
     */
    public TransBillSelectItemReturnData() {
        super();
    }

    public TransBillSelectItemReturnData(long botpRuleId, List<TransBillSelectItemReturnDataEntry> entries) {
        super();
        this.botpRuleId = botpRuleId;
        this.entries = entries;
    }

    public long getBotpRuleId() {
        return botpRuleId;
    }

    public void setBotpRuleId(long botpRuleId) {
        this.botpRuleId = botpRuleId;
    }

    /**
     * Returns the stored list itself, so changes made through it show in this object's entries.
     */
    public List<TransBillSelectItemReturnDataEntry> getEntries() {
        return entries;
    }

    public void setEntries(List<TransBillSelectItemReturnDataEntry> entries) {
        this.entries = entries;
    }

    
}
