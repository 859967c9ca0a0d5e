/*
 * Wraps lot saving, deletion and lookup: each method creates a new LotProcessor and passes its
 * arguments straight through, so no state or call order is involved. Lots can be saved from bill
 * ids plus a form key, from loaded bill objects, or from prepared LotVOs.
 */
package kd.occ.ococic.business.helper;

import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.occ.ococic.pojo.LotVO;

public class LotHelper {
    /**
     * 保存批号(单据parentId)
     *
     * @param billIdList 单据id列表
     * @param parentForm 单据标识
     */
    public static List<LotVO> saveLot(List<Long> billIdList, String parentForm){
        LotProcessor lotProcessor = new LotProcessor();
        return lotProcessor.saveLot(billIdList, parentForm);
    }

    /**
     * 批号(单据parentId)
     *
     * @param billObjs 单据dynobj列表
     * @param parentForm 单据标识
     */
    public static List<LotVO> saveLotByDynamicObjects(List<DynamicObject> billObjs, String parentForm){
        LotProcessor lotProcessor = new LotProcessor();
        return lotProcessor.saveLotByDynamicObjects(billObjs, parentForm);
    }

    /**
     * 批次批量保存
     *
     * @param lotVOList 批次保存物料VO
     */
    public static List<LotVO> saveLot(List<LotVO> lotVOList){
        LotProcessor lotProcessor = new LotProcessor();
        return lotProcessor.batchSaveLot(lotVOList);
    }

    /**
     * 批号删除（单据parentId）
     *
     * @param billIdList 单据id列表
     * @param parentForm 单据标识
     */
    public static void deleteLot(List<Long> billIdList, String parentForm){
        LotProcessor lotProcessor = new LotProcessor();
        lotProcessor.deleteLot(billIdList, parentForm);
    }

    /**
     * 通过商品Id获取批次
     * @param itemID 商品Id
     */
    public static Set<Long> gainOcicLotByItemID(String itemID){
        // The item id arrives as a string and is handed to the processor unchanged.
        LotProcessor lotProcessor = new LotProcessor();
        return lotProcessor.gainOcicLotByItemID(itemID);
    }
}
