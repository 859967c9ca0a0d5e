/*
 * Builds and saves rows of "ococic_allotresultlog" that record changes to allot results. The
 * public buildAllotResultLog copies dimensions and quantity from an AllotResultVO that was built
 * from a bill. The reserve and release builders instead read dimensions from a loaded allot result
 * object and fix the update type to RESERVEQTY_ADD or RESERVEQTY_SUBTRACT. Every path ends in
 * newAllotResultLog, which only fills an unsaved object. Nothing is stored until the caller passes
 * the collected logs to saveAllotResultLog.
 */
package kd.occ.ococic.business.allotbill;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.occ.ocbase.common.enums.allotbill.UpdateType;
import kd.occ.ocbase.common.util.DynamicObjectUtils;
import kd.occ.ococic.pojo.AllotResultRRParamVO;
import kd.occ.ococic.pojo.AllotResultRRSubParamVO;
import kd.occ.ococic.pojo.AllotResultVO;

public class AllotResultLogHandler {

    /**
     * 保存分摊明细日志
     *
     * @param allotResultLogCol
     */
    public static final void saveAllotResultLog(Collection<DynamicObject> allotResultLogCol) {

        // A null or empty collection skips the save call. Otherwise all logs go to storage in one
        // batch call.
        if (!CollectionUtils.isEmpty(allotResultLogCol)) {

            SaveServiceHelper.save(
                    allotResultLogCol.stream().toArray(DynamicObject[]::new)
            );

        }

    }

    /**
     * Quantity and update type come from the VO, so the log mirrors the bill's update type. The
     * allot result id must come from the caller because the VO does not carry one.
     */
    public static final DynamicObject buildAllotResultLog(AllotResultVO vo,
                                                          long allotResultId,
                                                          long opUserId,
                                                          Date opTime) {

        return newAllotResultLog(
                vo.getChannelId(),
                vo.getItemId(),
                vo.getMaterialId(),
                vo.getAuxptyId(),
                vo.getStockOrgId(),
                vo.getWarehouseId(),
                vo.getBaseUnitId(),
                vo.getBaseQty(),
                vo.getUpdateType(),
                vo.getEntity(),
                vo.getBillNo(),
                vo.getBillId(),
                vo.getEntryId(),
                vo.getSubEntryId(),
                allotResultId,
                opUserId,
                opTime
        );
    }

    /**
     * The direction is carried only by RESERVEQTY_SUBTRACT. reserveBaseQty is stored exactly as
     * passed, with no sign change.
     */
    public static final DynamicObject buildAllotResultReleaseLog(
            AllotResultRRParamVO vo,
            AllotResultRRSubParamVO subVO,
            DynamicObject allotResult,
            BigDecimal reserveBaseQty,
            long opUserId,
            Date opTime
    ) {

        return buildAllotResultLog(vo, subVO, allotResult, UpdateType.RESERVEQTY_SUBTRACT, reserveBaseQty, opUserId, opTime);

    }

    /**
     * Same as the release builder, but marked RESERVEQTY_ADD. The quantity is again stored as
     * given.
     */
    public static final DynamicObject buildAllotResultReserveLog(
            AllotResultRRParamVO vo,
            AllotResultRRSubParamVO subVO,
            DynamicObject allotResult,
            BigDecimal reserveBaseQty,
            long opUserId,
            Date opTime
    ) {

        return buildAllotResultLog(vo, subVO, allotResult, UpdateType.RESERVEQTY_ADD, reserveBaseQty, opUserId, opTime);

    }

    /**
     * Dimensions are taken from the allot result record, not from the request. Bill identity comes
     * from the header VO (entity, number, id) and from the sub VO (entry and sub entry ids).
     */
    private static final DynamicObject buildAllotResultLog(
            AllotResultRRParamVO vo,
            AllotResultRRSubParamVO subVO,
            DynamicObject allotResult,
            UpdateType updateType,
            BigDecimal reserveBaseQty,
            long opUserId,
            Date opTime
    ) {

        return newAllotResultLog(
                DynamicObjectUtils.getDynamicObjectLPkValue(allotResult, "channel"),
                DynamicObjectUtils.getDynamicObjectLPkValue(allotResult, "item"),
                DynamicObjectUtils.getDynamicObjectLPkValue(allotResult, "material"),
                DynamicObjectUtils.getDynamicObjectLPkValue(allotResult, "auxpty"),
                DynamicObjectUtils.getDynamicObjectLPkValue(allotResult, "stockorg"),
                DynamicObjectUtils.getDynamicObjectLPkValue(allotResult, "warehouse"),
                DynamicObjectUtils.getDynamicObjectLPkValue(allotResult, "baseunit"),
                reserveBaseQty,
                updateType,
                vo.getBillEntity(),
                vo.getBillNo(),
                vo.getBillId(),
                subVO.getEntryId(),
                subVO.getSubEntryId(),
                allotResult.getLong("id"),
                opUserId,
                opTime
        );
    }

    /**
     * Many parameters share the type long, so swapping two of them still compiles. Callers must
     * keep this exact positional order.
     */
    private static final DynamicObject newAllotResultLog(long channelId,
                                                         long itemId,
                                                         long materialId,
                                                         long auxptyId,
                                                         long stockOrgId,
                                                         long warehouseId,
                                                         long baseUnitId,
                                                         BigDecimal baseQty,
                                                         UpdateType updateType,
                                                         String entity,
                                                         String billNo,
                                                         long billId,
                                                         long entryId,
                                                         long subEntryId,
                                                         long allotResultId,
                                                         long opUserId,
                                                         Date opTime) {
        // The object is only created in memory and has no effect until it is saved.
        DynamicObject log = BusinessDataServiceHelper.newDynamicObject("ococic_allotresultlog");
        DynamicObjectUtils.setDynamicObjectLPkValue(log, "channel", channelId);
        DynamicObjectUtils.setDynamicObjectLPkValue(log, "item", itemId);
        DynamicObjectUtils.setDynamicObjectLPkValue(log, "material", materialId);
        DynamicObjectUtils.setDynamicObjectLPkValue(log, "auxpty", auxptyId);
        DynamicObjectUtils.setDynamicObjectLPkValue(log, "stockorg", stockOrgId);
        DynamicObjectUtils.setDynamicObjectLPkValue(log, "warehouse", warehouseId);
        DynamicObjectUtils.setDynamicObjectLPkValue(log, "baseunit", baseUnitId);
        log.set("baseqty", baseQty);
        // toString is called on updateType, so a null update type throws a NullPointerException
        // here.
        log.set("updatetype", updateType.toString());
        log.set("billentity", entity);
        log.set("billno", billNo);
        log.set("billid", billId);
        log.set("entryid", entryId);
        log.set("subentryid", subEntryId);
        log.set("allotresultid", allotResultId);
        // The creator is set as a reference by id. The create time is the opTime supplied by the
        // caller, not the current clock.
        DynamicObjectUtils.setDynamicObjectLPkValue(log, "creator", opUserId);
        log.set("createtime", opTime);
        return log;
    }

}
