/*
 * Serializable request header for reserving or releasing allotment. It names the bill (entity, id,
 * number), the sales org, the channel, the request time and a control type code, and holds the
 * line list. All members are plain fields with getters and setters; nothing is checked or derived.
 */
package kd.occ.ococic.pojo;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * A request to reserve or release allocated quantity for one bill (header). The lines are in
 * subParamList.
 */
public class AllotResultRRParamVO implements Serializable {

    private static final long serialVersionUID = 3953534150356888952L;

    private String billEntity;
    private long billId;
    private String billNo;
    private long saleOrgId;
    private long channelId;
    private Date requestTime;
    /**
     * This is held as a plain string, unlike the ControlType that
     * CustomerParamsUtil.getAllotControlType returns for a sales org; this class does no
     * conversion between the two.
     */
    private String allotControlType;
    /**
     * This stays null until setSubParamList is called, because no empty list is created here.
     */
    private List<AllotResultRRSubParamVO> subParamList;

    public String getBillEntity() {
        return billEntity;
    }

    public void setBillEntity(String billEntity) {
        this.billEntity = billEntity;
    }

    public long getBillId() {
        return billId;
    }

    public void setBillId(long billId) {
        this.billId = billId;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public long getSaleOrgId() {
        return saleOrgId;
    }

    public void setSaleOrgId(long saleOrgId) {
        this.saleOrgId = saleOrgId;
    }

    public long getChannelId() {
        return channelId;
    }

    public void setChannelId(long channelId) {
        this.channelId = channelId;
    }

    public Date getRequestTime() {
        return requestTime;
    }

    public void setRequestTime(Date requestTime) {
        this.requestTime = requestTime;
    }

    public String getAllotControlType() {
        return allotControlType;
    }

    public void setAllotControlType(String allotControlType) {
        this.allotControlType = allotControlType;
    }

    public List<AllotResultRRSubParamVO> getSubParamList() {
        return subParamList;
    }

    /**
     * The list passed in is kept by reference, so later changes to it are seen through the getter.
     */
    public void setSubParamList(List<AllotResultRRSubParamVO> subParamList) {
        this.subParamList = subParamList;
    }
}
