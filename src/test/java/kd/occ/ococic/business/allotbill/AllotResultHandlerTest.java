/*
 * Tests reserving, releasing and querying allotted quantity against results made by auditing bills
 * with `AllotBillHandlerTest`'s helpers. `order` builds a request from channel 12 whose lines
 * match those bills' stock org, warehouse, unit and item. Reserve and release write each line's
 * success flag and error message onto the passed line objects. The tests then read back the
 * quantity, occupation (`ococic_allotresult_wb`) and log records. Queries go through `available`,
 * which expects one result per request line.
 */
package kd.occ.ococic.business.allotbill;

import static kd.occ.ococic.business.allotbill.AllotBillHandlerTest.END;
import static kd.occ.ococic.business.allotbill.AllotBillHandlerTest.ITEM;
import static kd.occ.ococic.business.allotbill.AllotBillHandlerTest.all;
import static kd.occ.ococic.business.allotbill.AllotBillHandlerTest.allotBill;
import static kd.occ.ococic.business.allotbill.AllotBillHandlerTest.assertQty;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.occ.ocbase.common.enums.allotbill.UpdateType;
import kd.occ.ococic.HostTest;
import kd.occ.ococic.pojo.AllotResultQueryParamVO;
import kd.occ.ococic.pojo.AllotResultQueryResultVO;
import kd.occ.ococic.pojo.AllotResultRRParamVO;
import kd.occ.ococic.pojo.AllotResultRRSubParamVO;

class AllotResultHandlerTest extends HostTest {

    /**
     * The control setting is read from the system property "allotcontroltype." plus this org id,
     * which the strong-control test sets.
     */
    static final long SALE_ORG = 900L;
    /**
     * `AT` lies inside every bill's validity window, so each audited result applies at `AT`.
     */
    static final Date AT = new Date(1717200000000L);  // 2024-06-01

    /** An order of channel 12 at AT, one line of ITEM per quantity, entry ids 81, 82, ... */
    static AllotResultRRParamVO order(String... baseQtys) {
        // Every call uses the same entity and bill id 500, and its lines get entry ids 81, 82 and
        // so on. A second reserve therefore finds the earlier occupation, and a release finds the
        // occupation to reduce. Id 500 also appears as `billid` on reserve logs.
        AllotResultRRParamVO param = new AllotResultRRParamVO();
        param.setBillEntity("saleorder");
        param.setBillId(500L);
        param.setBillNo("SO-1");
        param.setSaleOrgId(SALE_ORG);
        param.setChannelId(12L);
        param.setRequestTime(AT);
        List<AllotResultRRSubParamVO> lines = new ArrayList<>();
        for (String baseQty : baseQtys) {
            AllotResultRRSubParamVO line = new AllotResultRRSubParamVO();
            // The entry id follows the line's position: 81 for the first line, 82 for the second.
            line.setEntryId(81L + lines.size());
            line.setItemId(ITEM);
            line.setStockOrgId(1L);
            line.setWarehouseId(2L);
            line.setBaseUnitId(5L);
            line.setBaseQty(new BigDecimal(baseQty));
            lines.add(line);
        }
        param.setSubParamList(lines);
        return param;
    }

    static AllotResultRRSubParamVO line(AllotResultRRParamVO param) {
        return param.getSubParamList().get(0);
    }

    /**
     * The customary key goes in with the request and is expected back on the result, so callers
     * can pair results with their lines.
     */
    static AllotResultQueryParamVO queryParam(long channel, Date at, String key) {
        AllotResultQueryParamVO param = new AllotResultQueryParamVO();
        param.setRequestTime(at);
        param.setChannelId(channel);
        param.setItemId(ITEM);
        param.setStockOrgId(1L);
        param.setWarehouseId(2L);
        param.setBaseUnitId(5L);
        param.setCustomaryKey(key);
        return param;
    }

    static BigDecimal available(long channel, Date at) {
        List<AllotResultQueryResultVO> results = AllotResultHandler.queryAllotResult(Arrays.asList(queryParam(channel, at, "k" + channel)));
        assertEquals(1, results.size());
        assertEquals("k" + channel, results.get(0).getCustomaryKey());
        return results.get(0).getAvbbBaseQty();
    }

    /**
     * Logs are told apart by comparing `updatetype` with the enum's string form.
     */
    static List<DynamicObject> logs(UpdateType updateType) {
        List<DynamicObject> logs = new ArrayList<>();
        for (DynamicObject log : all("ococic_allotresultlog")) {
            if (updateType.toString().equals(log.getString("updatetype"))) {
                logs.add(log);
            }
        }
        return logs;
    }

    @Test
    void reserveFourOfTenLeavesSixAndRefusesSecondReserve() {
        AllotBillHandler.audit(allotBill(UpdateType.QTY_ADD, "10", END, 12L));
        AllotResultRRParamVO param = order("4");
        AllotResultHandler.reserveAllotResult(param);

        assertTrue(line(param).isSuccess());
        DynamicObject result = all("ococic_allotresult")[0];
        DynamicObject qty = all("ococic_allotresultqty")[0];
        assertQty("4", qty.getBigDecimal("reservebaseqty"));
        assertQty("6", qty.getBigDecimal("avbbbaseqty"));
        DynamicObject wb = all("ococic_allotresult_wb")[0];
        assertQty("4", wb.getBigDecimal("sumreservebaseqty"));
        DynamicObject wbEntry = wb.getDynamicObjectCollection("entryentity").get(0);
        assertEquals(result.getLong("id"), wbEntry.getLong("allotresultid"));
        DynamicObject log = logs(UpdateType.RESERVEQTY_ADD).get(0);
        assertQty("4", log.getBigDecimal("baseqty"));
        assertEquals(500L, log.getLong("billid"));
        assertEquals(result.getLong("id"), log.getLong("allotresultid"));

        AllotResultRRParamVO again = order("1");
        AllotResultHandler.reserveAllotResult(again);
        assertFalse(line(again).isSuccess());
        // The message expected when an occupation already exists for this line.
        assertEquals("可销量占用失败:已存在可销量占用记录。", line(again).getErrorMessage());
        assertQty("6", available(12L, AT));
    }

    @Test
    void reserveTakesEarliestEndFirstLastTakesTheRestAndReleaseWalksTheSameOrder() {
        AllotBillHandler.audit(allotBill(UpdateType.QTY_ADD, "10", END, 12L));
        AllotBillHandler.audit(allotBill(UpdateType.QTY_ADD, "5", new Date(AT.getTime() + 86400000L), 12L));
        AllotResultRRParamVO param = order("17");
        AllotResultHandler.reserveAllotResult(param);

        assertTrue(line(param).isSuccess());
        DynamicObject[] qtys = all("ococic_allotresultqty");
        assertQty("-2", qtys[0].getBigDecimal("avbbbaseqty"));
        assertQty("0", qtys[1].getBigDecimal("avbbbaseqty"));
        DynamicObjectCollection wbEntries = all("ococic_allotresult_wb")[0].getDynamicObjectCollection("entryentity");
        assertEquals(2, wbEntries.size());
        assertQty("5", wbEntries.get(0).getBigDecimal("reservebaseqty"));
        assertQty("12", wbEntries.get(1).getBigDecimal("reservebaseqty"));

        // Release walks the occupation in the same order: all 5 of the first, then 5 of 12.
        AllotResultHandler.releaseAllotResult(order("10"));
        wbEntries = all("ococic_allotresult_wb")[0].getDynamicObjectCollection("entryentity");
        assertEquals(1, wbEntries.size());
        assertQty("7", wbEntries.get(0).getBigDecimal("reservebaseqty"));
        List<DynamicObject> releaseLogs = logs(UpdateType.RESERVEQTY_SUBTRACT);
        assertQty("5", releaseLogs.get(0).getBigDecimal("baseqty"));
        assertQty("5", releaseLogs.get(1).getBigDecimal("baseqty"));
        // After the release, the first record is back at 5 and the second at -2+5=3. The query
        // sums both to 8.
        assertQty("8", available(12L, AT));
    }

    @Test
    void strongControlRefusesRequestAboveAvailableAndFailsTheBatch() {
        AllotBillHandler.audit(allotBill(UpdateType.QTY_ADD, "10", END, 12L));
        System.setProperty("allotcontroltype." + SALE_ORG, "1");
        try {
            AllotResultRRParamVO param = order("4", "11", "0", "2");
            param.getSubParamList().get(3).setItemId(99L);
            AllotResultHandler.reserveAllotResult(param);

            List<AllotResultRRSubParamVO> lines = param.getSubParamList();
            assertFalse(lines.get(0).isSuccess());
            assertEquals("可销量占用失败:可销量无法满足此次申请。", lines.get(1).getErrorMessage());
            assertEquals("可销量占用失败:请求数量为零或负数。", lines.get(2).getErrorMessage());
            assertEquals("可销量占用失败:无匹配的可销量分配结果记录。", lines.get(3).getErrorMessage());
            assertQty("10", available(12L, AT));
            assertEquals(0, all("ococic_allotresult_wb").length);
            assertEquals(0, logs(UpdateType.RESERVEQTY_ADD).size());
        } finally {
            System.clearProperty("allotcontroltype." + SALE_ORG);
        }
    }

    @Test
    void releaseThreeOfSixLeavesSevenAndLogsThree() {
        AllotBillHandler.audit(allotBill(UpdateType.QTY_ADD, "10", END, 12L));
        AllotResultHandler.reserveAllotResult(order("6"));

        AllotResultRRParamVO release = order("3");
        AllotResultHandler.releaseAllotResult(release);
        assertTrue(line(release).isSuccess());
        assertQty("7", available(12L, AT));
        assertQty("3", all("ococic_allotresult")[0].getBigDecimal("reservebaseqty"));
        assertQty("3", all("ococic_allotresult_wb")[0].getBigDecimal("sumreservebaseqty"));
        List<DynamicObject> releaseLogs = logs(UpdateType.RESERVEQTY_SUBTRACT);
        assertEquals(1, releaseLogs.size());
        assertQty("3", releaseLogs.get(0).getBigDecimal("baseqty"));

        AllotResultRRParamVO tooMuch = order("4");
        AllotResultHandler.releaseAllotResult(tooMuch);
        assertEquals("可销量撤销占用失败:请求数量超出已占用量。", line(tooMuch).getErrorMessage());
        AllotResultRRParamVO noOccupation = order("1");
        line(noOccupation).setEntryId(99L);
        AllotResultHandler.releaseAllotResult(noOccupation);
        assertEquals("可销量撤销占用失败:匹配不到可销量占用记录。", line(noOccupation).getErrorMessage());

        AllotResultHandler.releaseAllotResult(order("3"));
        assertQty("10", available(12L, AT));
        assertEquals(0, all("ococic_allotresult_wb").length);
        assertEquals(2, logs(UpdateType.RESERVEQTY_SUBTRACT).size());
    }

    @Test
    void queryReturnsAvailableOfSharedAllotmentAtRequestTime() {
        AllotBillHandler.audit(allotBill(UpdateType.QTY_ADD, "10", END, 12L, 3L));
        AllotResultHandler.reserveAllotResult(order("4"));

        assertQty("6", available(12L, AT));
        assertQty("6", available(3L, AT));
        assertQty("0", available(7L, AT));
        assertQty("0", available(12L, new Date(END.getTime() + 1L)));

        // two order lines asking for the same result each get their own key back
        List<AllotResultQueryResultVO> lines = AllotResultHandler.queryAllotResult(
                Arrays.asList(queryParam(12L, AT, "line1"), queryParam(12L, AT, "line2")));
        assertEquals("line1", lines.get(0).getCustomaryKey());
        assertEquals("line2", lines.get(1).getCustomaryKey());
    }
}
