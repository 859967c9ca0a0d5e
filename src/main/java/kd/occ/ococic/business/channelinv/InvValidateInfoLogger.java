/*
 * Collects validation messages keyed by bill id, entry key and row seq, and renders them as
 * per-bill message lists. putBillEntryInfo and putEntryDisplayName fill two independent maps.
 * getValidateInfo reads both only when called, so display names registered after the messages
 * still apply. Each instance keeps its own state, and nothing is cleared after reading.
 */
package kd.occ.ococic.business.channelinv;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.dataentity.resource.ResManager;

import org.apache.commons.lang3.StringUtils;

/**
 * 存储渠道库存相关校验信息
 */
public class InvValidateInfoLogger {

    // 渠道库存校验相关日志
    private Map<String,Map<Integer,List<String>>> validateInfo;

    /**
     * Entry key to display name; a key with no registered name renders as an empty prefix.
     */
    private Map<String,String> entryKeyToDisplayName;

    public InvValidateInfoLogger() {
        validateInfo = new HashMap<>();
        entryKeyToDisplayName = new HashMap<>();
    }

    /**
     * 按照单据ID，分录以及分录序号记录单据不通过信息
     * @param billId
     * @param entrykey
     * @param seq
     * @param entryValidateInfo
     */
    public void putBillEntryInfo(Long billId,String entrykey,int seq,String entryValidateInfo){
        // Blank or null messages are dropped before any map entry is created, so they never
        // produce an empty row.
        if(StringUtils.isBlank(entryValidateInfo)){
            return;
        }
        // Composite key, e.g. bill 1001 with entry key billentry gives "1001.billentry";
        // getValidateInfo splits it back.
        String indexKey = billId+"."+entrykey;
        Map<Integer,List<String>> validateInfosById = this.validateInfo.get(indexKey);
        if(validateInfosById == null){
            // TreeMap keeps the rows of one entry in ascending seq order when rendered.
            validateInfosById  = new TreeMap<>();
            this.validateInfo.put(indexKey,validateInfosById);
        }

        List<String> singleEntryInfo =  validateInfosById.get(seq);
        if(singleEntryInfo == null){
            // Several messages for the same row are kept in the order they were added.
            singleEntryInfo = new LinkedList<>();
            validateInfosById.put(seq,singleEntryInfo);
        }

        singleEntryInfo.add(entryValidateInfo);

    }

    /**
     * 将分录与显示名称建立对应关系
     * @param entryKey
     * @param entryDisplayName
     */
    public void putEntryDisplayName(String entryKey,String entryDisplayName){
        this.entryKeyToDisplayName.put(entryKey,entryDisplayName);
    }


    /**
     * 返回相关校验信息
     * @return
     */
    public Map<Long,List<String>> getValidateInfo(){
        Map<Long,List<String>> result = new HashMap<>();
        for(Map.Entry<String,Map<Integer,List<String>>> entries : this.validateInfo.entrySet()){
            String[] key = entries.getKey().split("\\.");
            Long billId = Long.valueOf(key[0]);
            String entryName = key[1];
            String displayName = this.entryKeyToDisplayName.get(entryName);
            if(displayName == null) displayName = "";
            Map<Integer,List<String>> valMessage = entries.getValue();
            // Messages from different entry keys of the same bill merge into one list. Their
            // relative order follows HashMap iteration and is not fixed.
            List<String> message =result.get(billId);
            if(message == null) {
                message = new LinkedList<>();
                result.put(billId,message);
            }
            for( Map.Entry<Integer,List<String>> singleLineValidateInfo :valMessage.entrySet()){
                Integer seq = singleLineValidateInfo.getKey();
                List<String> entryValMessage = singleLineValidateInfo.getValue();
                // With the default resource text, a display name D and seq 3 give the label D第3行.
                // A seq of 0 or less gives the display name alone.
                String lineInfo =String.format(displayName+(seq>0?ResManager.loadKDString("第%s行","InvValidateInfoLogger_0","occ-ococic-business"):""),seq);
                for(String sentryValMessage : entryValMessage){
                    // The label is prefixed with no separator, one output line per stored message.
                    message.add(lineInfo + sentryValMessage);
                }
            }
        }
        return  result;

    }
}
