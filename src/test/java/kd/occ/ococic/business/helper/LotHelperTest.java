/*
 * Tests LotHelper, which turns the lot lines of channel in-bills, out-bills and inventory reports,
 * or ready-made LotVO lists, into stored records. Each lot becomes an ococic_lot record with an
 * ocdbd_lotinfo of the same number and product/expiry date rows, plus lot move tracks tied to each
 * bill line. Every test starts from a fresh channel, warehouse, unit, material and item, builds
 * bills through inBill and outBill, calls LotHelper and reads the stored lots and tracks back by
 * bill and line id. The tests cover reuse of lots by number, replacement of tracks on resave,
 * merging of prepared VOs, refusal of incomplete ones, deletion per bill and lookups by item.
 */
package kd.occ.ococic.business.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.occ.ococic.HostTest;
import kd.occ.ococic.enums.MoveDirectEnum;
import kd.occ.ococic.pojo.LotMoveTrackVO;
import kd.occ.ococic.pojo.LotVO;

class LotHelperTest extends HostTest {

    static final String IN = "ococic_channelinbill";
    static final String OUT = "ococic_channeloutbill";

    /**
     * Master data ids, refreshed before each test by masterData, so no test sees another test's
     * channel, warehouse or item.
     */
    long channel;
    long warehouse;
    long unit;
    long material;
    long item;

    @BeforeEach
    void masterData() {
        channel = save("ocdbd_channel", "enable", "1");
        warehouse = save("ococic_warehouse", "ownerchannelid", channel);
        unit = save("bd_measureunits", "precision", 0);
        // The material has auxiliary properties turned off, so lots of this item need no auxiliary
        // property id.
        material = save("bd_material", "isuseauxpty", false);
        item = save("ocdbd_iteminfo", "material", material);
    }

    static Date day(String text) {
        // java.sql.Date.valueOf parses yyyy-mm-dd text and throws IllegalArgumentException on any
        // other form; the result is a java.util.Date subclass, so it can be stored and compared as
        // a plain date.
        return java.sql.Date.valueOf(text);
    }

    static DynamicObject[] all(String entity, QFilter... filters) {
        // Loads only the id field, which is enough for counting records; with no filters it
        // returns every record of the entity.
        return BusinessDataServiceHelper.load(entity, "id", filters);
    }

    static DynamicObject one(String entity, long id) {
        return BusinessDataServiceHelper.loadSingle(id, entity);
    }

    /** An in-bill of this channel; each line is lot number, product date, expiry date, qty. */
    DynamicObject inBill(long inChannel, String... lines) {
        DynamicObject bill = newObject(IN, "billno", "IN-1", "inchannelid", inChannel, "inway", "0", "instocktime", day("2024-05-01"));
        // Lines are read four values at a time, so a count not divisible by four ends in
        // ArrayIndexOutOfBoundsException; every line uses the shared item, material, warehouse and
        // unit.
        for (int i = 0; i < lines.length; i += 4) {
            addRow(bill, "billentry", "itemid", item, "materialid", material, "warehouse", warehouse, "unitid", unit,
                    "lotnumber", lines[i], "producedate", day(lines[i + 1]), "expirydate", day(lines[i + 2]), "qty", new BigDecimal(lines[i + 3]));
        }
        // The bill is saved before it is returned so that it and its lines have ids that tracks
        // can refer to.
        save(bill);
        return bill;
    }

    /** An out-bill from the channel (a source move); each line is lot number and qty. */
    DynamicObject outBill(String... lines) {
        DynamicObject bill = newObject(OUT, "billno", "OUT-1", "outchannelid", channel, "outdirection", "0", "outdate", day("2024-04-01"));
        for (int i = 0; i < lines.length; i += 2) {
            // Out-bill lines use their own field names (materielid, stockid, quantity), carry no
            // dates and take two values per line.
            addRow(bill, "billentry", "itemid", item, "materielid", material, "stockid", warehouse, "unitid", unit,
                    "lotnumber", lines[i], "quantity", new BigDecimal(lines[i + 1]));
        }
        save(bill);
        return bill;
    }

    static DynamicObject row(DynamicObject bill, int index) {
        return bill.getDynamicObjectCollection("billentry").get(index);
    }

    static DynamicObject[] tracks(DynamicObject bill) {
        return all("ococic_lotmovetrack", new QFilter("billid", "=", bill.getLong("id")));
    }

    /** The track of a bill line. */
    static DynamicObject track(DynamicObject bill, int index) {
        // Filtering by both bill id and line id picks the track of one line; the assertion fails
        // the test as soon as a line has no track or more than one.
        DynamicObject[] found = all("ococic_lotmovetrack", new QFilter("billid", "=", bill.getLong("id")),
                new QFilter("billentryid", "=", row(bill, index).getLong("id")));
        assertEquals(1, found.length);
        return found[0];
    }

    @Test
    void inBillSavesNewAndExistingLotsAndResavingReplacesTracks() {
        // An existing lot L-OLD with its lot info and one date row, so the bill below has one new
        // number and one known number.
        long oldInfo = save("ocdbd_lotinfo", "number", "L-OLD");
        DynamicObject old = newObject("ococic_lot", "number", "L-OLD", "itemId", item, "materialId", material, "lotinfo", oldInfo);
        addRow(old, "ococic_lotdate", "productdate", day("2024-01-01"), "expiredate", day("2025-01-01"));
        long oldLot = save(old);

        DynamicObject bill = inBill(channel, "L-NEW", "2024-03-01", "2025-03-01", "4", "L-OLD", "2024-02-01", "2025-02-01", "6");
        // A third line with no lot number; the two VOs returned show it gets no lot.
        addRow(bill, "billentry", "itemid", item, "qty", BigDecimal.ONE);
        save(bill);
        List<LotVO> vos = LotHelper.saveLotByDynamicObjects(Collections.singletonList(bill), IN);

        assertEquals(2, vos.size());
        // VOs come back in line order: the first for L-NEW, the second for L-OLD, which reuses the
        // existing lot id.
        assertTrue(vos.stream().allMatch(vo -> vo.getErrorMsg().isEmpty() && vo.getLotID() > 0));
        assertEquals(oldLot, vos.get(1).getLotID());
        assertEquals(2, all("ococic_lot").length);
        assertEquals(2, all("ocdbd_lotinfo").length);
        DynamicObject newLot = one("ococic_lot", vos.get(0).getLotID());
        assertEquals("L-NEW", newLot.getString("number"));
        assertEquals("L-NEW", newLot.getDynamicObject("lotinfo").getString("number"));
        assertEquals(1, newLot.getDynamicObjectCollection("ococic_lotdate").size());
        DynamicObject oldRecord = one("ococic_lot", oldLot);
        // The known lot keeps its lot info and gains the bill's dates as a second date row,
        // appended after the original one.
        assertEquals(oldInfo, oldRecord.getLong("lotinfo"));
        List<DynamicObject> dates = oldRecord.getDynamicObjectCollection("ococic_lotdate");
        assertEquals(2, dates.size());
        assertEquals(day("2024-02-01"), dates.get(1).getDate("productdate"));

        assertEquals(2, tracks(bill).length);
        DynamicObject first = track(bill, 0);
        assertEquals(vos.get(0).getLotID(), first.getLong("lotid"));
        // In-bill lines are destination moves that record the receiving channel and warehouse and
        // the bill's entity name.
        assertEquals(MoveDirectEnum.MOVEDIRECT_DES.getValue(), first.getString("movedirect"));
        assertEquals(channel, first.getLong("deschannel"));
        assertEquals(warehouse, first.getLong("deswarehouse"));
        assertEquals(IN, first.getString("billentityid"));
        assertEquals(0, new BigDecimal("4").compareTo(first.getBigDecimal("qty")));
        assertEquals(oldLot, track(bill, 1).getLong("lotid"));

        // Changing a line and saving again must replace the tracks: still two, with a new id and
        // the new qty of 7, while no lot and no date row is added for the same dates.
        row(bill, 0).set("qty", new BigDecimal("7"));
        save(bill);
        LotHelper.saveLotByDynamicObjects(Collections.singletonList(bill), IN);
        assertEquals(2, tracks(bill).length);
        assertTrue(track(bill, 0).getLong("id") != first.getLong("id"));
        assertEquals(0, new BigDecimal("7").compareTo(track(bill, 0).getBigDecimal("qty")));
        assertEquals(2, all("ococic_lot").length);
        assertEquals(2, one("ococic_lot", oldLot).getDynamicObjectCollection("ococic_lotdate").size());
    }

    @Test
    void inventoryReportLotsAreSourceMoves() {
        DynamicObject report = newObject("ococic_inventoryreport", "billno", "R-1", "reportchannelid", channel, "reportdate", day("2024-06-01"));
        // Report rows name the warehouse by warehouseid and the dates by productdate and
        // expiredate, unlike in-bill lines.
        addRow(report, "entryentity", "itemid", item, "materialid", material, "warehouseid", warehouse, "unitid", unit,
                "lotnumber", "L-R", "productdate", day("2024-01-01"), "expiredate", day("2025-01-01"), "qty", new BigDecimal("3"));
        save(report);
        List<LotVO> vos = LotHelper.saveLotByDynamicObjects(Collections.singletonList(report), "ococic_inventoryreport");

        DynamicObject[] found = all("ococic_lotmovetrack");
        assertEquals(1, found.length);
        assertEquals(vos.get(0).getLotID(), found[0].getLong("lotid"));
        assertEquals(report.getDynamicObjectCollection("entryentity").get(0).getLong("id"), found[0].getLong("billentryid"));
        // Unlike in-bill lines, report lines are source moves, recorded on the reporting channel.
        assertEquals(MoveDirectEnum.MOVEDIRECT_SRC.getValue(), found[0].getString("movedirect"));
        assertEquals(channel, found[0].getLong("srcchannel"));
    }

    @Test
    void savedBillsGiveTheSameLots() {
        DynamicObject out = outBill("L-T", "5");
        // saveLot with bill ids loads the saved bill itself; an out-bill line is a source move
        // from its channel.
        List<LotVO> fromOut = LotHelper.saveLot(Collections.singletonList(out.getLong("id")), OUT);
        long lot = fromOut.get(0).getLotID();
        assertTrue(lot > 0);
        assertEquals(lot, track(out, 0).getLong("lotid"));
        assertEquals(channel, track(out, 0).getLong("srcchannel"));

        long other = save("ocdbd_channel", "enable", "1");
        // The in-bill goes to another channel and reuses L-T, so its first line gets the lot
        // created from the out-bill.
        DynamicObject in = inBill(other, "L-T", "2024-01-01", "2025-01-01", "5", "L-U", "2024-01-01", "2025-01-01", "2");
        List<LotVO> fromObjects = LotHelper.saveLotByDynamicObjects(Collections.singletonList(in), IN);
        assertEquals(lot, fromObjects.get(0).getLotID());
        long trackId = track(in, 0).getLong("id");

        // Running again by id on the unchanged bill gives the same two lots, in an order the test
        // does not fix, hence the set comparison.
        List<LotVO> fromIds = LotHelper.saveLot(Collections.singletonList(in.getLong("id")), IN);
        assertEquals(2, fromIds.size());
        Set<Long> lotIds = new HashSet<>();
        fromIds.forEach(vo -> lotIds.add(vo.getLotID()));
        assertEquals(new HashSet<>(Arrays.asList(lot, fromObjects.get(1).getLotID())), lotIds);
        assertEquals(2, all("ococic_lot").length);
        assertEquals(2, tracks(in).length);
        DynamicObject moved = track(in, 0);
        // The first line's track keeps its id and links the out-bill's channel as source and the
        // in-bill's channel as destination.
        assertEquals(trackId, moved.getLong("id"));
        assertEquals(channel, moved.getLong("srcchannel"));
        assertEquals(other, moved.getLong("deschannel"));
    }

    /**
     * A prepared VO with fixed dates and one source track of bill 77 from this test's channel;
     * auxPty 0 means no auxiliary property is given.
     */
    LotVO vo(String number, long itemId, long auxPty, String qty) {
        LotVO vo = new LotVO();
        vo.setNumber(number);
        vo.setItemID(itemId);
        vo.setAuxPtyID(auxPty);
        vo.setUseLotDate(true);
        vo.setProductDate(day("2024-01-01"));
        vo.setEffectiveDate(day("2025-01-01"));
        LotMoveTrackVO track = new LotMoveTrackVO();
        track.setBillEntityID(IN);
        track.setBillID(77L);
        track.setMoveDirect(MoveDirectEnum.MOVEDIRECT_SRC);
        track.setSrcChannelID(channel);
        track.setQty(new BigDecimal(qty));
        vo.setLotMoveTrackVOList(Collections.singletonList(track));
        return vo;
    }

    @Test
    void preparedVOsAreSavedAsOneLotPerNumber() {
        long auxMaterial = save("bd_material", "isuseauxpty", true);
        long auxItem = save("ocdbd_iteminfo", "material", auxMaterial);
        // Two VOs with the same number, item, auxiliary property and dates.
        List<LotVO> saved = LotHelper.saveLot(Arrays.asList(vo("L-P", auxItem, 7L, "3"), vo("L-P", auxItem, 7L, "5")));

        assertTrue(saved.stream().allMatch(vo -> vo.getErrorMsg().isEmpty()));
        DynamicObject[] lots = all("ococic_lot");
        assertEquals(1, lots.length);
        assertEquals(7L, lots[0].getLong("auxPtyId"));
        // The two VOs give one lot, one date row, one lot info and one track whose qty is their
        // sum, 3 + 5 = 8.
        assertEquals(1, lots[0].getDynamicObjectCollection("ococic_lotdate").size());
        assertEquals(1, all("ocdbd_lotinfo").length);
        DynamicObject[] found = all("ococic_lotmovetrack");
        assertEquals(1, found.length);
        assertEquals(lots[0].getLong("id"), found[0].getLong("lotid"));
        assertEquals(0, new BigDecimal("8").compareTo(found[0].getBigDecimal("qty")));
    }

    @Test
    void incompleteVOsAreRefused() {
        long auxMaterial = save("bd_material", "isuseauxpty", true);
        long auxItem = save("ocdbd_iteminfo", "material", auxMaterial);
        LotVO noAux = vo("L-A", auxItem, 0L, "1");
        LotVO noNumber = vo("", item, 0L, "1");
        // Each VO fails a different check, and the messages are written into the VO objects passed
        // in.
        LotHelper.saveLot(Arrays.asList(noAux, noNumber));

        // An item whose material uses auxiliary properties needs a non-zero auxiliary property id,
        // so the message says the auxiliary property cannot be empty; the empty number gives a
        // message that the lot number cannot be empty.
        assertEquals("该商品存在辅助属性，辅助属性不能为空", noAux.getErrorMsg());
        assertEquals("批号编码不能为空", noNumber.getErrorMsg());
        // Nothing is stored when every VO is refused.
        assertEquals(0, all("ococic_lot").length);
        assertEquals(0, all("ocdbd_lotinfo").length);
        assertEquals(0, all("ococic_lotmovetrack").length);
    }

    @Test
    void deleteLotRemovesOnlyThatBillsTracks() {
        DynamicObject first = inBill(channel, "L-1", "2024-01-01", "2025-01-01", "1");
        // Both bills use lot L-1, so the lot has tracks from each of them.
        DynamicObject second = inBill(channel, "L-1", "2024-01-01", "2025-01-01", "2");
        LotHelper.saveLotByDynamicObjects(Collections.singletonList(first), IN);
        LotHelper.saveLotByDynamicObjects(Collections.singletonList(second), IN);
        List<Long> ids = Collections.singletonList(first.getLong("id"));

        // deleteLot matches on the entity name as well as the ids, so under OUT the in-bill's
        // track stays.
        LotHelper.deleteLot(ids, OUT);
        assertEquals(1, tracks(first).length);
        LotHelper.deleteLot(ids, IN);
        assertEquals(0, tracks(first).length);
        assertEquals(1, tracks(second).length);
        // Deleting tracks leaves the lot and its lot info in place and the other bill's track
        // untouched.
        assertEquals(1, all("ococic_lot").length);
        assertEquals(1, all("ocdbd_lotinfo").length);
    }

    @Test
    void lookUpLotsOfAnItemAndOutBillTracks() {
        // Numeric lot numbers, which gainOcicLotByItemID returns as Long values.
        DynamicObject out = outBill("240101", "1", "240102", "2");
        // Only the first line gets a serial-number row.
        addRow(row(out, 0), "chnloutbill_sn", "serialnumber", "SN-1");
        save(out);
        List<LotVO> vos = LotHelper.saveLotByDynamicObjects(Collections.singletonList(out), OUT);
        long otherItem = save("ocdbd_iteminfo", "material", material);
        // A lot of another item on the same material must not be returned for this item.
        save("ococic_lot", "number", "240199", "itemId", otherItem);

        assertEquals(new HashSet<>(Arrays.asList(240101L, 240102L)), LotHelper.gainOcicLotByItemID(String.valueOf(item)));
        // The map is keyed by bill id and line id joined with "_"; only the first line, the one
        // with a serial number, has an entry, and that entry holds the line's track.
        Map<String, DynamicObject> map = new LotProcessor().getChanelOutMoveTrackMap(new DynamicObject[]{out}, OUT);
        assertEquals(Collections.singleton(out.getLong("id") + "_" + row(out, 0).getLong("id")), map.keySet());
        assertEquals(vos.get(0).getLotID(), map.values().iterator().next().getLong("lotid"));
    }
}
