/*
 * Maps a bill form id to the InvAccProcessor subclass that knows that form's fields, creating a
 * new instance on each call.
 */
package kd.occ.ococic.business.channelinv;

import kd.bos.dataentity.utils.StringUtils;

/**
 * 渠道库存数据处理服务工厂
 */
public class InvAccProcessorFactory {

    public static InvAccProcessor getService(String billFormId){

        // Returning early for a null id also keeps the switch below from throwing
        // NullPointerException, which a switch on a null String does.
        if(StringUtils.isEmpty(billFormId)){
            return null;
        }
        InvAccProcessor service = null;
        switch (billFormId){
            case "ococic_channelinbill":
                service = new InBillInvAccProcessor();
                break;
            case "ococic_channeloutbill":
                service = new OutBillInvAccProcessor();
                break;
            case "ocococ_retailbill":
                service = new RetailBillInvAccProcessor();
                break;
            case "ococic_inventoryreport":
                service = new InventoryReportInvAccProcessor();
                break;
              // Unknown ids leave the service null, and the helper treats that as nothing to do.
              default:
                break;
        }
        return service;
    }
}
