/*
 * Tests OverSalePolicyHelper, which matches sales-order lines to over-sale policy rows, records
 * occupation of a row's allowance and releases it again. A policy with one row allowing 10 base
 * units is saved before each test. Matching gives each line a status and the policy row ids, which
 * the occupation helper here copies into occupancy params. Occupying and releasing then change the
 * row's can-over-sell and over-sold quantities and write ococic_occupyrecords entries, and the
 * quantities are read back from the stored policy after each call.
 */
package kd.occ.ococic.business.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.occ.ococic.HostTest;
import kd.occ.ococic.pojo.OccupancyPolicyParamVO;
import kd.occ.ococic.pojo.OccupancyPolicyResultVO;
import kd.occ.ococic.pojo.OverSalePolicyParamVO;
import kd.occ.ococic.pojo.OverSalePolicyResultVO;

class OverSalePolicyHelperTest extends HostTest {

    /**
     * Milliseconds in a day; BEGIN is a fixed instant, so every date in the tests is an exact
     * offset from it.
     */
    private static final long DAY = 86_400_000L;
    private static final Date BEGIN = new Date(1_700_000_000_000L);
    private static final String BILL = "ocbsoc_saleorder";

    private long item;
    private long material;
    private long baseUnit;
    private long invType;
    /**
     * Stock org and stock of the policy's resource stock; order params use the same pair.
     */
    private long stockOrg = 700L;
    private long stock = 800L;
    private long policyId;

    /** An audited, enabled over-sale policy for every shop: 10 base units, from BEGIN for 30 days, arriving on day 5. */
    @BeforeEach
    void savePolicy() {
        material = save("bd_material");
        baseUnit = save("bd_measureunits");
        item = save("ocdbd_iteminfo", "material", material, "baseunit", baseUnit);
        invType = save("bd_invtype", "name", "normal");
        // The resource stock links the policy to stock org 700 and stock 800.
        long resource = save("ocdbd_resourcestock", "stockorg", stockOrg, "stock", stock);
        DynamicObject policy = newObject("ococic_oversalepolicy", "status", "C", "enable", "1", "oversaletype", "1",
                "shopscope", "0", "resoustockid", resource, "auditdate", BEGIN);
        addRow(policy, "policyentity", "item", item, "material", material, "iscontrol", true, "unit", baseUnit,
                "baseunitid", baseUnit, "alwoversaleqty", 10, "canoversaleqty", 10, "alwoversalebaseqty", 10,
                "canoversalebaseqty", 10, "exparrdate", day(5), "begindt", BEGIN, "enddt", day(30),
                "invtype", invType, "rowenable", "1");
        policyId = save(policy);
    }

    private static Date day(int n) {
        // n * DAY is long arithmetic, so large offsets do not overflow; day(5) is the expected
        // arrival and day(30) the end of the policy's range.
        return new Date(BEGIN.getTime() + n * DAY);
    }

    private OverSalePolicyParamVO order(int baseQty, Date deliveryDate, String source) {
        // Sale channel 55 with customer key K1, business date day 2 and the matching stock org,
        // stock and inventory type; the same qty is used for unit and base unit, since both are
        // the base unit.
        OverSalePolicyParamVO param = new OverSalePolicyParamVO();
        param.setSaleChannelID(55L);
        param.setItemId(item);
        param.setMaterialId(material);
        param.setBaseUnitID(baseUnit);
        param.setBaseUnitQty(BigDecimal.valueOf(baseQty));
        param.setUnitId(baseUnit);
        param.setUnitQty(BigDecimal.valueOf(baseQty));
        param.setBizDate(day(2));
        param.setDeliveryDate(deliveryDate);
        param.setStockOrgId(stockOrg);
        param.setStockId(stock);
        param.setInvtypeId(invType);
        param.setCustomerKey("K1");
        param.setSource(source);
        return param;
    }

    /** Occupation of a sales order line, on the policy row that matching gave. */
    private static OccupancyPolicyParamVO occupation(OverSalePolicyResultVO match, long billEntryId, int qty, String customerKey) {
        // Bill 1, number SO-1, of the sales order form, with qty, base qty and their actual values
        // all equal; the policy, row, item, material and unit ids come from the match result.
        OccupancyPolicyParamVO param = new OccupancyPolicyParamVO();
        param.setBillFormId(BILL);
        param.setBillId(1L);
        param.setBillEntryId(billEntryId);
        param.setBillNumber("SO-1");
        param.setPolicyId(match.getOverSalePolicyId());
        param.setPolicyEntryId(match.getOverSalePolicyEntryId());
        param.setItemId(match.getItemId());
        param.setMaterialId(match.getMaterialId());
        param.setUnitId(match.getUnitId());
        param.setBaseUnitId(match.getBaseUnitID());
        BigDecimal quantity = BigDecimal.valueOf(qty);
        param.setQty(quantity);
        param.setBaseQty(quantity);
        param.setActualQty(quantity);
        param.setActualBaseQty(quantity);
        param.setCustomerKey(customerKey);
        return param;
    }

    private OverSalePolicyResultVO matchOne() {
        // 4 base units delivered on day 6 with source "1", which falls within the range, after the
        // arrival date and under the limit of 10.
        return OverSalePolicyHelper.matchOverSalePolicy(Collections.singletonList(order(4, day(6), "1"))).get(0);
    }

    private DynamicObject policyRow() {
        return BusinessDataServiceHelper.loadSingle(policyId, "ococic_oversalepolicy")
                .getDynamicObjectCollection("policyentity").get(0);
    }

    private static void assertQuantities(DynamicObject row, int canOverSell, int overSold) {
        // compareTo ignores scale, so 6 and 6.00 count as equal; both unit and base quantities are
        // checked because each pair is updated.
        assertEquals(0, BigDecimal.valueOf(canOverSell).compareTo(row.getBigDecimal("canoversaleqty")));
        assertEquals(0, BigDecimal.valueOf(canOverSell).compareTo(row.getBigDecimal("canoversalebaseqty")));
        assertEquals(0, BigDecimal.valueOf(overSold).compareTo(row.getBigDecimal("oversaledqty")));
        assertEquals(0, BigDecimal.valueOf(overSold).compareTo(row.getBigDecimal("oversaledbaseqty")));
    }

    private static DynamicObjectCollection records(String type) {
        // Type "0" holds occupations and type "1" releases, as the tests below use them.
        return QueryServiceHelper.query("ococic_occupyrecords", "billentityid,billentryid,policyid,policyentryid,actualbaseqty,creator",
                new QFilter[]{new QFilter("type", "=", type)}, "");
    }

    @Test
    void matchWithinAndOverTheLimit() {
        // a line dated after the policy's range gets none and hides it from no other line
        OverSalePolicyParamVO late = order(4, day(46), "1");
        late.setBizDate(day(45));
        List<OverSalePolicyResultVO> results = OverSalePolicyHelper.matchOverSalePolicy(Arrays.asList(
                order(4, day(6), "1"), order(12, day(6), "2"), order(4, day(3), "2"), order(4, day(3), "1"), late));

        assertEquals(5, results.size());
        // The line past the range gets status "3".
        assertEquals("3", results.get(4).getInvStatus());
        OverSalePolicyResultVO within = results.get(0);
        // 4 of the 10 allowed gives status "1" with the policy and its row, the control flag, the
        // 10 base units still available and the caller's customer key.
        assertEquals("1", within.getInvStatus());
        assertEquals(policyId, within.getOverSalePolicyId());
        assertEquals(policyRow().getLong("id"), within.getOverSalePolicyEntryId());
        assertTrue(within.isControlQty());
        assertEquals(0, BigDecimal.TEN.compareTo(within.getCanOverSaleBaseQty()));
        assertEquals("K1", within.getCustomerKey());
        // 12 exceeds the 10 allowed, which gives status "2".
        assertEquals("2", results.get(1).getInvStatus());
        // delivery before the expected arrival: no policy, unless the source is "1"
        assertEquals("3", results.get(2).getInvStatus());
        assertEquals("1", results.get(3).getInvStatus());
    }

    @Test
    void occupyLowersTheAvailableQuantity() {
        OverSalePolicyResultVO match = matchOne();

        // The returned list holds only refused lines, so an empty list means the occupation went
        // through.
        List<OccupancyPolicyResultVO> refused = OverSalePolicyHelper.occupancyOverSalePolicy(
                Collections.singletonList(occupation(match, 11L, 4, "K1")));

        assertTrue(refused.isEmpty());
        // 10 - 4 = 6 left and 4 over-sold.
        assertQuantities(policyRow(), 6, 4);
        DynamicObjectCollection records = records("0");
        assertEquals(1, records.size());
        DynamicObject record = records.get(0);
        assertEquals(BILL, record.getString("billentityid"));
        assertEquals(11L, record.getLong("billentryid"));
        assertEquals(policyId, record.getLong("policyid"));
        assertEquals(match.getOverSalePolicyEntryId(), record.getLong("policyentryid"));
        assertEquals(0, new BigDecimal("4").compareTo(record.getBigDecimal("actualbaseqty")));
        // The record is created under USER_ID.
        assertEquals(USER_ID, record.getLong("creator"));
    }

    @Test
    void occupationOverTheLimitIsRefused() {
        OverSalePolicyResultVO match = matchOne();

        // with and without the caller's customer key
        for (String customerKey : new String[]{"K1", null}) {
            // 11 asks for more than the 10 available.
            List<OccupancyPolicyResultVO> refused = OverSalePolicyHelper.occupancyOverSalePolicy(
                    Collections.singletonList(occupation(match, 11L, 11, customerKey)));

            // A refused occupation leaves both quantities and the records untouched, so the second
            // pass starts from the same state as the first.
            assertQuantities(policyRow(), 10, 0);
            assertTrue(records("0").isEmpty());
            assertEquals(1, refused.size());
            assertEquals(11L, refused.get(0).getBillEntryId());
            // The refusal echoes the line id and customer key as given, null included; its message
            // says the occupied quantity exceeds the policy's over-sellable quantity.
            assertEquals(customerKey, refused.get(0).getCustomerKey());
            assertEquals("负卖政策中的可负卖量不能允许负数量：此次要更新的占用数量大于负卖政策中的可负卖量。",
                    refused.get(0).getErrorMsg());
        }
    }

    @Test
    void releaseRestoresTheQuantity() {
        OverSalePolicyResultVO match = matchOne();
        // two lines of the order on the same policy row
        OverSalePolicyHelper.occupancyOverSalePolicy(Arrays.asList(occupation(match, 11L, 4, "K1"), occupation(match, 12L, 3, "K1")));
        // 4 + 3 = 7 taken from 10 leaves 3.
        assertQuantities(policyRow(), 3, 7);

        // The map goes from bill id 1 to the order's line ids 11 and 12.
        OverSalePolicyHelper.releaseOverSalePolicy(BILL, Collections.singletonMap(1L, Arrays.asList(11L, 12L)));

        assertQuantities(policyRow(), 10, 0);
        DynamicObjectCollection released = records("1");
        assertEquals(2, released.size());
        BigDecimal total = released.get(0).getBigDecimal("actualbaseqty").add(released.get(1).getBigDecimal("actualbaseqty"));
        // Release writes one type-"1" record per line with negative quantities summing to -7, and
        // leaves the two occupation records in place.
        assertEquals(0, new BigDecimal("-7").compareTo(total));
        assertEquals(2, records("0").size());
    }
}
