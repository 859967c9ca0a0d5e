/*
 * Derives hash keys for allot bill entry rows and turns an allot bill into a flat list of result
 * VOs for audit. getSKey and getPKey join field values with "#" and turn the String hash into a
 * decimal string. getCkey hashes the sorted, distinct channel ids of an entry's sub entries
 * through getHashCodeString. getPKey and buildAllotResultVoList both read the entry's stored
 * "ckey" field. checkBeforeAudit and audit each rebuild the VO list from the bill before handing
 * it to AllotResultHandler, so both see the bill as it is at the moment of the call.
 */
package kd.occ.ococic.business.allotbill;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.util.CollectionUtils;
import kd.occ.ocbase.common.enums.allotbill.AllotType;
import kd.occ.ocbase.common.enums.allotbill.UpdateType;
import kd.occ.ocbase.common.util.DynamicObjectUtils;
import kd.occ.ococic.pojo.AllotResultVO;

public class AllotBillHandler {

    /**
     * 调拨单行 生成 skey，公式：hash(组织、仓库、物料、辅助属性、基本单位)
     *
     * @param entry
     * @return
     */
    public static final String getSKey(DynamicObject entry) {
        // The five values are joined in a fixed order (org, warehouse, material, auxpty,
        // baseunit), so changing the order changes every key. The result is a 32-bit hash printed
        // in decimal and may carry a minus sign.
        int sKeyHashCode = String.join(
                "#",
                DynamicObjectUtils.getDynamicObjectSPkValue(entry, "stockorg"),
                DynamicObjectUtils.getDynamicObjectSPkValue(entry, "warehouse"),
                DynamicObjectUtils.getDynamicObjectSPkValue(entry, "material"),
                DynamicObjectUtils.getDynamicObjectSPkValue(entry, "auxpty"),
                DynamicObjectUtils.getDynamicObjectSPkValue(entry, "baseunit")
        ).hashCode();
        return String.valueOf(sKeyHashCode);
    }

    /**
     * 调拨单行 生成 pkey，公式：hash(商品、ckey)
     *
     * @param entry
     * @return
     */
    public static final String getPKey(DynamicObject entry) {
        int sKeyHashCode = String.join(
                "#",
                DynamicObjectUtils.getDynamicObjectSPkValue(entry, "item"),
                entry.getString("ckey")
        ).hashCode();
        return String.valueOf(sKeyHashCode);
    }

    /**
     * 调拨单行 生成 ckey(渠道范围值)，公式：hash(sort(去重后的渠道范围))
     *
     * @param subEntries
     * @return
     */
    public static final String getCkey(DynamicObjectCollection subEntries) {
        // A null or empty sub entry collection leaves the key as "" and skips hashing.
        String cKey = "";
        if (!CollectionUtils.isEmpty(subEntries)) {
            // Channel ids are deduplicated and sorted as numbers before they become strings, so
            // sub entry order does not matter. For example, channels 10, 9, 10 give ["9","10"],
            // which is hashed as "9#10".
            List<String> distinctSortChannelIdStringList = subEntries.stream().map(r -> DynamicObjectUtils.getDynamicObjectLPkValue(r,
                    "channel")).distinct().sorted().map(r -> String.valueOf(r)).collect(Collectors.toList());

            cKey = AllotBillHandler.getHashCodeString(distinctSortChannelIdStringList);
        }

        return cKey;
    }

    /**
     * 调拨单 分录信息 转换为 调拨类型
     *
     * @param subEntries
     * @return
     */
    public static final AllotType getAllotType(DynamicObjectCollection subEntries) {

        AllotType allotType = null;

        if (!CollectionUtils.isEmpty(subEntries)) {
            // Counts distinct channel ids: more than one gives SHARE and exactly one gives
            // PRIVATE. A null or empty collection leaves the result null.
            long subEntriesSize = subEntries.stream().map(r -> DynamicObjectUtils.getDynamicObjectLPkValue(r,
                    "channel")).distinct().count();
            if (subEntriesSize > 1L) {
                allotType = AllotType.SHARE;
            } else if (subEntriesSize == 1L) {
                allotType = AllotType.PRIVATE;
            }
        }

        return allotType;
    }

    /**
     * A null or empty list returns "". Otherwise the elements are joined with "#" in the given
     * order, so ["9","10"] and ["10","9"] give different keys.
     */
    public static final String getHashCodeString(List<String> stringList) {
        String hashCodeStr = "";
        if (!CollectionUtils.isEmpty(stringList)) {
            int channelScopeHashCode = String.join(
                    "#",
                    stringList
            ).hashCode();
            hashCodeStr = String.valueOf(channelScopeHashCode);
        }
        return hashCodeStr;
    }

    /**
     * Builds a fresh VO list from the bill, so the check sees the bill's current entries.
     */
    public static final boolean checkBeforeAudit(DynamicObject allotBill) {
        return AllotResultHandler.AllotResultInitCheck(buildAllotResultVoList(allotBill));
    }

    public static final void audit(DynamicObject allotBill) {
        AllotResultHandler.initAllotResult(buildAllotResultVoList(allotBill));
    }

    /**
     * 将单据转为分摊规则信息VO列表
     *
     * @param allotBill
     * @return
     */
    public static final List<AllotResultVO> buildAllotResultVoList(DynamicObject allotBill) {

        DynamicObjectCollection entries = allotBill.getDynamicObjectCollection("entryentity");
        // The capacity is only a size hint. One VO is added per sub entry, so an entry without sub
        // entries adds nothing.
        List<AllotResultVO> allotResultVoList = new ArrayList<>(entries.size() * 10);

        for (DynamicObject entry : entries) {

            DynamicObjectCollection subEntries = entry.getDynamicObjectCollection("subentryentity");

            for (DynamicObject subEntry : subEntries) {
                AllotResultVO vo = new AllotResultVO();
                // Bill-level values (entity, id, number, validity times, update type) are copied
                // into every VO.
                vo.setEntity("ococic_allotbill");
                vo.setBillId(allotBill.getLong("id"));
                vo.setBillNo(allotBill.getString("billno"));
                vo.setEntryId(entry.getLong("id"));
                vo.setSubEntryId(subEntry.getLong("id"));
                vo.setInvalidBeginTime(allotBill.getDate("invalidbegintime"));
                vo.setInvalidEndTime(allotBill.getDate("invalidendtime"));
                vo.setUpdateType(UpdateType.parse(allotBill.getString("updatetype")));
                vo.setChannelId(DynamicObjectUtils.getDynamicObjectLPkValue(subEntry, "channel"));
                // Entry-level values repeat for each sub entry of the same entry; only the sub
                // entry id and channel differ between those VOs.
                vo.setcKey(entry.getString("ckey"));
                vo.setItemId(DynamicObjectUtils.getDynamicObjectLPkValue(entry, "item"));
                vo.setMaterialId(DynamicObjectUtils.getDynamicObjectLPkValue(entry, "material"));
                vo.setAuxptyId(DynamicObjectUtils.getDynamicObjectLPkValue(entry, "auxpty"));
                vo.setStockOrgId(DynamicObjectUtils.getDynamicObjectLPkValue(entry, "stockorg"));
                vo.setWarehouseId(DynamicObjectUtils.getDynamicObjectLPkValue(entry, "warehouse"));
                vo.setBaseUnitId(DynamicObjectUtils.getDynamicObjectLPkValue(entry, "baseunit"));
                vo.setAllotType(entry.getString("allottype"));
                vo.setBaseQty(entry.getBigDecimal("baseqty"));
                allotResultVoList.add(vo);
            }
        }

        return allotResultVoList;

    }
}
