/*
 * Keeps sellable-quantity allocation results and their shared quantity records up to date. It
 * loads them by id, by result code or by result key, reserves and releases quantity against them
 * for a bill's entry lines, answers availability queries, and creates or adjusts them from
 * allocation input. Reservation and release both load the bill's per-entry occupancy records, the
 * matching results and their quantity records into maps, change those in-memory objects line by
 * line, and then save quantities, results, logs and occupancy records. Several results can point
 * at one quantity record, so a change made for one line is seen by later lines of the same batch.
 * The reserve, release and update paths recompute avbbbaseqty as baseqty minus reservebaseqty
 * whenever they change either value.
 */
package kd.occ.ococic.business.allotbill;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.occ.ocbase.common.enums.ControlType;
import kd.occ.ocbase.common.util.CustomerParamsUtil;
import kd.occ.ocbase.common.util.DynamicObjectUtils;
import kd.occ.ococic.util.StringUtils;
import kd.occ.ocbase.common.util.UserUtil;
import kd.occ.ococic.pojo.AllotResultQueryParamVO;
import kd.occ.ococic.pojo.AllotResultQueryResultVO;
import kd.occ.ococic.pojo.AllotResultRRParamVO;
import kd.occ.ococic.pojo.AllotResultRRSubParamVO;
import kd.occ.ococic.pojo.AllotResultVO;

/**
 * 可销量(分配结果)处理类
 */
public class AllotResultHandler {

    /**
     * Dotted path into the quantity record that a result's resultqty field points to; the query
     * calls select it and read the value back under this same string.
     */
    private static String FAVBBBASEQTY = String.join(".", "resultqty", "avbbbaseqty");

    /**
     * Dotted path to the quantity record's allocated base quantity, read by the initialisation
     * check.
     */
    private static String FBASEQTY = String.join(".", "resultqty", "baseqty");

    /**
     * Dotted path to the quantity record's reserved base quantity; the initialisation check
     * compares new allocations against it.
     */
    private static String FRESERVEBASEQTY = String.join(".", "resultqty", "reservebaseqty");

    /**
     * 撤销保留所有
     */
    public static final void releaseAllotResult(AllotResultRRParamVO param) {
        // The user and the time are taken once, so every log and modified row in this batch
        // carries the same modifier and timestamp.
        long opUserId =(Long) UserUtil.getUserID();
        Date opTime = new Date();
        // Only sizes the log list; one line adds a log for each occupancy entry it draws from, so
        // the list can grow past this.
        int batchSize = param.getSubParamList().size();
        //根据单据加载可销量占用记录（明细-分录级）
        Map<String, DynamicObject> allotResultWBMap = AllotResultWBHandler.loadAllotResultWB(param.getBillEntity(), param.getBillId());
        //取所有发出仓库可销量分配结果主键
        Set<Long> resultIdSet = allotResultWBMap.values().stream()
                .flatMap(r -> r.getDynamicObjectCollection("entryentity").stream())
                .map(r -> r.getLong("allotresultid"))
                .collect(Collectors.toSet());
        // 加载发出仓可销量分配结果
        Map<Long, DynamicObject> reserveAllotResultMap = loadAllotResultForId(resultIdSet);
        //取所有发出仓库可销量分配结果数量主键
        Set<Long> allotResultQtyIdSet = reserveAllotResultMap.values().stream()
                .map(r -> DynamicObjectUtils.getDynamicObjectLPkValue(r, "resultqty"))
                .collect(Collectors.toSet());
        //加载可销量分配结果数量
        Map<Long, DynamicObject> reserveAllotResultQtyMap = AllotResultQtyHandler.loadAllotResultQty(allotResultQtyIdSet);
        //构建可销量操作记录
        List<DynamicObject> allotResultLogList = new ArrayList<>(batchSize);
        //获取可销量分配控制方式
        ControlType controlType = CustomerParamsUtil.getAllotControlType(param.getSaleOrgId());
        // The control type is stored on param before the loop, so it goes with param into every
        // release log builder call below.
        param.setAllotControlType(controlType.toString());
        // Lines are handled one at a time, and a failing line is only marked and skipped. Unlike
        // reservation there is no all-or-nothing rule, so the saves after the loop run whatever
        // the outcome.
        for (AllotResultRRSubParamVO subParam : param.getSubParamList()) {
            //构建发出仓库可销量分配主键
            String key = AllotResultWBHandler.getAllotResultWBKey(param.getBillEntity(), param.getBillId(), subParam.getEntryId(), subParam.getSubEntryId());
            // The key is made from the bill entity, the bill id, the entry id and the sub-entry
            // id, the same parts used when the record was created during reservation.
            DynamicObject allotResultWB = allotResultWBMap.get(key);
            if (allotResultWB == null) {
                subParam.setSuccess(false);
                subParam.setErrorMessage(ResManager.loadKDString("可销量撤销占用失败:匹配不到可销量占用记录。",
                        "AllotResultHandler_0", "occ-ococic-business", new Object[0]));
                continue;
            }
            BigDecimal sumReserveBaseQty = allotResultWB.getBigDecimal("sumreservebaseqty");
            BigDecimal releaseBaseQty = subParam.getBaseQty();
            // Checks against the record's stored total: with a total of 50, a request of 60 fails
            // here and a request of 40 goes on to the entry loop.
            if (sumReserveBaseQty.compareTo(subParam.getBaseQty()) < 0) {
                subParam.setSuccess(false);
                subParam.setErrorMessage(ResManager.loadKDString("可销量撤销占用失败:请求数量超出已占用量。",
                        "AllotResultHandler_1", "occ-ococic-business", new Object[0]));
                continue;
            }
            //发出仓库分配结果
            DynamicObjectCollection wbEntries = allotResultWB.getDynamicObjectCollection("entryentity");
            // Drains entries in stored order until the request is used up. Example: entries
            // reserving 30 and 20 (total 50) with a request of 40; the first entry releases 30,
            // leaving 10; the second releases 10 and keeps 10.
            for (DynamicObject wbEntry : wbEntries) {
                // Entries after the remainder reaches zero are still visited; this check turns
                // them into no-ops.
                if (releaseBaseQty.compareTo(BigDecimal.ZERO) > 0) {
                    BigDecimal reserveBaseQty = wbEntry.getBigDecimal("reservebaseqty");
                    // When the remainder fits in this entry, the whole remainder is released here
                    // and nothing is carried on.
                    if (releaseBaseQty.compareTo(reserveBaseQty) <= 0) {
                        BigDecimal cReleaseBaseQty = releaseBaseQty;
                        releaseBaseQty = release(allotResultLogList, reserveAllotResultMap, reserveAllotResultQtyMap,
                                wbEntry, param, subParam, cReleaseBaseQty, releaseBaseQty, opUserId, opTime);

                    } else {
                        // Otherwise this entry is emptied completely and the rest is carried to
                        // the next entry.
                        BigDecimal cReleaseBaseQty = reserveBaseQty;
                        releaseBaseQty = release(allotResultLogList, reserveAllotResultMap, reserveAllotResultQtyMap,
                                wbEntry, param, subParam, cReleaseBaseQty, releaseBaseQty, opUserId, opTime);
                    }
                }
            }
        }
        //保存可销量分配结果数量
        AllotResultQtyHandler.saveAllotResultQty(reserveAllotResultQtyMap.values());
        //保存可销量分配结果
        saveAllotResult(reserveAllotResultMap.values());
        //保存可销量操作记录
        AllotResultLogHandler.saveAllotResultLog(allotResultLogList);
        // 保存可销量占用记录（明细-分录级）
        AllotResultWBHandler.saveAllotResultWB(allotResultWBMap.values());
    }

    /**
     * 撤销保留
     */
    private static BigDecimal release(List<DynamicObject> allotResultLogList, Map<Long, DynamicObject> reserveAllotResultMap,
                                      Map<Long, DynamicObject> reserveAllotResultQtyMap, DynamicObject wbEntry, AllotResultRRParamVO param,
                                      AllotResultRRSubParamVO subParam, BigDecimal cReleaseBaseQty, BigDecimal releaseBaseQty, long opUserId, Date opTime) {

        // This is read before the subtraction. The release log records the quantity released
        // here, cReleaseBaseQty.
        BigDecimal reserveBaseQty = wbEntry.getBigDecimal("reservebaseqty");
        // Precondition: this allotresultid and its resultqty id were gathered from these same
        // entries, so both must already be in the two maps.
        long allotResultId = wbEntry.getLong("allotresultid");
        // The occupancy entry, the result row and the quantity record are each lowered by the same
        // amount, which keeps the three totals in step.
        wbEntry.set("reservebaseqty", reserveBaseQty.subtract(cReleaseBaseQty));
        //获取可销量分配结果记录
        DynamicObject allotResult = reserveAllotResultMap.get(allotResultId);
        allotResult.set("reservebaseqty", allotResult.getBigDecimal("reservebaseqty").subtract(cReleaseBaseQty));
        DynamicObjectUtils.setDynamicObjectLPkValue(allotResult, "modifier", opUserId);
        allotResult.set("modifytime", opTime);
        //获取可销量分配结果数量记录
        long allotResultQtyId = DynamicObjectUtils.getDynamicObjectLPkValue(allotResult, "resultqty");
        DynamicObject allotResultQty = reserveAllotResultQtyMap.get(allotResultQtyId);
        // The quantity record can be shared by several results, so a release through any of them
        // lowers the one shared reserved total.
        allotResultQty.set("reservebaseqty", allotResultQty.getBigDecimal(
                "reservebaseqty").subtract(cReleaseBaseQty));
        // This reads reservebaseqty after the subtraction above. Example: baseqty 100 and reserved
        // 70, releasing 10, gives reserved 60 and available 40.
        allotResultQty.set("avbbbaseqty", allotResultQty.getBigDecimal(
                "baseqty").subtract(allotResultQty.getBigDecimal("reservebaseqty")));

        //构建可销量撤销日志对象
        allotResultLogList.add(AllotResultLogHandler.buildAllotResultReleaseLog(param, subParam, allotResult, cReleaseBaseQty, opUserId, opTime));

        // The caller passes the returned remainder back in as releaseBaseQty for the next entry.
        releaseBaseQty = releaseBaseQty.subtract(cReleaseBaseQty);
        return releaseBaseQty;
    }

    /**
     * 占用可销量结果
     */
    public static final void reserveAllotResult(AllotResultRRParamVO param) {
        // As in release, one user and one timestamp are shared by every change in the batch.
        long opUserId = (Long)UserUtil.getUserID();
        Date opTime = new Date();
        //构建可销量占用日志
        int batchSize = param.getSubParamList().size();
        // Only the starting size; a line adds one log for each result row it reserves from.
        List<DynamicObject> allotResultLogList = new ArrayList<>(batchSize);
        //加载可销量占用记录
        Map<String, DynamicObject> allotResultWBMap = AllotResultWBHandler.loadAllotResultWB(param.getBillEntity(), param.getBillId());
        //构建可销量分配结果唯一标识
        Set<String> resultCodeSet = new HashSet<>(batchSize);
        // Codes for all lines are collected first so that loadAllotResultForCode runs one query
        // for the whole batch.
        for (AllotResultRRSubParamVO subParam : param.getSubParamList()) {
            // The code leaves out bill and date, so lines with the same six dimensions share one
            // result list and draw from the same rows.
            resultCodeSet.add(getAllotResultCode(param.getChannelId(), subParam.getItemId(), subParam.getAuxptyId(),
                    subParam.getStockOrgId(), subParam.getWarehouseId(), subParam.getBaseUnitId()));
        }
        //加载可销量分配结果
        Map<String, List<DynamicObject>> groupResultMap = loadAllotResultForCode(param.getRequestTime(), resultCodeSet);
        // Ids are collected into a set, so results that share a quantity record share one object
        // in the map, and a reservation by one line lowers the availability the next line sees.
        Set<Long> allotResultQtyIdSet = groupResultMap.values().stream().flatMap(r -> r.stream())
                .map(r -> DynamicObjectUtils.getDynamicObjectLPkValue(r, "resultqty"))
                .collect(Collectors.toSet());
        Map<Long, DynamicObject> reserveAllotResultQtyMap = AllotResultQtyHandler.loadAllotResultQty(allotResultQtyIdSet);
        //获取可销量分配控制方式
        ControlType controlType = CustomerParamsUtil.getAllotControlType(param.getSaleOrgId());
        // Stored on param so each reserve log built from param carries it.
        param.setAllotControlType(controlType.toString());
        for (AllotResultRRSubParamVO subParam : param.getSubParamList()) {
            // Only lines that arrive marked successful are processed. Lines already failed keep
            // their state and, under strong control, still set off the all-fail rule below.
            if (subParam.isSuccess()) {
                BigDecimal sRequestBaseQty = subParam.getBaseQty();
                // Zero and negative requests go to the else branch and fail with their own
                // message.
                if (BigDecimal.ZERO.compareTo(sRequestBaseQty) < 0) {
                    //判断此单、此单分录是否已被占用
                    String allotResultWBKey = AllotResultWBHandler.getAllotResultWBKey(param.getBillEntity(), param.getBillId(), subParam.getEntryId(), subParam.getSubEntryId());
                    DynamicObject allotResultWB = allotResultWBMap.get(allotResultWBKey);
                    // An existing record with a positive total blocks a second reservation for the
                    // same entry. A record whose total is zero, for example after a full release,
                    // is reused.
                    if (allotResultWB != null && BigDecimal.ZERO.compareTo(allotResultWB.getBigDecimal("sumreservebaseqty")) < 0) {
                        subParam.setSuccess(false);
                        subParam.setErrorMessage(ResManager.loadKDString("可销量占用失败:已存在可销量占用记录。",
                                "AllotResultHandler_2", "occ-ococic-business", new Object[0]));
                        continue;
                    }
                    if (allotResultWB == null) {
                        // The new record is put into the map so that saveAllotResultWB at the end
                        // saves it together with the reservations made below.
                        allotResultWB = AllotResultWBHandler.newAllotResutWB(param.getBillEntity(), param.getBillId(), subParam.getEntryId(), subParam.getSubEntryId());
                        allotResultWBMap.put(allotResultWBKey, allotResultWB);
                    }
                    //检查是否匹配到可销量分配结果数据
                    String resultCode = getAllotResultCode(param.getChannelId(), subParam.getItemId(), subParam.getAuxptyId(),
                            subParam.getStockOrgId(), subParam.getWarehouseId(), subParam.getBaseUnitId());
                    // Null when no result with this code is valid at the request time.
                    List<DynamicObject> resultList = groupResultMap.get(resultCode);
                    if (resultList == null) {
                        subParam.setSuccess(false);
                        subParam.setErrorMessage(ResManager.loadKDString("可销量占用失败:无匹配的可销量分配结果记录。",
                                "AllotResultHandler_3", "occ-ococic-business", new Object[0]));
                        continue;
                    }
                    //检查可销量分配控制方式
                    if (ControlType.STRONG_CONTROL == controlType) {
                        // Under strong control the request must fit within the summed availability
                        // of all matching results, where negative availability and a missing
                        // quantity record count as zero. Example: 20, -5 and 10 sum to 30, so 35
                        // fails and 30 passes.
                        BigDecimal sumAvbbBaseQty = resultList.stream().map(r -> {
                            DynamicObject allotResultQty1 = reserveAllotResultQtyMap.get(DynamicObjectUtils.getDynamicObjectLPkValue(r, "resultqty"));
                            BigDecimal avbbBaseQty = allotResultQty1 != null ? allotResultQty1.getBigDecimal("avbbbaseqty") : BigDecimal.ZERO;
                            return avbbBaseQty.compareTo(BigDecimal.ZERO) > 0 ? avbbBaseQty : BigDecimal.ZERO;
                        }).reduce(BigDecimal.ZERO, BigDecimal::add);
                        // Without strong control there is no cap here; the last row takes whatever
                        // is left (see reserve).
                        if (sRequestBaseQty.compareTo(sumAvbbBaseQty) > 0) {
                            subParam.setSuccess(false);
                            subParam.setErrorMessage(ResManager.loadKDString("可销量占用失败:可销量无法满足此次申请。",
                                    "AllotResultHandler_4", "occ-ococic-business", new Object[0]));
                            continue;
                        }

                    }
                    //查询结果排序
                    sortQueryResult(resultList);
                    // The remainder goes through reserve for each row and comes back smaller.
                    BigDecimal tRequestBaseQty = sRequestBaseQty;
                    int resultListSize = resultList.size();
                    // The list was sorted in place just before this, so rows are drawn in that
                    // order; once the remainder is zero, the check inside skips the rest.
                    for (int i = 0; i < resultListSize; i++) {
                        if (tRequestBaseQty.compareTo(BigDecimal.ZERO) > 0) {
                            //子项占用
                            DynamicObject allotResult = resultList.get(i);
                            DynamicObject allotResultQty = reserveAllotResultQtyMap.get(
                                    DynamicObjectUtils.getDynamicObjectLPkValue(allotResult, "resultqty"));
                            // Marks the final row, which must absorb the whole remainder even
                            // beyond its availability.
                            boolean isLast = (i == (resultListSize - 1));
                            tRequestBaseQty = reserve(param, subParam, allotResult, allotResultQty, allotResultWB,
                                    allotResultLogList, tRequestBaseQty, opUserId, opTime, isLast);

                        }
                    }
                } else {
                    subParam.setSuccess(false);
                    subParam.setErrorMessage(ResManager.loadKDString("可销量占用失败:请求数量为零或负数。",
                            "AllotResultHandler_5", "occ-ococic-business", new Object[0]));
                }
            }
        }
        //批量处理明细行中一个商品失败,则全部失败.
        boolean isStrongControlFalse = false;
        // Under strong control, any failed line fails the whole batch, including lines that
        // arrived already failed.
        if (ControlType.STRONG_CONTROL == controlType) {
            for (AllotResultRRSubParamVO subParam : param.getSubParamList()) {
                if (!subParam.isSuccess()) {
                    isStrongControlFalse = true;
                    break;
                }
            }
        }
        //批量处理明细行中一个商品失败,则全部失败
        if (isStrongControlFalse) {
            // Lines failed only by this batch rule get no error message of their own; earlier
            // messages stay. In this branch nothing is saved, so the in-memory changes made above
            // are not stored by this method.
            for (AllotResultRRSubParamVO subParam : param.getSubParamList()) {
                subParam.setSuccess(false);
            }
        } else {
            //保存可销量分配结果数量
            AllotResultQtyHandler.saveAllotResultQty(reserveAllotResultQtyMap.values());
            //保存可销量分配结果
            saveAllotResult(groupResultMap.values().stream().flatMap(r -> r.stream()).collect(Collectors.toList()));
            //保存可销量占用日志
            AllotResultLogHandler.saveAllotResultLog(allotResultLogList);
            //保存可销量占用记录（明细-分录级）
            AllotResultWBHandler.saveAllotResultWB(allotResultWBMap.values());
        }
    }

    /**
     * 占用所有
     */
    private static BigDecimal reserve(AllotResultRRParamVO param, AllotResultRRSubParamVO subParam, DynamicObject allotResult,
                                      DynamicObject allotResultQty, DynamicObject allotResultWB, List<DynamicObject> allotResultLogList, BigDecimal tRequestBaseQty,
                                      long opUserId, Date opTime, boolean isLast) {

        // Read before any change, so the choice below uses the availability as it stood when this
        // row was reached.
        BigDecimal fAvbbBaseQty = allotResultQty.getBigDecimal("avbbbaseqty");
        //最后一行占用全部剩余请求量,否则可销量小于等于0则跳过
        BigDecimal cRequestBaseQty = null;
        // The last row takes the whole remainder whatever its availability. Example: availability
        // 5 and remainder 20 reserve 20 and leave availability at -15.
        if (isLast) {
            cRequestBaseQty = tRequestBaseQty;
        } else {
            // A row that is not the last and has zero or negative availability is skipped, and the
            // remainder goes back unchanged.
            if (fAvbbBaseQty.compareTo(BigDecimal.ZERO) <= 0) {
                return tRequestBaseQty;
            }
            // Takes the smaller of availability and remainder: availability 30 with remainder 50
            // reserves 30; availability 80 with remainder 50 reserves 50.
            cRequestBaseQty = fAvbbBaseQty.compareTo(tRequestBaseQty) >= 0 ? tRequestBaseQty : fAvbbBaseQty;
        }
        // This is the result row's own reserved total, kept apart from the reserved total on its
        // quantity record.
        BigDecimal reserveBaseQty = allotResult.getBigDecimal("reservebaseqty");
        //分配数量
        BigDecimal fBaseQty = allotResultQty.getBigDecimal("baseqty");
        //可销量保留数量
        BigDecimal fReserveBaseQty = allotResultQty.getBigDecimal("reservebaseqty");
        // The six values come back in a fixed order: 0 amount reserved, 1 remainder, 2 the
        // result's new reserved total, 3 baseqty, 4 the quantity record's new reserved total, 5
        // new availability. The indexes used below depend on this order.
        BigDecimal[] reserveCalculatedQtyArray = reserveCalculate(cRequestBaseQty, tRequestBaseQty, reserveBaseQty, fBaseQty, fReserveBaseQty, fAvbbBaseQty);
        //重新设置值
        allotResult.set("reservebaseqty", reserveCalculatedQtyArray[2]);
        DynamicObjectUtils.setDynamicObjectLPkValue(allotResult, "modifier", opUserId);
        allotResult.set("modifytime", opTime);
        // Index 3 is baseqty passed through unchanged, so this write leaves the allocated quantity
        // as it was.
        allotResultQty.set("baseqty", reserveCalculatedQtyArray[3]);
        allotResultQty.set("reservebaseqty", reserveCalculatedQtyArray[4]);
        allotResultQty.set("avbbbaseqty", reserveCalculatedQtyArray[5]);
        //构建可销量占用日志
        allotResultLogList.add(AllotResultLogHandler.buildAllotResultReserveLog(param, subParam, allotResult, reserveCalculatedQtyArray[0], opUserId, opTime));
        // 发出仓保留可销量
        AllotResultWBHandler.reserveAllotResutWB(allotResultWB, allotResult.getLong("id"), reserveCalculatedQtyArray[0]);
        //返回剩余请求量
        return reserveCalculatedQtyArray[1];
    }

    /**
     * 保留计算
     *
     * @param reserveBaseQty 分配结果保留量
     * @param fBaseQty 分配数量
     * @param fReserveBaseQty 分配数量保留数量
     * @param fAvbbBaseQty 分配数量可销量数量
     */
    private static BigDecimal[] reserveCalculate(BigDecimal cRequestBaseQty, BigDecimal tRequestBaseQty, BigDecimal reserveBaseQty,
                                                BigDecimal fBaseQty, BigDecimal fReserveBaseQty, BigDecimal fAvbbBaseQty) {

        // Example: amount 30, remainder 50, result reserved 10, base 100, quantity reserved 40
        // give [30, 20, 40, 100, 70, 30].
        reserveBaseQty = reserveBaseQty.add(cRequestBaseQty);
        fReserveBaseQty = fReserveBaseQty.add(cRequestBaseQty);
        // Availability comes from baseqty minus the new reserved total; the fAvbbBaseQty value
        // passed in is never used in this result.
        fAvbbBaseQty = fBaseQty.subtract(fReserveBaseQty);
        tRequestBaseQty = tRequestBaseQty.subtract(cRequestBaseQty);
        return new BigDecimal[]{cRequestBaseQty, tRequestBaseQty, reserveBaseQty, fBaseQty, fReserveBaseQty, fAvbbBaseQty};
    }

    /**
     * 查询结果排序
     */
    private static void sortQueryResult(List<DynamicObject> resultList) {
        //按分配类型倒序
        Comparator<DynamicObject> comparatorByAllotType =
                Comparator.comparing(r -> r.getString("allottype"));
        //按有效终止时间序
        Comparator<DynamicObject> comparatorByInvalidEndTime =
                Comparator.comparing(r -> r.getDate("invalidendtime"));
        // Rows with the larger allottype string come first, and ties go to the earliest
        // invalidendtime. Comparator.comparing throws NullPointerException if either key is null.
        // The list sorted is the one held in the group map, so every later line with the same code
        // sees this order.
        resultList.sort(comparatorByAllotType.reversed().thenComparing(comparatorByInvalidEndTime));
    }

    /**
     * 查询可销量分配结果
     */
    public static final List<AllotResultQueryResultVO> queryAllotResult(List<AllotResultQueryParamVO> paramList) {
        // A null or empty list skips all queries and gives an empty list.
        if (!CollectionUtils.isEmpty(paramList)) {
            List<AllotResultQueryResultVO> resultVOList = new ArrayList<>(paramList.size());
            //按时间归类，查询可销量分配结果
            Map<Date, Set<String>> groupParamMap = paramList.stream().collect(Collectors.groupingBy(r -> r.getRequestTime(),
                    Collectors.mapping(r -> (getAllotResultCode(r)), Collectors.toSet())));
            // Each distinct request time runs one query with that time's codes; a code asked at
            // two times appears in both groups.
            for (Map.Entry<Date, Set<String>> groupParamEntry : groupParamMap.entrySet()) {
                resultVOList.addAll(queryAllotResult(groupParamEntry.getKey(), groupParamEntry.getValue()));
            }
            // Results from all the queries are matched back to the params, so the output follows
            // the order of paramList.
            return getResultMatchForParam(paramList, resultVOList);
        }
        return new ArrayList<>(0);
    }

    /**
     * 获取与请求参数匹配的结果
     */
    private static List<AllotResultQueryResultVO> getResultMatchForParam(List<AllotResultQueryParamVO> paramList, List<AllotResultQueryResultVO> resultVOList) {
        // Each param gives at least one entry; the size passed here only sets the starting
        // capacity.
        List<AllotResultQueryResultVO> resultList = new ArrayList<>(paramList.size());
        // The matching key holds the base unit, as the result code used in the query does.
        Map<String, List<AllotResultQueryResultVO>> groupResultVOMap = resultVOList.stream().collect(
                Collectors.groupingBy(r -> StringUtils.join("#", new Object[]{r.getChannelId(), r.getItemId(),
                        r.getAuxptyId(), r.getStockOrgId(), r.getWarehouseId(), r.getBaseUnitId(), r.getRequestTime().getTime()})));
        // Built from the same fields in the same order as the grouping key above. The request time
        // in milliseconds keeps the same dimensions asked at different times apart.
        for (AllotResultQueryParamVO param : paramList) {
            String key = StringUtils.join("#", new Object[]{param.getChannelId(), param.getItemId(),
                    param.getAuxptyId(), param.getStockOrgId(), param.getWarehouseId(), param.getBaseUnitId(), param.getRequestTime().getTime()});
            List<AllotResultQueryResultVO> groupResultVOList = groupResultVOMap.get(key);
            if (CollectionUtils.isEmpty(groupResultVOList)) {
                // With no match, a result built from the param itself is added, so every param
                // appears in the output.
                resultList.add(new AllotResultQueryResultVO(param));
            } else {
                for (AllotResultQueryResultVO groupResultVO : groupResultVOList) {
                    // This carries the caller's key back onto a copy of each matched result, so
                    // params that share a key each keep their own.
                    AllotResultQueryResultVO paramResultVO = new AllotResultQueryResultVO(groupResultVO.getRequestTime(), groupResultVO.getChannelId(),
                            groupResultVO.getItemId(), groupResultVO.getAuxptyId(), groupResultVO.getStockOrgId(), groupResultVO.getWarehouseId(),
                            groupResultVO.getBaseUnitId(), groupResultVO.getAvbbBaseQty());
                    paramResultVO.setCustomaryKey(param.getCustomaryKey());
                    resultList.add(paramResultVO);
                }
            }
        }
        return resultList;
    }

    /**
     * 获取查询可销量分配结果动态对象集合
     */
    private static DynamicObjectCollection queryAllotResultDynamicObjectCollection(Date requestTime, Set<String> resultCodeSet) {
        // A result ending exactly at requestTime is included, as in the reservation loader.
        QFilter[] filters = { new QFilter("invalidbegintime", "<=", requestTime),
                new QFilter("invalidendtime", ">=", requestTime), new QFilter("resultcode", "in", resultCodeSet)
        };
        // The dotted quantity paths let availability be read with the result rows, without loading
        // the quantity records separately.
        String selectFields = String.join(",", "id", "invalidendtime", "resultcode", "channel", "item", "material",
                "auxpty", "stockorg", "warehouse", "baseunit", "allottype", "reservebaseqty", "resultqty",
                FAVBBBASEQTY, FBASEQTY, FRESERVEBASEQTY);
        // These rows are only read and summed; they are never saved back.
        return QueryServiceHelper.query("ococic_allotresult", selectFields, filters);
    }

    /**
     * 根据查询参数查询可销分配结果集
     */
    private static List<AllotResultQueryResultVO> queryAllotResult(Date requestTime, Set<String> resultCodeSet) {
        DynamicObjectCollection results = queryAllotResultDynamicObjectCollection(requestTime, resultCodeSet);
        //按resultcode分组
        Map<String, List<DynamicObject>> groupResultMap = results.stream().collect(Collectors.groupingBy(r -> r.getString("resultcode")));
        // One VO per result code found at this request time.
        List<AllotResultQueryResultVO> resultVOList = new ArrayList<>(groupResultMap.size());
        for (List<DynamicObject> groupResultList : groupResultMap.values()) {
            AllotResultQueryResultVO vo = null;
            for (DynamicObject groupResult : groupResultList) {
                // The identity fields come from the first row of each group; later rows only add
                // to the sum.
                if (vo == null) {
                    vo = new AllotResultQueryResultVO(requestTime, groupResult.getLong("channel"), groupResult.getLong("item"),
                            groupResult.getLong("auxpty"), groupResult.getLong("stockorg"),
                            groupResult.getLong("warehouse"), groupResult.getLong("baseunit"), BigDecimal.ZERO);
                }
                // Availability is summed as stored, negatives included, unlike the strong-control
                // check that counts them as zero: 20 and -5 give 15.
                vo.setAvbbBaseQty(vo.getAvbbBaseQty().add(groupResult.getBigDecimal(FAVBBBASEQTY)));
            }
            resultVOList.add(vo);
        }
        return resultVOList;

    }

    /**
     * 查看可销量分配结果
     */
    private static Map<String, DynamicObject> queryAllotResult(Set<String> resultKeySet) {
        // Read-only lookup used by the initialisation check; it has no date filter, because the
        // key already holds the begin and end times.
        QFilter[] filters = { new QFilter("resultkey", "in", resultKeySet) };
        String selectFields = String.join(",", "id",
                "resultqty", "resultkey", FAVBBBASEQTY, FBASEQTY, FRESERVEBASEQTY);
        DynamicObjectCollection results = QueryServiceHelper.query("ococic_allotresult", selectFields, filters);
        // Collectors.toMap is given no merge function here, so two rows with the same resultkey
        // throw IllegalStateException.
        return results.stream().collect(Collectors.toMap(r -> r.getString("resultkey"), r -> r));
    }

    /**
     * 可销量初始化检查
     */
    public static final boolean AllotResultInitCheck(List<AllotResultVO> allotResultVoList) {
        // A null or empty list passes without any query.
        if (!CollectionUtils.isEmpty(allotResultVoList)) {
            // 构建可销量分配结果key-VO映射数据.
            Map<String, AllotResultVO> allotResultKey2VoMap = allotResultVoList.stream()
                    .collect(Collectors.toMap(r -> getAllotResultKey(r), r -> r, (a, b) -> a));
            //查询可销量分配结果
            Map<String, DynamicObject> qAllotResultMap = queryAllotResult(allotResultKey2VoMap.keySet());
            //可销量检查
            for (Map.Entry<String, AllotResultVO> allotResultKey2VoEntry : allotResultKey2VoMap.entrySet()) {
                AllotResultVO vo = allotResultKey2VoEntry.getValue();
                DynamicObject qAllotResult = qAllotResultMap.get(allotResultKey2VoEntry.getKey());
                // A key with no stored result has nothing to check against, so new results always
                // pass.
                if (qAllotResult != null) {
                    switch (vo.getUpdateType()) {
                        case QTY_ADD:
                            //追加: 分配数量+追加数量 < 保留数
                            if (qAllotResult.getBigDecimal(FBASEQTY).add(vo.getBaseQty()).compareTo(qAllotResult.getBigDecimal(FRESERVEBASEQTY)) < 0) {
                                // Returns on the first violation; the remaining keys are not
                                // checked.
                                return false;
                            }
                            break;
                        case QTY_UPDATE:
                            //编辑: 分配量 <保留数
                            if (vo.getBaseQty().compareTo(qAllotResult.getBigDecimal(FRESERVEBASEQTY)) < 0) {
                                return false;
                            }
                            break;
                        // Other update types are not checked.
                        default:
                            break;
                    }
                }
            }
        }
        // Reached only when no stored result failed a check.
        return true;
    }

    /**
     * 初始化可销量分配结果
     */
    public static final void initAllotResult(List<AllotResultVO> allotResultVoList) {
        // A null or empty list does nothing and saves no logs.
        if (!CollectionUtils.isEmpty(allotResultVoList)) {
            int batchSize = allotResultVoList.size();
            long opUserId = (Long)UserUtil.getUserID();
            Date opTime = new Date();
            // 构建可销量分配结果Key-VO映射数据.
            Map<String, AllotResultVO> allotResultKey2VoMap = allotResultVoList.stream()
                    .collect(Collectors.toMap(r -> getAllotResultKey(r), r -> r, (a, b) -> a));
            //加载可销量分配结果
            Map<String, DynamicObject> allotResultMap = loadAllotResultForKey(allotResultKey2VoMap.keySet());
            // Both lists are sized for the whole batch; together they hold exactly one entry per
            // distinct key.
            List<AllotResultVO> addNewAllotResultVoList = new ArrayList<>(batchSize);
            List<DynamicObject> updateAllotResultList = new ArrayList<>(batchSize);
            // Each distinct key goes to exactly one path, depending on whether a stored result
            // already has that resultkey. Duplicate VOs were dropped by the merge above, which
            // keeps the first one.
            for (Map.Entry<String, AllotResultVO> allotResultKey2VoEntry : allotResultKey2VoMap.entrySet()) {
                AllotResultVO vo = allotResultKey2VoEntry.getValue();
                DynamicObject result = allotResultMap.get(allotResultKey2VoEntry.getKey());
                if (result == null) {
                    addNewAllotResultVoList.add(vo);
                } else {
                    // An existing result goes to the update path without its VO; the update path
                    // finds the VO again by the result's resultkey.
                    updateAllotResultList.add(result);
                }
            }
            //新增可销量分配结果
            List<DynamicObject> addNewLogList = addnewAllotResult(addNewAllotResultVoList, opUserId, opTime);
            //更新可销量分配结果
            List<DynamicObject> updateLogList = updateAllotResult(updateAllotResultList, allotResultKey2VoMap, opUserId, opTime);
            //保存可销量分配结果操作日志
            AllotResultLogHandler.saveAllotResultLog(Stream.concat(addNewLogList.stream(), updateLogList.stream()).collect(Collectors.toList()));
        }
    }

    /**
     * 新增可销量分配结果
     */
    private static List<DynamicObject> addnewAllotResult(List<AllotResultVO> allotResultVoList, long opUserId, Date opTime) {
        // A null or empty list saves nothing and returns an empty log list.
        if (!CollectionUtils.isEmpty(allotResultVoList)) {
            int batchSize = allotResultVoList.size();
            //构建可销量分配结果数量Key-可销量分配结果数量 map
            Map<String, DynamicObject> allotResultQtyKey2QtyMap = new HashMap<>(batchSize);
            //构建可销量分配结果Key-可销量分配结果 map
            Map<String, DynamicObject> allotResultKey2ResultMap = new HashMap<>(batchSize);
            // Results whose quantity keys match share one quantity object through the map filled
            // by buildNewAllotResult.
            for (AllotResultVO vo : allotResultVoList) {
                DynamicObject allotResult = buildNewAllotResult(allotResultQtyKey2QtyMap, vo, opUserId, opTime);
                // buildNewAllotResult computes resultkey with the same function as
                // getAllotResultKey(vo), so the lookup in the log loop below finds each result.
                allotResultKey2ResultMap.put(allotResult.getString("resultkey"), allotResult);
            }
            //保存可销量分配结果数量
            SaveServiceHelper.save(allotResultQtyKey2QtyMap.values().stream().toArray(DynamicObject[]::new));
            //保存可销量分配结果
            SaveServiceHelper.save(allotResultKey2ResultMap.values().stream().toArray(DynamicObject[]::new));
            // 构建操作日志
            List<DynamicObject> allotResultLogList = new ArrayList<>(batchSize);
            // Logs are built only after both saves, and each one reads its result's id from the
            // saved object.
            for (AllotResultVO vo : allotResultVoList) {
                String allotResultKey = getAllotResultKey(vo);
                DynamicObject allotResult = allotResultKey2ResultMap.get(allotResultKey);
                allotResultLogList.add(AllotResultLogHandler.buildAllotResultLog(vo, allotResult.getLong("id"), opUserId, opTime));
            }
            return allotResultLogList;
        }
        return new ArrayList<>(0);
    }

    /**
     * 更新可销量分配结果
     */
    private static List<DynamicObject> updateAllotResult(List<DynamicObject> allotResultList,
                                                         Map<String, AllotResultVO> allotResultKey2VoMap, long opUserId, Date opTime) {
        if (!CollectionUtils.isEmpty(allotResultList)) {
            // Only sizes the map and the log list; each result still gets its own log below.
            int batchSize = allotResultList.size();
            //获取可销量分配结果数量
            Map<Long, DynamicObject> allotResultQtyMap = new HashMap<>(batchSize);
            List<DynamicObject> allotResultLogList = new ArrayList<>(batchSize);
            for (DynamicObject allotResult : allotResultList) {
                // Always found, because the result list was built by looking up this map's own
                // keys.
                AllotResultVO vo = allotResultKey2VoMap.get(allotResult.getString("resultkey"));
                long allotResultQtyId = DynamicObjectUtils.getDynamicObjectLPkValue(allotResult, "resultqty");
                // A quantity record shared by several results is adjusted only once, by the first
                // of them. Example: two results share one record and both carry QTY_ADD 10;
                // baseqty rises by 10, not 20.
                DynamicObject allotResultQty = allotResultQtyMap.get(allotResultQtyId);
                // 已处理的可销量分配结果数量不再重新计算
                if (allotResultQty == null) {
                    // Quantity records are loaded one at a time, as each new id comes up.
                    allotResultQty = BusinessDataServiceHelper.loadSingle(allotResultQtyId, "ococic_allotresultqty");
                    BigDecimal reserveBaseQty = allotResultQty.getBigDecimal("reservebaseqty");
                    //更新可销量分配结果数量
                    BigDecimal baseQty = allotResultQty.getBigDecimal("baseqty");
                    // QTY_ADD adds to the stored quantity and QTY_UPDATE replaces it. Other types
                    // leave baseqty as it is, but availability is still recomputed.
                    switch (vo.getUpdateType()) {
                        case QTY_ADD:
                            baseQty = baseQty.add(vo.getBaseQty());
                            break;
                        case QTY_UPDATE:
                            baseQty = vo.getBaseQty();
                            break;
                        default:
                            break;
                    }
                    allotResultQty.set("baseqty", baseQty);
                    // Example: baseqty 100 plus 20, with 90 reserved, gives availability 30.
                    // Setting 60 with 80 reserved gives -20, the case AllotResultInitCheck
                    // rejects.
                    allotResultQty.set("avbbbaseqty", baseQty.subtract(reserveBaseQty));
                    // Keyed by the loaded record's id, which equals allotResultQtyId, so a later
                    // result with the same reference finds it.
                    allotResultQtyMap.put(allotResultQty.getLong("id"), allotResultQty);
                }

                // The result row itself only gets modifier and time; its quantities live in the
                // quantity record.
                DynamicObjectUtils.setDynamicObjectLPkValue(allotResult, "modifier", opUserId);
                allotResult.set("modifytime", opTime);

                // 构建操作日志
                DynamicObject allotResultLog = AllotResultLogHandler.buildAllotResultLog(vo, allotResult.getLong("id"), opUserId, opTime);
                allotResultLogList.add(allotResultLog);
            }
            //保存可销量分配结果数量
            SaveServiceHelper.save(allotResultQtyMap.values().stream().toArray(DynamicObject[]::new));
            //保存可销量分配结果
            SaveServiceHelper.save(allotResultList.stream().toArray(DynamicObject[]::new));
            return allotResultLogList;
        }
        return new ArrayList<>(0);
    }

    /**
     * 根据过滤条件加载可销量分配结果
     */
    private static DynamicObject[] loadAllotResult(QFilter[] qFilterArray) {
        // These are the fields that the reserve, release and update paths read or set on loaded
        // results, which saveAllotResult writes back.
        String selectProperties = String.join(",", "id", "channel",
                "item", "material", "auxpty", "stockorg",
                "warehouse", "baseunit", "resultqty", "reservebaseqty",
                "allottype", "invalidendtime", "modifier", "modifytime",
                "resultcode", "resultkey");
        return BusinessDataServiceHelper.load("ococic_allotresult", selectProperties, qFilterArray);
    }

    /**
     * 根据ID集加载可销量分配结果
     */
    private static Map<Long, DynamicObject> loadAllotResultForId(Set<Long> resultIdSet) {
        // A null or empty id set returns an empty map without running a query.
        HashMap<Long, DynamicObject> allotResultMap = new HashMap<>(0);
        if (!CollectionUtils.isEmpty(resultIdSet)) {
            QFilter qFilter = new QFilter("id", "in", resultIdSet);
            DynamicObject[] allotResults = loadAllotResult(qFilter.toArray());
            if (allotResults != null && allotResults.length > 0) {
                // Keyed by id, which the release path uses to find each occupancy entry's result.
                allotResultMap = (HashMap) Arrays.asList(allotResults).stream()
                        .collect(Collectors.toMap(r -> r.getLong("id"), r -> r));
            }
        }
        return allotResultMap;
    }

    /**
     * 根据请求日期、可销量分配结果Code集获取可销量分配结果
     */
    private static Map<String, List<DynamicObject>> loadAllotResultForCode(Date requestDate, Set<String> resultCodeSet) {
        HashMap<String, List<DynamicObject>> allotResultMap = new HashMap<>(0);
        if (!CollectionUtils.isEmpty(resultCodeSet)) {
            // Both ends of the window are inclusive, the same as in the availability query, so
            // reservation and query see the same rows for a given time.
            QFilter[] qFilterArray = new QFilter[] { new QFilter("invalidbegintime", "<=", requestDate),
                    new QFilter("invalidendtime", ">=", requestDate), new QFilter("resultcode", "in", resultCodeSet)
            };
            DynamicObject[] allotResults = loadAllotResult(qFilterArray);
            if (allotResults != null && allotResults.length > 0) {
                //按resultcode分类
                allotResultMap = (HashMap) Arrays.asList(allotResults).stream()
                        .collect(Collectors.groupingBy(r -> r.getString("resultcode")));
            }
        }
        return allotResultMap;
    }

    /**
     * 根据可销量分配结果Key集获取可销量分配结果集
     */
    private static Map<String, DynamicObject> loadAllotResultForKey(Set<String> resultKeySet) {
        HashMap<String, DynamicObject> allotResultMap = new HashMap<>(0);
        if (!CollectionUtils.isEmpty(resultKeySet)) {
            // No date filter is needed, because the key already holds the begin and end times.
            QFilter qFilter = new QFilter("resultkey", "in", resultKeySet);
            DynamicObject[] allotResults = loadAllotResult(qFilter.toArray());
            if (allotResults != null && allotResults.length > 0) {
                allotResultMap = (HashMap) Arrays.asList(allotResults).stream()
                        .collect(Collectors.toMap(r -> r.getString("resultkey"), r -> r));
            }
        }
        return allotResultMap;
    }

    /**
     * 根据可销量分配结果VO对象构建可销量分配结果数据
     */
    private static DynamicObject buildNewAllotResult(Map<String, DynamicObject> allotResultQtyKey2QtyMap, AllotResultVO vo, long opUserId, Date opTime) {
        DynamicObject allotResult =
                buildNewAllotResult(vo.getInvalidBeginTime(), vo.getInvalidEndTime(), vo.getcKey(),
                        vo.getAllotType(), vo.getChannelId(), vo.getItemId(), vo.getMaterialId(),
                        vo.getAuxptyId(), vo.getStockOrgId(), vo.getWarehouseId(), vo.getBaseUnitId(),
                        opUserId,
                        opTime);
        //构建可销量分配结果数量对象
        DynamicObject allotResultQty = allotResultQtyKey2QtyMap.get(allotResult.getString("resultqtykey"));
        // Results with equal quantity keys share one quantity record, built from the first VO that
        // reaches this point. The quantity key has no channel, so the same item and warehouse over
        // the same period share it across channels.
        if (allotResultQty == null) {
            allotResultQty = AllotResultQtyHandler.buildAddnewAllotResultQtyList(vo);
            allotResultQtyKey2QtyMap.put(allotResult.getString("resultqtykey"), allotResultQty);
        }
        // The result holds the quantity object itself; addnewAllotResult saves the quantity
        // objects before the results that hold them.
        allotResult.set("resultqty", allotResultQty);
        return allotResult;
    }

    /**
     * 构建可销量分配结果动态对象
     */
    private static DynamicObject buildNewAllotResult(Date bTime, Date eTime, String cKey, String allotType, long channelId,
                                                     long itemId, long materialId, long auxptyId, long stockOrgId, long warehouseId, long baseUnitId, long opUserId, Date opTime) {
        DynamicObject allotResult = BusinessDataServiceHelper.newDynamicObject("ococic_allotresult");
        allotResult.set("invalidbegintime", bTime);
        allotResult.set("invalidendtime", eTime);
        DynamicObjectUtils.setDynamicObjectLPkValue(allotResult, "channel", channelId);
        allotResult.set("ckey", cKey);
        DynamicObjectUtils.setDynamicObjectLPkValue(allotResult, "item", itemId);
        DynamicObjectUtils.setDynamicObjectLPkValue(allotResult, "material", materialId);
        DynamicObjectUtils.setDynamicObjectLPkValue(allotResult, "auxpty", auxptyId);
        DynamicObjectUtils.setDynamicObjectLPkValue(allotResult, "stockorg", stockOrgId);
        DynamicObjectUtils.setDynamicObjectLPkValue(allotResult, "warehouse", warehouseId);
        DynamicObjectUtils.setDynamicObjectLPkValue(allotResult, "baseunit", baseUnitId);
        // A new result starts with nothing reserved.
        allotResult.set("reservebaseqty", BigDecimal.ZERO);
        // Three keys are stored. resultkey covers all ten dimensions including times and cKey and
        // identifies one result. resultqtykey leaves out channel and groups results over one
        // quantity record. resultcode keeps six dimensions and is what reservation and queries
        // look up.
        allotResult.set("resultkey", getAllotResultKey(bTime, eTime, cKey, channelId, itemId, materialId, auxptyId, stockOrgId, warehouseId, baseUnitId));
        allotResult.set("resultqtykey", AllotResultQtyHandler.getAllotReusltQtyKey(bTime, eTime, cKey,  itemId, materialId,  auxptyId, stockOrgId, warehouseId , baseUnitId));
        allotResult.set("resultcode", getAllotResultCode(channelId, itemId, auxptyId, stockOrgId, warehouseId, baseUnitId));
        // allottype sets the order in which reservation draws from rows with the same code.
        allotResult.set("allottype", allotType);
        DynamicObjectUtils.setDynamicObjectLPkValue(allotResult, "creator", opUserId);
        DynamicObjectUtils.setDynamicObjectLPkValue(allotResult, "modifier", opUserId);
        allotResult.set("createtime", opTime);
        allotResult.set("modifytime", opTime);
        return allotResult;
    }

    /**
     * 根据可销量分配结果VO对象获取可销量分配结果Key
     */
    private static String getAllotResultKey(AllotResultVO vo) {
        return getAllotResultKey(vo.getInvalidBeginTime(), vo.getInvalidEndTime(), vo.getcKey(),
                vo.getChannelId(), vo.getItemId(), vo.getMaterialId(), vo.getAuxptyId(), vo.getStockOrgId(),
                vo.getWarehouseId(), vo.getBaseUnitId());
    }

    /**
     * 根据十维度构建获取可销量分配结果Key
     */
    private static String getAllotResultKey(Date bTime, Date eTime, String cKey, long channelId, long itemId,
                                            long materialId, long auxptyId, long stockOrgId, long warehouseId, long baseUnitId) {
        // Null times become empty strings, and cKey is added as it is. Stored resultkey values
        // depend on this order and content, so changing either stops lookups from matching saved
        // rows.
        List<String> keyStringList = new ArrayList<>(10);
        keyStringList.add(bTime == null ? "" : String.valueOf(bTime.getTime()));
        keyStringList.add(eTime == null ? "" : String.valueOf(eTime.getTime()));
        keyStringList.add(cKey);
        keyStringList.add(String.valueOf(channelId));
        keyStringList.add(String.valueOf(itemId));
        keyStringList.add(String.valueOf(materialId));
        keyStringList.add(String.valueOf(auxptyId));
        keyStringList.add(String.valueOf(stockOrgId));
        keyStringList.add(String.valueOf(warehouseId));
        keyStringList.add(String.valueOf(baseUnitId));
        return AllotBillHandler.getHashCodeString(keyStringList);
    }

    /**
     * 根据可销量分配结果查询VO构建可销量分配结果唯一标识
     */
    private static String getAllotResultCode(AllotResultQueryParamVO vo) {
        // Uses the same six dimensions as reservation, so a query and a reservation with equal
        // dimensions look up the same code.
        return getAllotResultCode(vo.getChannelId(), vo.getItemId(), vo.getAuxptyId(),
                vo.getStockOrgId(), vo.getWarehouseId(), vo.getBaseUnitId());
    }

    /**
     * 根据请求参数构建可销量分配结果唯一标识
     */
    private static String getAllotResultCode(long channelId, long itemId, long auxptyId,
                                             long stockOrgId, long warehouseId, long baseUnitId) {
        // The parts go in the order channel, item, base unit, auxpty, stock org, warehouse, which
        // is not the parameter order. Saved resultcode values depend on this order, and material
        // is not part of the code.
        List<String> keyStringList = new ArrayList<>(5);
        keyStringList.add(String.valueOf(channelId));
        keyStringList.add(String.valueOf(itemId));
        keyStringList.add(String.valueOf(baseUnitId));
        keyStringList.add(String.valueOf(auxptyId));
        keyStringList.add(String.valueOf(stockOrgId));
        keyStringList.add(String.valueOf(warehouseId));
        return  AllotBillHandler.getHashCodeString(keyStringList);
    }

    /**
     * 保存可销量分配结果
     */
    public static final void saveAllotResult(Collection<DynamicObject> allotResultCol) {
        // An empty collection skips the save call.
        if (!CollectionUtils.isEmpty(allotResultCol)) {
            SaveServiceHelper.save(allotResultCol.stream().toArray(DynamicObject[]::new));
        }
    }

}
