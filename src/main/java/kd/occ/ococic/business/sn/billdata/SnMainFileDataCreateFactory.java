/*
 * Picks the SnMainFileData subclass for a bill form id and returns a new instance on every call;
 * the inbound and outbound channel bills are the only supported forms.
 */
package kd.occ.ococic.business.sn.billdata;

import kd.occ.ococic.business.sn.billdata.impl.ChannelInBillSNData;
import kd.occ.ococic.business.sn.billdata.impl.ChannelOutBillSNData;

/**
 * @Description SnMainFileData工厂类
 */
public class SnMainFileDataCreateFactory {
    /**
     * 根据单据接口识别码 生成相应的子类处理
     * 
     * @param billFormId 单据标识
     * @return 对应的处理子类，不支持的单据返回null
     */
    public static SnMainFileData getSnMainFileData(String billFormId) {
        SnMainFileData snMainFileData = null;
        // A null billFormId makes the String switch throw; any unlisted id leaves the result null,
        // so callers must check it.
        switch (billFormId) {
            case "ococic_channelinbill":// 渠道入库单
                snMainFileData = new ChannelInBillSNData();
                break;
            case "ococic_channeloutbill":// 渠道出库单
                snMainFileData = new ChannelOutBillSNData();
                break;
        }

        return snMainFileData;
    }
}
