/*
 * Collects validation messages per bill, entry and row, then flattens them into one list of text
 * lines per bill id, each line prefixed with the entry's display name and row number.
 * putBillEntryInfo files messages under a "billId.entryKey" string and then under the row seq.
 * putEntryDisplayName fills a separate lookup that is read only when getValidateInfo builds the
 * text, so names may be registered before or after the messages, as long as this happens before
 * getValidateInfo is called.
 */
package kd.occ.ococic.business.sn;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.dataentity.resource.ResManager;

import org.apache.commons.lang3.StringUtils;

/**
 * 校验信息记录器
 */
public class ValidateInfoLogger {
    /**
     * Outer key is "billId.entrykey". The inner TreeMap returns rows in ascending seq order, and
     * each list keeps the messages for one row in the order they were added.
     */
    private Map<String, Map<Integer, List<String>>> validateInfo = new HashMap<>();

    private Map<String, String> entryKeyToDisplayName = new HashMap<>();

    /**
     * 登记单据分录校验信息
     * 
     * @param billId 单据内码
     * @param entrykey 分录标识
     * @param seq 分录序号
     * @param entryValidateInfo 校验信息
     */
    public void putBillEntryInfo(Long billId, String entrykey, int seq, String entryValidateInfo) {
        // Null or blank messages are dropped, so a bill that only ever received blank messages has
        // no key at all in getValidateInfo.
        if (StringUtils.isBlank(entryValidateInfo)) {
            return;
        }
        // For example, billId 1001 and entrykey "billentry" give "1001.billentry", which
        // getValidateInfo later splits at the dot.
        String indexKey = billId + "." + entrykey;
        Map<Integer, List<String>> validateInfosById = validateInfo.get(indexKey);
        if (validateInfosById == null) {
            validateInfosById = new TreeMap<>();
            validateInfo.put(indexKey, validateInfosById);
        }
        List<String> singleEntryInfo = validateInfosById.get(seq);
        if (singleEntryInfo == null) {
            singleEntryInfo = new LinkedList<>();
            validateInfosById.put(seq, singleEntryInfo);
        }
        singleEntryInfo.add(entryValidateInfo);
    }

    /**
     * 获取校验信息
     * 
     * @return Map<单据id，校验信息>
     */
    public Map<Long, List<String>> getValidateInfo() {
        Map<Long, List<String>> result = new HashMap<>();
        for (Map.Entry<String, Map<Integer, List<String>>> entries : validateInfo.entrySet()) {
            // For "1001.billentry" the split yields ["1001", "billentry"], which gives the bill id
            // and the key for the display-name lookup.
            String[] key = entries.getKey().split("\\.");
            Long billId = Long.valueOf(key[0]);
            String entryName = key[1];
            String displayName = entryKeyToDisplayName.get(entryName);
            // An entry with no registered name gets an empty prefix, so the line starts directly
            // with the row part.
            if (displayName == null) {
                displayName = "";
            }
            Map<Integer, List<String>> valMessage = entries.getValue();

            // Messages from several entries of the same bill go into one list; the order between
            // entries follows HashMap iteration and is not fixed.
            List<String> message = result.get(billId);
            if (message == null) {
                message = new LinkedList<>();
                result.put(billId, message);
            }
            for (Map.Entry<Integer, List<String>> singleLineValidateInfo : valMessage.entrySet()) {
                Integer seq = singleLineValidateInfo.getKey();
                List<String> entryValMessage = singleLineValidateInfo.getValue();
                // The localized pattern takes the display name as %1$s and seq as %2$s; with the
                // default text, name "明细" and seq 3 give "明细第3行", and the message is appended with
                // no separator.
                String lineInfo = String.format(ResManager.loadKDString("%1$s第%2$s行", "ValidateInfoLogger_0",
                        "occ-ococic-business", new Object[0]), displayName, seq);
                for (String sentryValMessage : entryValMessage) {
                    message.add(lineInfo + sentryValMessage);
                }
            }
        }
        return result;
    }

    /**
     * 登记分录显示名称
     * 
     * @param entryKey 分录标识
     * @param entryDisplayName 分录显示名称
     */
    public void putEntryDisplayName(String entryKey, String entryDisplayName) {
        // Registering the same entry key again replaces the earlier name.
        entryKeyToDisplayName.put(entryKey, entryDisplayName);
    }

}
