/*
 * Exercises SnMainFileHelper's serial-number checks and the master and move-track records it keeps
 * for channel in-bills and out-bills. Local helpers build and save bills with one serial subentry
 * per serial and reload them with BusinessDataServiceHelper.loadSingle. They also read the masters
 * and tracks back through QueryServiceHelper. Each test takes bills through the steps of their
 * life: check, save (serials on way), audit (in stock or billed out), unaudit, delete, or cover by
 * a stock line. After each step it asserts the masters' statuses and the number of tracks.
 */
package kd.occ.ococic.business.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.occ.ococic.HostTest;
import kd.occ.ococic.enums.MoveDirectEnum;
import kd.occ.ococic.enums.SnStatusEnum;
import kd.occ.ococic.pojo.SnMainFileVO;

class SnMainFileHelperTest extends HostTest {

    private static final String IN = "ococic_channelinbill";
    private static final String OUT = "ococic_channeloutbill";
    /**
     * Fixed dates let the cover line in deleteByBillAndByCoverLine carry exactly the produce and
     * expiry dates of the in-bill's lot L1.
     */
    private static final Date PRODUCED = new Date(1_000_000L);
    private static final Date EXPIRES = new Date(2_000_000L);

    private long item;
    private long channel;

    @BeforeEach
    void items() {
        item = save("ocdbd_iteminfo", "enableserial", true);
        channel = save("ocdbd_channel", "enable", "1");
    }

    /** A saved in-bill of one line of the serial item, lot L1, carrying the serials. */
    private long inBill(String inway, String... serials) {
        // Org 900 and the channel are repeated in the cover line so that it matches this bill's
        // serials.
        DynamicObject bill = newObject(IN, "billno", "IN-" + inway, "org", 900L, "inchannelid", channel, "inway", inway);
        DynamicObject line = addRow(bill, "billentry", "itemid", item, "lotnumber", "L1",
                "producedate", PRODUCED, "expirydate", EXPIRES);
        for (String serial : serials) {
            // The comment "note " + serial is what audit writes as the remark on that serial's
            // track.
            addRow(line, "subentryentity", "serialnumber", serial, "serialcomment", "note " + serial);
        }
        return save(bill);
    }

    private static List<DynamicObject> bills(String formId, long... ids) {
        // Each bill is loaded anew by id, so the helper sees what was saved rather than the object
        // built in memory.
        return Arrays.stream(ids).mapToObj(id -> BusinessDataServiceHelper.loadSingle(id, formId)).collect(Collectors.toList());
    }

    private static Map<Long, List<String>> check(long billId) {
        // The result maps a bill id to its messages; a bill with no problem yields an empty map.
        return SnMainFileHelper.checkSnByBill(bills(IN, billId), IN);
    }

    /** number -> snstatus of every master. */
    private static Map<String, String> masters() {
        // Collectors.toMap throws IllegalStateException on a repeated number, so this is only used
        // where each serial has one master; oneSerialOnTwoItemsGetsTwoMasters reads the tracks
        // instead.
        return QueryServiceHelper.query("ococic_snmainfile", "number,snstatus", new QFilter[0]).stream()
                .collect(Collectors.toMap(m -> m.getString("number"), m -> m.getString("snstatus")));
    }

    private static DynamicObjectCollection tracks() {
        // Sorting by id gives the order that auditOutBillByBillTypeOutType asserts: the in-bill
        // tracks, then the out-bill's.
        return QueryServiceHelper.query("ococic_snmovetrack",
                "snmainfileid.number as sn,billid,billentityid,movedirect,movedate,remark", new QFilter[0], "id");
    }

    @Test
    void cleanAndRepeatedSerials() {
        long clean = inBill("1", "S1", "S2");
        assertTrue(check(clean).isEmpty());

        long repeated = inBill("1", "S3", "S3");
        assertEquals(Collections.singletonList("第1行序列号:[S3] 重复"), check(repeated).get(repeated));

        // The API check takes each serial as a map of bill id, entry id, seq, item, serial,
        // direction and entry key, and reports under the "billid" value, here 5.
        Map<Object, Object> row = new HashMap<>();
        row.put("billid", 5L);
        row.put("entryid", 6L);
        row.put("seq", 1);
        row.put("billitemid", item);
        row.put("snnumber", "S4");
        row.put("moveDirect", MoveDirectEnum.MOVEDIRECT_SRC.getValue());
        row.put("entrykey", "billentry");
        assertTrue(SnMainFileHelper.apicheckSnByBill(Collections.singletonList(row), IN).isEmpty());
        assertEquals(Collections.singletonList("第1行序列号:[S4] 重复"),
                SnMainFileHelper.apicheckSnByBill(Arrays.asList(row, new HashMap<>(row)), IN).get(5L));
    }

    @Test
    void serialStatusErrors() {
        long broughtIn = inBill("1", "S1", "S2");
        // S1 and S2 are held in transit by the bill that brought them in
        SnMainFileHelper.saveSnMainFileBySave(bills(IN, broughtIn), IN);

        // The bill that holds S1 and S2 is not reported for its own hold.
        assertTrue(check(broughtIn).isEmpty());
        // Inway "2" rejects S9, which has no master, while inway "1" accepted the new S1 and S2.
        long returned = inBill("2", "S9");
        assertEquals(Collections.singletonList("第1行引用了错误状态的序列号,错误的序列号为：S9-无状态。"), check(returned).get(returned));
        // S2 is still held on way by broughtIn, so this second in-bill is reported.
        long other = inBill("1", "S2");
        assertEquals(Collections.singletonList("第1行引用了已被其他单据引用的序列号,错误的序列号为：S2-在途。"), check(other).get(other));
    }

    @Test
    void saveThenAuditInBillWithTwoSerialsOnOneLine() throws InterruptedException {
        long bill = inBill("1", "S1", "S2");
        SnMainFileHelper.saveSnMainFileBySave(bills(IN, bill), IN);
        assertEquals(Map.of("S1", SnStatusEnum.ONWAY.getValue(), "S2", SnStatusEnum.ONWAY.getValue()), masters());
        // Save writes one track per serial.
        assertEquals(2, tracks().size());

        // The pause puts the save's move date strictly before audited, so the later check fails if
        // audit leaves the save time on a track.
        Thread.sleep(5);
        Date audited = new Date();
        SnMainFileHelper.saveSnMainFileByAudit(Collections.singletonList(bill), IN);
        assertEquals(Map.of("S1", SnStatusEnum.INSTOCK.getValue(), "S2", SnStatusEnum.INSTOCK.getValue()), masters());
        DynamicObjectCollection tracks = tracks();
        // Audit rewrites the two existing tracks rather than adding more.
        assertEquals(2, tracks.size());
        for (DynamicObject track : tracks) {
            // every serial's own track is moved on audit
            assertEquals("note " + track.getString("sn"), track.getString("remark"));
            assertEquals(MoveDirectEnum.MOVEDIRECT_SRC.getValue(), track.getString("movedirect"));
            assertFalse(track.getDate("movedate").before(audited), track.getString("sn"));
        }

        // Unaudit returns both serials to on way and keeps their tracks.
        SnMainFileHelper.saveSnMainFileByUnAudit(Collections.singletonList(bill), IN);
        assertEquals(Map.of("S1", SnStatusEnum.ONWAY.getValue(), "S2", SnStatusEnum.ONWAY.getValue()), masters());
        assertEquals(2, tracks().size());
    }

    /** A saved out-bill of one line of the serial item, of a bill type whose out type is "G". */
    private long outBill(String serial) {
        long billType = 77L;
        // This row gives bill type 77 out type "G"; auditing the out-bill then marks its serial
        // billed out of stock.
        save("ococic_outbill_parm", "billtypeid", billType, "outtype", "G");
        DynamicObject out = newObject(OUT, "billno", "OUT-1", "org", 900L, "outchannelid", channel,
                "outdirection", "0", "billtypeid", billType);
        DynamicObject line = addRow(out, "billentry", "itemid", item, "srcbillentryid", 5L);
        addRow(line, "chnloutbill_sn", "serialnumber", serial);
        return save(out);
    }

    private static void saveAndAudit(long inBill) {
        SnMainFileHelper.saveSnMainFileBySave(bills(IN, inBill), IN);
        SnMainFileHelper.saveSnMainFileByAudit(Collections.singletonList(inBill), IN);
    }

    @Test
    void auditOutBillByBillTypeOutType() {
        // S1 and S2 are put in stock first so that the out-bill may take S1.
        saveAndAudit(inBill("1", "S1", "S2"));
        long outId = outBill("S1");

        assertTrue(SnMainFileHelper.checkSnByBill(bills(OUT, outId), OUT).isEmpty());
        SnMainFileHelper.saveSnMainFileBySave(bills(OUT, outId), OUT);
        SnMainFileHelper.saveSnMainFileByAudit(Collections.singletonList(outId), OUT);
        // Only the out-bill's serial changes status; S2 stays in stock.
        assertEquals(Map.of("S1", SnStatusEnum.BILLINGOUTSTOCK.getValue(), "S2", SnStatusEnum.INSTOCK.getValue()), masters());
        assertEquals(Arrays.asList("S1:" + IN, "S2:" + IN, "S1:" + OUT), tracks().stream()
                .map(t -> t.getString("sn") + ":" + t.getString("billentityid")).collect(Collectors.toList()));

        // deleting the out-bill leaves the serial with its in-bill track
        SnMainFileHelper.deleteSnMainFile(Collections.singletonList(outId), OUT);
        assertEquals(2, masters().size());
        assertEquals(2, tracks().size());
    }

    @Test
    void oneSerialOnTwoItemsGetsTwoMasters() {
        long otherItem = save("ocdbd_iteminfo", "enableserial", true);
        DynamicObject bill = newObject(IN, "billno", "IN-1", "org", 900L, "inchannelid", channel, "inway", "1");
        for (long lineItem : new long[]{item, otherItem}) {
            addRow(addRow(bill, "billentry", "itemid", lineItem), "subentryentity", "serialnumber", "S9");
        }
        long billId = save(bill);
        // One serial on lines of two different items is not reported as repeated.
        assertTrue(check(billId).isEmpty());
        SnMainFileHelper.saveSnMainFileBySave(bills(IN, billId), IN);
        // each line's track lands on the master of its own item
        assertEquals(List.of(item, otherItem), QueryServiceHelper.query("ococic_snmovetrack", "snmainfileid.itemid as itemid",
                new QFilter[0], "id").stream().map(t -> t.getLong("itemid")).collect(Collectors.toList()));
    }

    @Test
    void deleteFreesKeptSerialsAndDropsOrphans() {
        saveAndAudit(inBill("1", "C1"));
        long out = outBill("C1");
        SnMainFileHelper.saveSnMainFileBySave(bills(OUT, out), OUT);
        SnMainFileHelper.deleteSnMainFile(Collections.singletonList(out), OUT);
        // C1 is no longer held by the deleted out-bill
        assertTrue(SnMainFileHelper.checkSnByBill(bills(OUT, outBill("C1")), OUT).isEmpty());

        // a serial whose every bill is deleted goes too
        long first = inBill("1", "D1");
        // Saving D1 again while the first bill holds it is not refused by save.
        long second = inBill("1", "D1");
        SnMainFileHelper.saveSnMainFileBySave(bills(IN, first), IN);
        SnMainFileHelper.saveSnMainFileBySave(bills(IN, second), IN);
        // With both its bills deleted, D1 has no bill left and its master is removed.
        SnMainFileHelper.deleteSnMainFile(Arrays.asList(first, second), IN);
        assertEquals(Set.of("C1"), masters().keySet());
    }

    @Test
    void resavingVOsOfADeletedMasterLeavesTheOtherMasters() {
        long bill = inBill("1", "E1", "E2");
        // The returned VOs are changed and saved again below, after their bill is deleted.
        List<SnMainFileVO> vos = SnMainFileHelper.saveSnMainFileBySave(bills(IN, bill), IN);
        SnMainFileHelper.saveSnMainFileBySave(bills(IN, inBill("1", "E1")), IN);
        // E2 was only on the deleted bill, so its master goes
        SnMainFileHelper.deleteSnMainFile(Collections.singletonList(bill), IN);
        // The second VO is moved to in stock before the whole list is saved.
        vos.get(1).setSnStatus(SnStatusEnum.INSTOCK);
        SnMainFileHelper.saveSnMainFile(vos);
        // Saving the list brings back neither E2's master nor a new status for E1, which the
        // second in-bill still holds on way.
        assertEquals(Map.of("E1", SnStatusEnum.ONWAY.getValue()), masters());
    }

    @Test
    void deleteByBillAndByCoverLine() {
        long kept = inBill("1", "S1");
        long dropped = inBill("1", "S2");
        // Both bills go through one save call, and deleting one of them removes only that bill's
        // serial and track.
        SnMainFileHelper.saveSnMainFileBySave(bills(IN, kept, dropped), IN);
        SnMainFileHelper.deleteSnMainFile(Collections.singletonList(dropped), IN);
        assertEquals(Map.of("S1", SnStatusEnum.ONWAY.getValue()), masters());
        assertEquals(1, tracks().size());

        // The line matches the kept bill by org, channel, item, no aux property, lot L1 and its
        // two dates.
        JSONObject line = new JSONObject();
        line.put("saleorgid", 900L);
        line.put("channelid", channel);
        line.put("itemid", item);
        line.put("auxptyid", 0L);
        line.put("lotnum", "L1");
        line.put("productdate", PRODUCED);
        line.put("effectivedate", EXPIRES);
        // only serials in stock are covered
        SnMainFileHelper.deleteSnMainFileCover(Collections.singletonList(line), IN);
        // S1 is still on way, so the first cover removes nothing.
        assertEquals(1, masters().size());
        SnMainFileHelper.saveSnMainFileByAudit(Collections.singletonList(kept), IN);
        SnMainFileHelper.deleteSnMainFileCover(Collections.singletonList(line), IN);
        // Once audit puts S1 in stock, the cover removes its master and its track.
        assertTrue(masters().isEmpty());
        assertTrue(tracks().isEmpty());
    }
}
