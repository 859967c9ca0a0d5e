package kd.occ.ococic.pojo;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A dispatch-rule match parameter. The four ids are bean fields; the matching steps keep their
 * working values (itemclassid, rulesseq, countryid, provinceid, cityid, countyid, sortseq) as map
 * entries.
 */
public class DistributionRulesParamVO extends HashMap<String, Object> implements Serializable {

    private static final long serialVersionUID = 4263862597268821456L;

    private long channelId;
    private long itemId;
    private long saleOrgId;
    private long adminDivisionId;

    public long getChannelId() {
        return channelId;
    }

    public void setChannelId(long channelId) {
        this.channelId = channelId;
    }

    public long getItemId() {
        return itemId;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public long getSaleOrgId() {
        return saleOrgId;
    }

    public void setSaleOrgId(long saleOrgId) {
        this.saleOrgId = saleOrgId;
    }

    public long getAdminDivisionId() {
        return adminDivisionId;
    }

    public void setAdminDivisionId(long adminDivisionId) {
        this.adminDivisionId = adminDivisionId;
    }
}
