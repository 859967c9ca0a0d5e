/*
 * Checks how auditing an allot bill turns into allotment results. `allotBill` builds a bill, adds
 * the channel key and allot type through `AllotBillHandler`'s own methods, and saves it once.
 * Audit then writes result, result-quantity and log records, which the tests read back with `all`.
 * The tests cover adding versus replacing quantity, the audit refusing to go below the reserved
 * quantity, and key, type and VO building on an unsaved bill.
 */
package kd.occ.ococic.business.allotbill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.occ.ocbase.common.enums.allotbill.AllotType;
import kd.occ.ocbase.common.enums.allotbill.UpdateType;
import kd.occ.ococic.HostTest;
import kd.occ.ococic.pojo.AllotResultVO;

class AllotBillHandlerTest extends HostTest {

    /**
     * `AllotResultHandlerTest` imports `ITEM` for its order lines, so those lines match the
     * entries built here.
     */
    static final long ITEM = 6L;
    /**
     * `AllotResultHandlerTest` requests at a time between `BEGIN` and `END`, and a query one
     * millisecond after `END` finds no available quantity.
     */
    static final Date BEGIN = new Date(1704067200000L);  // 2024-01-01
    static final Date END = new Date(1735603200000L);    // 2024-12-31

    /** A saved allot bill: one entry of ITEM at org 1, warehouse 2, unit 5, one sub entry per channel. */
    static DynamicObject allotBill(UpdateType updateType, String baseQty, Date end, long... channels) {
        // The bill stays unsaved until its entry and channel rows are added, so one save stores
        // the whole tree.
        DynamicObject bill = newObject("ococic_allotbill", "billno", "AB-1", "updatetype", updateType,
                "invalidbegintime", BEGIN, "invalidendtime", end);
        // Stock org 1, warehouse 2 and unit 5 are the values that `AllotResultHandlerTest.order`
        // puts on its lines, so reserves and queries match this entry.
        DynamicObject entry = addRow(bill, "entryentity", "stockorg", 1L, "warehouse", 2L, "material", 3L,
                "baseunit", 5L, "item", ITEM, "baseqty", new BigDecimal(baseQty));
        for (long channel : channels) {
            addRow(entry, "subentryentity", "channel", channel);
        }
        // The key and type are derived from the channel rows, as the handler does. Bills with the
        // same channels in any order get the same `ckey`, and the first test relies on this when
        // it audits channels 12,3 and then 3,12.
        DynamicObjectCollection subEntries = entry.getDynamicObjectCollection("subentryentity");
        entry.set("ckey", AllotBillHandler.getCkey(subEntries));
        entry.set("allottype", AllotBillHandler.getAllotType(subEntries));
        save(bill);
        return bill;
    }

    /**
     * A null filter loads every record of the entity, reading only the `id` field.
     */
    static DynamicObject[] all(String entity) {
        return BusinessDataServiceHelper.load(entity, "id", null);
    }

    /**
     * Uses `compareTo` rather than `equals`, so a scale difference such as 10 against 10.00 still
     * passes.
     */
    static void assertQty(String expected, BigDecimal actual) {
        assertEquals(0, new BigDecimal(expected).compareTo(actual), expected + " <> " + actual);
    }

    @Test
    void auditCreatesSharedResultsThenAddsOrReplacesQuantity() {
        DynamicObject bill = allotBill(UpdateType.QTY_ADD, "10", END, 12L, 3L);
        assertTrue(AllotBillHandler.checkBeforeAudit(bill));
        AllotBillHandler.audit(bill);

        DynamicObject[] results = all("ococic_allotresult");
        assertEquals(new HashSet<>(Arrays.asList(12L, 3L)), Arrays.stream(results).map(r -> r.getLong("channel")).collect(Collectors.toSet()));
        DynamicObject[] qtys = all("ococic_allotresultqty");
        assertEquals(1, qtys.length);
        assertEquals(qtys[0].getLong("id"), results[0].getLong("resultqty"));
        assertEquals(qtys[0].getLong("id"), results[1].getLong("resultqty"));
        assertQty("10", qtys[0].getBigDecimal("avbbbaseqty"));
        DynamicObject[] logs = all("ococic_allotresultlog");
        assertEquals(2, logs.length);
        for (DynamicObject log : logs) {
            assertEquals(bill.getLong("id"), log.getLong("billid"));
            // The log keeps the update type as a string, and the `QTY_ADD` audit is expected to
            // write "1".
            assertEquals("1", log.getString("updatetype"));
            assertQty("10", log.getBigDecimal("baseqty"));
        }

        // The reversed channel order still reaches the same quantity record, which adds 5 to the
        // earlier 10, giving 15.
        AllotBillHandler.audit(allotBill(UpdateType.QTY_ADD, "5", END, 3L, 12L));
        assertQty("15", all("ococic_allotresultqty")[0].getBigDecimal("baseqty"));
        // `QTY_UPDATE` replaces the quantity with 8. Nothing is reserved, so the available
        // quantity becomes 8 as well.
        AllotBillHandler.audit(allotBill(UpdateType.QTY_UPDATE, "8", END, 12L, 3L));
        DynamicObject qty = all("ococic_allotresultqty")[0];
        assertQty("8", qty.getBigDecimal("baseqty"));
        assertQty("8", qty.getBigDecimal("avbbbaseqty"));
        assertEquals(2, all("ococic_allotresult").length);
        assertEquals(6, all("ococic_allotresultlog").length);
    }

    @Test
    void checkRefusesAllotmentBelowReserved() {
        AllotBillHandler.audit(allotBill(UpdateType.QTY_ADD, "10", END, 12L));
        AllotResultHandler.reserveAllotResult(AllotResultHandlerTest.order("6"));

        assertFalse(AllotBillHandler.checkBeforeAudit(allotBill(UpdateType.QTY_UPDATE, "5", END, 12L)));
        assertTrue(AllotBillHandler.checkBeforeAudit(allotBill(UpdateType.QTY_UPDATE, "6", END, 12L)));
        assertFalse(AllotBillHandler.checkBeforeAudit(allotBill(UpdateType.QTY_ADD, "-5", END, 12L)));
        assertTrue(AllotBillHandler.checkBeforeAudit(allotBill(UpdateType.QTY_ADD, "-4", END, 12L)));
    }

    @Test
    void buildsKeysTypeAndOneVoPerChannelRow() {
        // Ids are set by hand and the bill is never saved, so the VO ids asserted below are known.
        // Here `updatetype` is stored as the enum's string.
        DynamicObject bill = newObject("ococic_allotbill", "id", 7L, "billno", "AB-1",
                "updatetype", UpdateType.QTY_ADD.toString());
        DynamicObject entry = addRow(bill, "entryentity", "id", 70L, "stockorg", 1L, "warehouse", 2L,
                "material", 3L, "auxpty", 0L, "baseunit", 5L, "item", 6L, "allottype", "1", "baseqty", new BigDecimal("10"));
        addRow(entry, "subentryentity", "id", 701L, "channel", 12L);
        addRow(entry, "subentryentity", "id", 702L, "channel", 3L);
        addRow(entry, "subentryentity", "id", 703L, "channel", 12L);
        // This entry has only an id and one channel row. It serves only the `PRIVATE` case and the
        // VO count.
        DynamicObject single = addRow(bill, "entryentity", "id", 71L);
        addRow(single, "subentryentity", "id", 711L, "channel", 3L);

        // The sKey is the decimal `String.hashCode` of stock org, warehouse, material, aux
        // property and base unit, joined by '#'.
        assertEquals(String.valueOf("1#2#3#0#5".hashCode()), AllotBillHandler.getSKey(entry));
        String cKey = AllotBillHandler.getCkey(entry.getDynamicObjectCollection("subentryentity"));
        // Channel rows 12, 3, 12 become "3#12", sorted ascending with the duplicate 12 dropped.
        assertEquals(String.valueOf("3#12".hashCode()), cKey);
        entry.set("ckey", cKey);
        // The pKey hashes the item id, then '#', then the stored `ckey`.
        assertEquals(String.valueOf(("6#" + cKey).hashCode()), AllotBillHandler.getPKey(entry));
        // The three channel rows give `SHARE`, the single row gives `PRIVATE`, and a null
        // collection gives null.
        assertEquals(AllotType.SHARE, AllotBillHandler.getAllotType(entry.getDynamicObjectCollection("subentryentity")));
        assertEquals(AllotType.PRIVATE, AllotBillHandler.getAllotType(single.getDynamicObjectCollection("subentryentity")));
        assertNull(AllotBillHandler.getAllotType(null));

        List<AllotResultVO> vos = AllotBillHandler.buildAllotResultVoList(bill);
        // One VO is built per channel row, duplicates included: 3 rows of the first entry plus 1
        // of the second, so 4. The last VO is the second entry's channel 3.
        assertEquals(4, vos.size());
        AllotResultVO first = vos.get(0);
        assertEquals(7L, first.getBillId());
        assertEquals(70L, first.getEntryId());
        assertEquals(701L, first.getSubEntryId());
        assertEquals(12L, first.getChannelId());
        assertEquals(cKey, first.getcKey());
        assertEquals(UpdateType.QTY_ADD, first.getUpdateType());
        assertEquals(0, new BigDecimal("10").compareTo(first.getBaseQty()));
        assertEquals(3L, vos.get(3).getChannelId());
    }
}
