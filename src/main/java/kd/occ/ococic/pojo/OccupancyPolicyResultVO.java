/*
 * Holds one request line that failed occupancy: the bill form, bill, entry and number it came
 * from, the policy and policy entry it was tested against, the message and a customer key. It is a
 * plain mutable bean whose only logic is in the id setters.
 */
package kd.occ.ococic.pojo;

import java.io.Serializable;

/**
 * A request line that could not be occupied, with the reason. The id setters take values read
 * from a DataSet row and keep a null as 0.
 */
public class OccupancyPolicyResultVO implements Serializable {

    /**
     * Fixed so that serialized instances stay readable after fields are added; changing it makes
     * older serialized forms fail to deserialize.
     */
    private static final long serialVersionUID = -2572024171614735723L;

    private String billFormId;
    private long billId;
    private long billEntryId;
    private String billNumber;
    private long policyId;
    private long policyEntryId;
    private String errorMsg;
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

    /**
     * A null Long and an explicit 0 end up the same, so getBillId cannot tell a missing id from id
     * 0; the same holds for the other id setters here.
     */
    public void setBillId(Long billId) {
        this.billId = billId == null ? 0 : billId;
    }

    public long getBillEntryId() {
        return billEntryId;
    }

    public void setBillEntryId(Long billEntryId) {
        this.billEntryId = billEntryId == null ? 0 : billEntryId;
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

    public void setPolicyId(Long policyId) {
        this.policyId = policyId == null ? 0 : policyId;
    }

    public long getPolicyEntryId() {
        return policyEntryId;
    }

    public void setPolicyEntryId(Long policyEntryId) {
        this.policyEntryId = policyEntryId == null ? 0 : policyEntryId;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getCustomerKey() {
        return customerKey;
    }

    public void setCustomerKey(String customerKey) {
        this.customerKey = customerKey;
    }
}
