/*
 * Static entry points for channel inventory. Bill-based calls (query, audit or unaudit update,
 * stock check) pick a form-specific InvAccProcessor through InvAccProcessorFactory. Calls that
 * take ChannelInvAccVO lists use a plain InvAccProcessor instead. When the form id has no
 * processor, or the required input is null or empty, the method returns an empty list or map, or
 * does nothing, without touching the processor. On audit, only the inventory report form takes the
 * cover update path.
 */
package kd.occ.ococic.business.channelinv;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.occ.ococic.enums.OperateTypeEnum;
import kd.occ.ococic.pojo.ChannelInvAccVO;

//渠道库存调用工具类
public class ChannelInvAccHelper {

    /**
     * 通过单据ID获取渠道库存数据
     * @param billIdList
     * @param billFormId
     * @return
     */
    public static List<DynamicObject> queryChannelInvAccByBill(List<Long> billIdList ,String billFormId){

        List<DynamicObject> invAccDynObjList = new ArrayList<>();
        // A null or empty id list returns the empty list before the factory lookup, so no
        // processor is created.
        if (billIdList == null || billIdList.size() == 0){
            return invAccDynObjList;
        }
        // The factory returns null for a blank or unrecognised form id, and that case also yields
        // an empty list.
        InvAccProcessor processor = InvAccProcessorFactory.getService(billFormId);
        if(processor == null) {
            return invAccDynObjList;
        }
        return processor.queryChannelInvAccByill(billIdList);
    }

    /**
     * 单据审核生效， 更新渠道库存
     * @param billIdList
     * @param billFormId
     */
    public static Map<Long, List<String>> updateChannelInvAccByBillAudit(List<Long> billIdList ,String billFormId){

        // Unlike the query method, the id list is not checked here, so a null or empty list goes
        // on to the processor unchanged.
        InvAccProcessor processor = InvAccProcessorFactory.getService(billFormId);
        if(processor == null) {
            return new HashMap<>();
        }
        // Only the inventory report form calls the cover variant on audit; every other known form
        // uses the incremental update.
        if("ococic_inventoryreport".equals(billFormId)) {
            return processor.updateChannelInvAccByBillCover(billIdList, OperateTypeEnum.AUDIT);
        }else {
            return processor.updateChannelInvAccByBill(billIdList, OperateTypeEnum.AUDIT);
        }
    }
    /**
     * 单据反审核，更新渠道库存
     * @param billIdList
     * @param billFormId
     */
    public static Map<Long, List<String>> updateChannelInvAccByBillUnAudit(List<Long> billIdList, String billFormId){

        InvAccProcessor processor = InvAccProcessorFactory.getService(billFormId);
        if(processor == null) {
            return new HashMap<>();
        }
        // Every form, the inventory report included, uses the incremental update with UNAUDIT, so
        // the processor reverses what audit posted.
        return processor.updateChannelInvAccByBill(billIdList, OperateTypeEnum.UNAUDIT);
    }
    /**
     * 其他业务操作渠道库存
     * @param invAccVOList
     */
    public static void updateChannelInvAccBySerivce(List<ChannelInvAccVO> invAccVOList){

        // A null or empty list makes this a no-op.
        if (invAccVOList != null && invAccVOList.size() != 0){

            // A base processor is used because the VOs are already built, so no form-specific
            // field mapping is needed.
            InvAccProcessor processor = new InvAccProcessor();
            processor.updateChannelInvAcc(invAccVOList);
        }
    }
    /**
     * 其他业务操作渠道库存(覆盖模式)
     * @param invAccVOList
     */
    public static void updateChannelInvAccBySerivceCover(List<ChannelInvAccVO> invAccVOList){

        if (invAccVOList != null && invAccVOList.size() != 0){

            // Same guard as the incremental variant, but it calls the cover update on the
            // processor.
            InvAccProcessor processor = new InvAccProcessor();
            processor.updateChannelInvAccCover(invAccVOList);
        }
    }
    /**
     * 通过用户输入的信息过滤出当前的渠道库存信息
     * @param invAccVOList
     * @return
     */
    public static List<DynamicObject> queryChannelInvAccBySerivce(List<ChannelInvAccVO> invAccVOList){

        List<DynamicObject> invAccDynObjList = new ArrayList<>();
        // A null or empty list returns the new empty list instead of querying.
        if (invAccVOList != null && invAccVOList.size() != 0){

            InvAccProcessor processor = new InvAccProcessor();
            return processor.queryChannelInvAcc(invAccVOList);
        }
        return invAccDynObjList;
    }

    /**
     * 单据提交操作检验渠道库存是否足够
     *
     * @param billIdList
     * @param billFormId
     * @return
     */
    public static Map<Long, List<String>> checkChannelInvAccDataByBillAudit(List<Long> billIdList, String billFormId) {

        // The check runs with AUDIT, the same operate type that the audit update passes.
        InvAccProcessor processor = InvAccProcessorFactory.getService(billFormId);
        if (processor == null) {
            return new HashMap<>();
        }
        return processor.checkChannelInvAccData(billIdList, OperateTypeEnum.AUDIT);
    }

    /**
     * 单据反提交操作检验渠道库存是否足够
     * @param billIdList
     * @param billFormId
     * @return
     */
    public static Map<Long, List<String>> checkChannelInvAccDataByBillUnAudit(List<Long> billIdList, String billFormId) {

        InvAccProcessor processor = InvAccProcessorFactory.getService(billFormId);
        if (processor == null) {
            return new HashMap<>();
        }
        return processor.checkChannelInvAccData(billIdList, OperateTypeEnum.UNAUDIT);
    }

    /**
     * 其他业务操作检验渠道库存是否足够
     * @param invAccVOList
     * @return
     */
    public static Map<Long, List<String>> checkChannelInvAccData(List<ChannelInvAccVO> invAccVOList) {

       // A null or empty list returns an empty map, meaning no messages.
       if (invAccVOList != null && invAccVOList.size() != 0) {
            InvAccProcessor processor = new InvAccProcessor();
            return processor.checkChannelInvAccData(invAccVOList);
        }
        return new HashMap<>();
    }


    public static List<JSONObject> queryChannelAvailableInventory(List<Long> channelidList,List<Long> itemidList){
        // 渠道与商品均未指定时不查询
        if (!((channelidList != null && channelidList.size() != 0) || (itemidList != null && itemidList.size() != 0))){
            return new ArrayList<>();
        }
        // Either list may still be null or empty here when the other has entries; both are passed
        // on unchanged.
        InvAccProcessor processor = new InvAccProcessor();
        return processor.queryChannelInv(channelidList,itemidList);
    }


}
