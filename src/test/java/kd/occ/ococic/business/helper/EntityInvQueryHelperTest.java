/*
 * Tests `EntityInvQueryHelper` summing entity inventory from one of two balance entities. The
 * system property `invsourcefrom` chooses the source: unset reads `ococic_inv_realbalance`, "SCMC"
 * reads `scm_invbalance`. The per-line query returns one result per parameter, in order; the batch
 * query groups by a `EntityInvQueryGroupByEnum` value. The property is cleared after each test.
 */
package kd.occ.ococic.business.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.occ.ocbase.common.enums.ococic.EntityInvQueryGroupByEnum;
import kd.occ.ocbase.common.pojo.ocic.EntityInvQueryBatchParam;
import kd.occ.ocbase.common.pojo.ocic.EntityInvQueryParam;
import kd.occ.ocbase.common.pojo.ocic.EntityInvQueryResult;
import kd.occ.ococic.HostTest;

class EntityInvQueryHelperTest extends HostTest {

    private static final long ORG = 100L;
    private static final long WAREHOUSE = 200L;
    private static final long OTHER_WAREHOUSE = 201L;

    @AfterEach
    void clearSetting() {
        // Clearing the property lets the next test start with the default source.
        System.clearProperty("invsourcefrom");
    }

    /** A balance in the channel source or the supply-chain source (both use the same field names). */
    private static void balance(String entity, long warehouse, long material, long unit, long invType, long keeper, int qty) {
        // Each row gets available qty-1 and reserved 1, so a sum over n rows reserves n.
        save(entity, "org", ORG, "warehouse", warehouse, "material", material, "baseunit", unit, "unit", unit,
                "invtype", invType, "keeper", keeper, "qty", qty, "baseqty", qty, "avbqty", qty - 1,
                "avbbaseqty", qty - 1, "reserveqty", 1, "reservebaseqty", 1);
    }

    /**
     * An inv type of 0 applies no inv-type filter: pen at `WAREHOUSE` sums normal and damaged
     * stock, 3+5=8.
     */
    private static EntityInvQueryParam param(long item, long material, long unit, long warehouse, long invType) {
        EntityInvQueryParam param = new EntityInvQueryParam();
        param.setItemId(item);
        param.setMaterialId(material);
        param.setBaseUnitId(unit);
        param.setStockOrgId(ORG);
        param.setWarehouseId(warehouse);
        param.setInvTypeId(invType);
        return param;
    }

    @Test
    void entityInventoryFromTheConfiguredSource() {
        long material = save("bd_material");
        long noStockMaterial = save("bd_material");
        long unit = save("bd_measureunits");
        long normal = save("bd_invtype", "name", "Normal");
        long damaged = save("bd_invtype", "name", "Damaged");
        // Pen and pen refill share one material and see the same stock. Ink's material has no
        // balance rows.
        long pen = save("ocdbd_iteminfo", "material", material);
        long penRefill = save("ocdbd_iteminfo", "material", material);
        long ink = save("ocdbd_iteminfo", "material", noStockMaterial);
        // the channel balance holds single quantities, the supply chain ten times as much
        for (int factor : new int[]{1, 10}) {
            String entity = factor == 1 ? "ococic_inv_realbalance" : "scm_invbalance";
            balance(entity, WAREHOUSE, material, unit, normal, 0L, 3 * factor);
            balance(entity, WAREHOUSE, material, unit, damaged, 0L, 5 * factor);
            balance(entity, OTHER_WAREHOUSE, material, unit, normal, 0L, 7 * factor);
        }
        List<EntityInvQueryParam> params = Arrays.asList(
                param(pen, material, unit, WAREHOUSE, 0L),
                param(penRefill, material, unit, WAREHOUSE, damaged),
                param(ink, noStockMaterial, unit, WAREHOUSE, 0L),
                param(pen, material, unit, OTHER_WAREHOUSE, 0L));

        // the shipped setting names the channel balance
        List<EntityInvQueryResult> results = EntityInvQueryHelper.queryEntityInventory(params);
        // Results follow the parameter order, with one per parameter even when the item repeats.
        assertEquals(Arrays.asList(pen, penRefill, ink, pen), itemIds(results));
        assertQuantities(results, 1);

        System.setProperty("invsourcefrom", "SCMC");
        assertQuantities(EntityInvQueryHelper.queryEntityInventory(params), 10);
    }

    private static void assertQuantities(List<EntityInvQueryResult> results, int factor) {
        // Expected per parameter: 8 (both types at `WAREHOUSE`), 5 (damaged only), 0 (ink, still
        // returned with zeros) and 7 (other warehouse). Reserves count the rows summed: 2, 1, 0
        // and 1.
        int[] qty = {8 * factor, 5 * factor, 0, 7 * factor};
        int[] reserved = {2, 1, 0, 1};
        for (int i = 0; i < qty.length; i++) {
            EntityInvQueryResult result = results.get(i);
            assertEquals(qty[i], result.getQty().intValueExact(), "qty " + i);
            assertEquals(qty[i], result.getBaseQty().intValueExact(), "baseqty " + i);
            assertEquals(qty[i] - reserved[i], result.getAvbbQty().intValueExact(), "avbqty " + i);
            assertEquals(qty[i] - reserved[i], result.getAvbbBaseQty().intValueExact(), "avbbaseqty " + i);
            assertEquals(reserved[i], result.getReserveQty().intValueExact(), "reserveqty " + i);
            assertEquals(reserved[i], result.getReserveBaseQty().intValueExact(), "reservebaseqty " + i);
        }
    }

    private static List<Long> itemIds(List<EntityInvQueryResult> results) {
        List<Long> ids = new ArrayList<>();
        results.forEach(result -> ids.add(result.getItemId()));
        return ids;
    }

    @Test
    void batchQueryGroupedWithAndWithoutKeeper() {
        long material = save("bd_material");
        long unit = save("bd_measureunits");
        long normal = save("bd_invtype", "name", "Normal");
        long damaged = save("bd_invtype", "name", "Damaged");
        long pen = save("ocdbd_iteminfo", "material", material);
        long penRefill = save("ocdbd_iteminfo", "material", material);
        for (String entity : new String[]{"ococic_inv_realbalance", "scm_invbalance"}) {
            balance(entity, WAREHOUSE, material, unit, normal, 1L, 3);
            save(entity, "org", ORG, "warehouse", WAREHOUSE, "material", material, "baseunit", unit, "unit", unit,
                    "invtype", normal, "keeper", 2L, "qty", 4, "baseqty", 4, "avbqty", 2, "avbbaseqty", 2, "reserveqty", 2);
            balance(entity, WAREHOUSE, material, unit, damaged, 1L, 5);
        }

        EntityInvQueryBatchParam batch = new EntityInvQueryBatchParam(set(pen, penRefill), set(unit), set(ORG),
                set(WAREHOUSE), set(), set(normal));
        // one row per item of the material, both keepers summed whatever they reserve, the damaged
        // stock filtered out; from either source
        for (String source : new String[]{"YI_GOU", "SCMC"}) {
            System.setProperty("invsourcefrom", source);
            List<EntityInvQueryResult> byMaterial = EntityInvQueryHelper.queryEntityInventory(batch, EntityInvQueryGroupByEnum.ISWAIUB);
            assertEquals(Arrays.asList(pen, penRefill), itemIds(byMaterial).stream().sorted().collect(Collectors.toList()));
            for (EntityInvQueryResult result : byMaterial) {
                assertEquals(7, result.getQty().intValueExact());
                assertEquals(3, result.getReserveQty().intValueExact());
                assertEquals(normal, result.getInvTypeId());
                assertEquals(WAREHOUSE, result.getWarehouseId());
            }
        }
        System.setProperty("invsourcefrom", "YI_GOU");

        // Adding the keeper splits each of the 2 items into keepers 1 and 2, giving 4 rows of 3 or
        // 4. They are sorted before comparing.
        List<EntityInvQueryResult> byKeeper = EntityInvQueryHelper.queryEntityInventory(batch, EntityInvQueryGroupByEnum.ISWAIUBKO);
        assertEquals(4, byKeeper.size());
        List<Integer> quantities = new ArrayList<>();
        byKeeper.forEach(result -> quantities.add(result.getQty().intValueExact()));
        quantities.sort(null);
        assertEquals(Arrays.asList(3, 3, 4, 4), quantities);
    }

    private static Set<Long> set(Long... ids) {
        return new HashSet<>(Arrays.asList(ids));
    }
}
