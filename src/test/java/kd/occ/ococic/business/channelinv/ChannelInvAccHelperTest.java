/*
 * Tests how channel inventory balances (`ococic_channelinvacc`) are posted from audited channel
 * bills and from VO lists. Before each test, `masterData` saves a channel that refuses negative
 * stock, a material, a base unit "piece" with precision 0 and a stock unit "box" with precision 2,
 * plus a piece-to-box conversion, an item and a channel-owned warehouse. Bills are saved and their
 * ids are passed with the entity name; check methods return messages keyed by bill id. The tests
 * read the single balance row and the log rows back through `QueryServiceHelper`.
 */
package kd.occ.ococic.business.channelinv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.occ.ococic.HostTest;
import kd.occ.ococic.enums.ChannelInvAccInOutTypeEnum;
import kd.occ.ococic.pojo.ChannelInvAccVO;

class ChannelInvAccHelperTest extends HostTest {

    /**
     * Every bill line and VO carries these stock type and stock status ids, so all postings land
     * on one balance key.
     */
    static final long STOCK_TYPE = 1042808009622820864L;
    static final long STOCK_STATUS = 1042689155454212096L;
    /**
     * The check messages prefix this text with the row label "第1行" for row 1.
     */
    static final String NEGATIVE_MSG = "渠道不能允许负库存：此次要更新的数量大于渠道即时库存数量。";

    long channel;
    long material;
    long piece;
    long box;
    long item;
    long warehouse;

    @BeforeEach
    void masterData() {
        // With negative inventory off, checks refuse any posting that would drop this channel
        // below zero.
        channel = save("ocdbd_channel", "isnegativeinventory", false);
        material = save("bd_material");
        // Piece has precision 0 and box precision 2. The conversion below turns 1 piece into 1/10
        // box, so 6 pieces are stored as 0.60 box.
        piece = save("bd_measureunits", "precision", 0, "precisionaccount", 1);
        box = save("bd_measureunits", "precision", 2, "precisionaccount", 1);
        save("bd_unitconvert", "material", material, "srcunit", piece, "destunit", box, "numerator", 1, "denominator", 10);
        item = save("ocdbd_iteminfo", "material", material, "baseunit", piece, "stockunit", box);
        warehouse = save("ococic_warehouse", "ownerchannelid", channel);
    }

    long inBill(String qty) {
        // Inway "1" posts stock in. The return test uses "2", which takes stock out: 10+5-3=12.
        return inBill(qty, "1");
    }

    long inBill(String qty, String inway) {
        DynamicObject bill = newObject("ococic_channelinbill", "billno", "IN-1", "inchannelid", channel, "org", 900L, "inway", inway);
        addRow(bill, "billentry", "itemid", item, "materialid", material, "warehouse", warehouse, "stockstatus", STOCK_STATUS,
                "stocktype", STOCK_TYPE, "baseunitid", piece, "baseqty", new BigDecimal(qty), "unitid", box);
        return save(bill);
    }

    long outBill(long outChannel, String qty) {
        // The out bill's line fields (`materielid`, `stockid`, `basequantity` and so on) are named
        // differently from the in bill's, so the postings also cover these names.
        DynamicObject bill = newObject("ococic_channeloutbill", "billno", "OUT-1", "outchannelid", outChannel, "org", 900L, "outdirection", "1");
        addRow(bill, "billentry", "itemid", item, "materielid", material, "stockid", warehouse, "stockstatusid", STOCK_STATUS,
                "stocktypeid", STOCK_TYPE, "baseunitid", piece, "basequantity", new BigDecimal(qty), "unitid", box);
        return save(bill);
    }

    DynamicObject balance() {
        // Every posting in a test must fall on one balance key, because this expects exactly one
        // row.
        List<DynamicObject> rows = QueryServiceHelper.query("ococic_channelinvacc", "baseqty,stockqty,stockunitid", null);
        assertEquals(1, rows.size());
        return rows.get(0);
    }

    static List<Long> ids(long id) {
        return Collections.singletonList(id);
    }

    @Test
    void auditPostsAndUnauditReverses() {
        long in = inBill("10");
        assertTrue(ChannelInvAccHelper.updateChannelInvAccByBillAudit(ids(in), "ococic_channelinbill").isEmpty());
        long out = outBill(channel, "4");
        assertTrue(ChannelInvAccHelper.updateChannelInvAccByBillAudit(ids(out), "ococic_channeloutbill").isEmpty());

        DynamicObject balance = balance();
        assertEquals(new BigDecimal("6"), balance.getBigDecimal("baseqty"));
        assertEquals(new BigDecimal("0.60"), balance.getBigDecimal("stockqty"));
        assertEquals(box, balance.getLong("stockunitid"));
        assertEquals(2, QueryServiceHelper.query("ococic_channelinvacclog", "billid,baseqty", null).size());

        ChannelInvAccHelper.updateChannelInvAccByBillUnAudit(ids(out), "ococic_channeloutbill");
        assertEquals(new BigDecimal("10"), balance().getBigDecimal("baseqty"));
        assertEquals(1, ChannelInvAccHelper.queryChannelInvAccByBill(ids(in), "ococic_channelinbill").size());
    }

    @Test
    void receiptAndReturnAuditedTogetherNetOut() {
        // Both new in-bills are audited in one call, so the return is netted within it: 10+5-3=12.
        ChannelInvAccHelper.updateChannelInvAccByBillAudit(ids(inBill("10")), "ococic_channelinbill");
        // a receipt of 5 and a return of 3 on the same stock
        ChannelInvAccHelper.updateChannelInvAccByBillAudit(Arrays.asList(inBill("5"), inBill("3", "2")), "ococic_channelinbill");
        assertEquals(new BigDecimal("12"), balance().getBigDecimal("baseqty"));
    }

    @Test
    void retailBillTakesStockOut() {
        ChannelInvAccHelper.updateChannelInvAccByBillAudit(ids(inBill("10")), "ococic_channelinbill");
        DynamicObject retail = newObject("ocococ_retailbill", "billno", "R-1", "branchid", channel, "bizorgid", 900L);
        addRow(retail, "entryentity", "stockupdate", "b", "goodsid", item, "materialid", material, "stockid", warehouse,
                "channelstockstatusid", STOCK_STATUS, "channelstocktypeid", STOCK_TYPE, "baseunitid", piece, "baseunitqty", new BigDecimal("3"));
        addRow(retail, "entryentity", "stockupdate", "A", "goodsid", item, "materialid", material, "stockid", warehouse,
                "channelstockstatusid", STOCK_STATUS, "channelstocktypeid", STOCK_TYPE, "baseunitid", piece, "baseunitqty", new BigDecimal("5"));
        ChannelInvAccHelper.updateChannelInvAccByBillAudit(ids(save(retail)), "ocococ_retailbill");
        assertEquals(new BigDecimal("7"), balance().getBigDecimal("baseqty"));
        // Only the line that moved stock is logged beside the in-bill's.
        assertEquals(2, QueryServiceHelper.query("ococic_channelinvacclog", "billid,baseqty", null).size());
    }

    @Test
    void negativeStockIsRefusedUnlessTheChannelAllowsIt() {
        ChannelInvAccHelper.updateChannelInvAccByBillAudit(ids(inBill("10")), "ococic_channelinbill");
        long out = outBill(channel, "11");
        Map<Long, List<String>> messages = ChannelInvAccHelper.checkChannelInvAccDataByBillAudit(ids(out), "ococic_channeloutbill");
        assertEquals(Collections.singletonList("第1行" + NEGATIVE_MSG), messages.get(out));
        assertEquals(new BigDecimal("10"), balance().getBigDecimal("baseqty"));
        assertTrue(ChannelInvAccHelper.checkChannelInvAccDataByBillAudit(ids(outBill(channel, "10")), "ococic_channeloutbill").isEmpty());

        long free = save("ocdbd_channel", "isnegativeinventory", true);
        assertTrue(ChannelInvAccHelper.checkChannelInvAccDataByBillAudit(ids(outBill(free, "11")), "ococic_channeloutbill").isEmpty());
        // Unauditing an in-bill takes its quantity out again.
        long in = inBill("11");
        assertEquals(Collections.singletonList("第1行" + NEGATIVE_MSG),
                ChannelInvAccHelper.checkChannelInvAccDataByBillUnAudit(ids(in), "ococic_channelinbill").get(in));
    }

    @Test
    void inventoryReportReplacesTheBalance() {
        ChannelInvAccHelper.updateChannelInvAccByBillAudit(ids(inBill("10")), "ococic_channelinbill");
        DynamicObject report = newObject("ococic_inventoryreport", "billno", "IR-1", "reportchannelid", channel, "org", 900L);
        addRow(report, "entryentity", "itemid", item, "materialid", material, "warehouseid", warehouse, "stockstatusid", STOCK_STATUS,
                "stocktypeid", STOCK_TYPE, "baseunitid", piece, "baseqty", new BigDecimal("3"), "unitid", box);
        long reportId = save(report);
        ChannelInvAccHelper.updateChannelInvAccByBillAudit(ids(reportId), "ococic_inventoryreport");
        assertEquals(new BigDecimal("3"), balance().getBigDecimal("baseqty"));
        // Unaudit takes the reported quantity off again.
        ChannelInvAccHelper.updateChannelInvAccByBillUnAudit(ids(reportId), "ococic_inventoryreport");
        assertEquals(0, balance().getBigDecimal("baseqty").signum());
    }

    /**
     * Bill id 55 keys the check messages, and entry seq 1 gives the row-1 prefix.
     */
    ChannelInvAccVO vo(String qty, ChannelInvAccInOutTypeEnum inOut) {
        ChannelInvAccVO vo = new ChannelInvAccVO();
        vo.setChannelID(channel);
        vo.setSaleOrgID(900L);
        vo.setItemID(item);
        vo.setMaterialID(material);
        vo.setChannelStockId(warehouse);
        vo.setChannelStockStatusID(STOCK_STATUS);
        vo.setChannelStockTypeID(STOCK_TYPE);
        vo.setBaseUnitID(piece);
        vo.setBaseQty(new BigDecimal(qty));
        vo.setInOutType(inOut);
        vo.setBillId(55L);
        vo.setEntrySeq(1L);
        vo.setBillEntryKey("billentry");
        return vo;
    }

    @Test
    void voUpdatesChecksAndQueries() {
        ChannelInvAccHelper.updateChannelInvAccBySerivce(Arrays.asList(vo("2", ChannelInvAccInOutTypeEnum.IN), vo("3", ChannelInvAccInOutTypeEnum.IN)));
        assertEquals(new BigDecimal("5"), balance().getBigDecimal("baseqty"));
        ChannelInvAccHelper.updateChannelInvAccBySerivceCover(Collections.singletonList(vo("8", ChannelInvAccInOutTypeEnum.IN)));
        assertEquals(new BigDecimal("8"), balance().getBigDecimal("baseqty"));

        assertTrue(ChannelInvAccHelper.checkChannelInvAccData(Collections.singletonList(vo("8", ChannelInvAccInOutTypeEnum.OUT))).isEmpty());
        assertEquals(Collections.singletonList("第1行" + NEGATIVE_MSG),
                ChannelInvAccHelper.checkChannelInvAccData(Collections.singletonList(vo("9", ChannelInvAccInOutTypeEnum.OUT))).get(55L));
        List<DynamicObject> found = ChannelInvAccHelper.queryChannelInvAccBySerivce(Collections.singletonList(vo("1", ChannelInvAccInOutTypeEnum.IN)));
        assertEquals(1, found.size());
        assertEquals(new BigDecimal("8"), found.get(0).getBigDecimal("baseqty"));
        // An item without info gets no stock unit, not the one of the item before it.
        ChannelInvAccVO noInfo = vo("5", ChannelInvAccInOutTypeEnum.IN);
        // `item + 1` has no item info saved, so no stock unit can be looked up for it.
        noInfo.setItemID(item + 1);
        ChannelInvAccHelper.updateChannelInvAccBySerivce(Arrays.asList(vo("1", ChannelInvAccInOutTypeEnum.IN), noInfo));
        DynamicObject other = QueryServiceHelper.queryOne("ococic_channelinvacc", "stockqty,stockunitid", new QFilter[]{new QFilter("itemid", "=", item + 1)});
        assertEquals(0, other.getLong("stockunitid"));
        assertEquals(0, other.getBigDecimal("stockqty").signum());
    }

    @Test
    void voOfARecordTheCoverDeletedIsSkipped() {
        ChannelInvAccHelper.updateChannelInvAccBySerivce(Collections.singletonList(vo("5", ChannelInvAccInOutTypeEnum.IN)));
        ChannelInvAccVO gone = vo("2", ChannelInvAccInOutTypeEnum.IN);
        gone.setAuxPtyID(7L);
        ChannelInvAccHelper.updateChannelInvAccBySerivce(Collections.singletonList(gone));
        QFilter aux = new QFilter("auxptyid", "=", 7L);
        gone.setInvAccID(QueryServiceHelper.queryOne("ococic_channelinvacc", "id", new QFilter[]{aux}).getLong("id"));
        // the cover of another location of that stock deletes the record
        ChannelInvAccVO cover = vo("7", ChannelInvAccInOutTypeEnum.IN);
        cover.setAuxPtyID(7L);
        cover.setChannelLocationID(3L);
        ChannelInvAccHelper.updateChannelInvAccBySerivceCover(Collections.singletonList(cover));

        ChannelInvAccHelper.updateChannelInvAccBySerivce(Arrays.asList(vo("1", ChannelInvAccInOutTypeEnum.IN), gone));
        QFilter noAux = new QFilter("auxptyid", "=", 0L);
        assertEquals(new BigDecimal("6"), QueryServiceHelper.queryOne("ococic_channelinvacc", "baseqty", new QFilter[]{noAux}).getBigDecimal("baseqty"));
    }

    @Test
    void availableInventoryAsJson() {
        ChannelInvAccHelper.updateChannelInvAccByBillAudit(ids(inBill("10")), "ococic_channelinbill");
        List<JSONObject> rows = ChannelInvAccHelper.queryChannelAvailableInventory(ids(channel), null);
        assertEquals(1, rows.size());
        assertEquals(item, rows.get(0).getLong("itemid"));
        assertEquals(new BigDecimal("10"), rows.get(0).getBigDecimal("baseqty"));
        assertTrue(ChannelInvAccHelper.queryChannelAvailableInventory(ids(channel + 1), null).isEmpty());
        assertTrue(ChannelInvAccHelper.queryChannelAvailableInventory(null, null).isEmpty());
    }
}
