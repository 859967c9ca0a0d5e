package kd.occ.ococic.business.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.occ.ococic.HostTest;
import kd.occ.ococic.pojo.AvailableInventoryParamVO;
import kd.occ.ococic.pojo.DistributionRulesParamVO;
import kd.occ.ococic.pojo.InventoryMatchResultVO;
import kd.occ.ococic.pojo.InventoryParamVO;

/**
 * Distribution rules, supply-chain available inventory and shared warehouse matching, each through
 * its helper.
 */
class SharedInventoryHelperTest extends HostTest {

    private static final long ORG = 100L, OTHER_ORG = 200L, STOCK_ORG = 500L;

    private long province, city, county, topClass, material, piece, box, item;

    /** A county in a city in a province; an item whose class sits under a top class; a box of 10 pieces. */
    @BeforeEach
    void divisionsAndItem() {
        province = save("bd_admindivision", "country", 86L, "level", 1);
        city = save("bd_admindivision", "country", 86L, "level", 2, "parent", province);
        county = save("bd_admindivision", "country", 86L, "level", 3, "parent", city);
        topClass = save("mdr_item_class", "standard", 7L);
        long itemClass = save("mdr_item_class", "standard", 7L, "parent", topClass);
        material = save("bd_material");
        piece = save("bd_measureunits");
        box = save("bd_measureunits", "precision", 1, "precisionaccount", 1);
        save("bd_unitconvert", "material", material, "srcunit", piece, "destunit", box, "numerator", 1, "denominator", 10);
        item = save("ocdbd_iteminfo", "material", material, "classstandardid", 7L, "goodsclassid", itemClass);
    }

    /** A rule of the org for the area (0 = any below), sending to the warehouse. */
    private void rule(long org, long goods, long itemClass, long prov, long cty, long cnty, long warehouse, int priority, String enable) {
        save("ocdbd_distributionrules", "saleorg", org, "goods", goods, "itemclass", itemClass, "country", 86L,
                "province", prov, "city", cty, "county", cnty, "inventoryorg", STOCK_ORG, "erpstock", warehouse,
                "priority", priority, "enable", enable);
    }

    /** A supply-chain balance of the stock org in boxes; base quantities are 10 times as many pieces. */
    private void balance(long warehouse, long mat, long invType, long keeper, String qty, String reserveQty, String avbQty) {
        BigDecimal q = new BigDecimal(qty), r = new BigDecimal(reserveQty), a = new BigDecimal(avbQty), ten = BigDecimal.TEN;
        save("scm_invbalance", "org", STOCK_ORG, "warehouse", warehouse, "material", mat, "invtype", invType,
                "keeper", keeper, "unit", box, "baseunit", piece, "qty", q, "reserveqty", r, "avbqty", a,
                "baseqty", q.multiply(ten), "reservebaseqty", r.multiply(ten), "avbbaseqty", a.multiply(ten));
    }

    private static String num(BigDecimal value) {
        return value.stripTrailingZeros().toPlainString();
    }

    private static DistributionRulesParamVO rulesParam(long org, long itemId, long division) {
        DistributionRulesParamVO param = new DistributionRulesParamVO();
        param.setSaleOrgId(org);
        param.setItemId(itemId);
        param.setAdminDivisionId(division);
        return param;
    }

    @Test
    void rulesMatchedByTierThenAreaThenPriority() {
        rule(ORG, item, 0L, province, city, county, 1L, 1, "1");
        rule(ORG, 0L, topClass, province, city, county, 2L, 0, "1");
        rule(ORG, 0L, 0L, province, city, county, 3L, 2, "1");
        rule(ORG, 0L, 0L, province, 0L, 0L, 4L, 0, "1");
        rule(ORG, 0L, 0L, province, city, county, 5L, 0, "0");
        // The other org has a rule for the county (its order is for the city) and one for the province.
        rule(OTHER_ORG, 0L, 0L, province, city, county, 8L, 0, "1");
        rule(OTHER_ORG, 0L, 0L, province, 0L, 0L, 9L, 0, "1");

        List<String> matched = DistributionRulesHelper.matchDistributionRules(
                new ArrayList<>(Arrays.asList(rulesParam(ORG, item, county), rulesParam(OTHER_ORG, item, city)))).stream()
                .map(r -> r.getSaleOrgId() + "/" + r.getItemId() + "/" + r.getAdminDivisionId() + "/" + r.getWarehouseId())
                .collect(Collectors.toList());
        // Item rules and rules with neither item nor class share the first tier, rules for the item's
        // class or a parent class come after them; within a tier the narrower area goes first, then
        // the priority. Disabled rules and the other org's county rule are not matched.
        String own = ORG + "/" + item + "/" + county + "/", other = OTHER_ORG + "/" + item + "/" + city + "/";
        assertEquals(Arrays.asList(own + 1, own + 3, own + 4, other + 9, own + 2), matched);
    }

    @Test
    void availableInventoryFromSupplyChainBalances() {
        long normal = save("bd_invtype", "name", "normal");
        long bonded = save("bd_invtype", "name", "bonded");
        long otherItem = save("ocdbd_iteminfo", "material", save("bd_material"));
        balance(1L, material, normal, 61L, "2", "0.5", "1.5");
        balance(1L, material, normal, 62L, "1", "0", "1");
        balance(1L, material, bonded, 61L, "3", "1", "2");
        balance(2L, material, normal, 61L, "7", "0", "7");
        balance(1L, save("bd_material"), normal, 61L, "5", "0", "5");
        balance(3L, material, normal, 61L, "0.01", "0", "0.01");
        balance(3L, material, normal, 62L, "0.07", "0", "0.07");

        // One row per balance of the item's material, in the main unit.
        List<String> rows = AvailableInventoryHelper.queryAvailableInventory(STOCK_ORG, 1L, Set.of(item, otherItem)).stream()
                .map(r -> r.getItemId() + "/" + r.getInvTypeId() + "/" + r.getUnitId() + "/" + num(r.getQty()) + "/"
                        + num(r.getReserveQty()) + "/" + num(r.getAvbQty()))
                .sorted().collect(Collectors.toList());
        assertEquals(Arrays.asList(item + "/" + bonded + "/" + box + "/3/1/2", item + "/" + normal + "/" + box + "/1/0/1",
                item + "/" + normal + "/" + box + "/2/0.5/1.5").stream().sorted().collect(Collectors.toList()), rows);

        // Summed exactly per material, aux property, base unit, org, warehouse and type, in base units.
        AvailableInventoryParamVO param = new AvailableInventoryParamVO();
        param.getStockOrgIdSet().add(STOCK_ORG);
        param.getWarehouseIdSet().addAll(Set.of(1L, 3L));
        param.getMaterialIdSet().add(material);
        DataSet summed = AvailableInventoryHelper.queryScmAvailableInventory(param);
        List<String> sums = new ArrayList<>();
        while (summed.hasNext()) {
            Row row = summed.next();
            sums.add(row.getString("invtypename") + "/" + row.getLong("materialid") + "/" + row.getLong("baseunitid") + "/"
                    + num(row.getBigDecimal("baseqty")) + "/" + num(row.getBigDecimal("reservebaseqty")) + "/"
                    + num(row.getBigDecimal("avbbaseqty")));
        }
        sums.sort(null);
        assertEquals(Arrays.asList("bonded/" + material + "/" + piece + "/30/10/20",
                "normal/" + material + "/" + piece + "/0.8/0/0.8", "normal/" + material + "/" + piece + "/30/5/25"), sums);
    }

    private InventoryParamVO orderLine(String key, long org, long stockOrg, long warehouse, int boxes) {
        InventoryParamVO line = new InventoryParamVO();
        line.setCustomerKey(key);
        line.setSaleOrgId(org);
        line.setAdminDivisionId(county);
        line.setItemId(item);
        line.setMaterialId(material);
        line.setStockOrgId(stockOrg);
        line.setWarehouseId(warehouse);
        line.setUnitId(box);
        line.setUnitQty(BigDecimal.valueOf(boxes));
        line.setBaseUnitID(piece);
        line.setBaseUnitQty(BigDecimal.valueOf(boxes * 10L));
        return line;
    }

    @Test
    void warehousesAllocatedInRuleOrderAcrossLines() {
        long normal = save("bd_invtype", "name", "normal");
        rule(ORG, item, 0L, province, city, county, 1L, 0, "1");
        rule(ORG, 0L, 0L, province, 0L, 0L, 2L, 0, "1");
        balance(1L, material, normal, 61L, "0.5", "0", "0.5");
        balance(2L, material, normal, 61L, "3", "0", "3");

        // a takes its rules' warehouses (5 pieces from 1, then 15 from 2); b names warehouse 2
        // itself and gets the 15 pieces left there; c has no rule; d names warehouse 1, used up by a.
        InventoryParamVO b = orderLine("b", ORG, STOCK_ORG, 2L, 2);
        b.setDistributionModeId(4L);
        List<InventoryMatchResultVO> results = SharedInventoryHelper.matchDistributionWarehouse(Arrays.asList(
                orderLine("a", ORG, 0L, 0L, 2), b, orderLine("c", OTHER_ORG, 0L, 0L, 2), orderLine("d", ORG, STOCK_ORG, 1L, 1)));
        List<String> lines = results.stream().sorted((x, y) -> x.getCustomerKey().compareTo(y.getCustomerKey()))
                .map(r -> r.getCustomerKey() + ":" + r.getInvStatus() + r.getInvDetailInfoList().stream()
                        .map(d -> " " + d.getStockOrgId() + "/" + d.getWarehouseId() + "/" + d.getSortSeq() + "/" + d.getInvtypeId()
                                + "=" + num(d.getAvailableBaseQty()))
                        .collect(Collectors.joining()))
                .collect(Collectors.toList());
        String stock = " " + STOCK_ORG + "/";
        assertEquals(Arrays.asList("a:1" + stock + "1/1/" + normal + "=5" + stock + "2/2/" + normal + "=15",
                "b:2" + stock + "2/1/" + normal + "=15", "c:3 0/0/1/0=0", "d:null" + stock + "1/1/" + normal + "=0"), lines);
        // In the order unit: the short line's 15 pieces are 1.5 boxes; a gets 0.5 box, then the rest, 1.5.
        InventoryMatchResultVO bResult = results.stream().filter(r -> "b".equals(r.getCustomerKey())).findFirst().get();
        assertEquals("1.5", num(bResult.getInvDetailInfoList().get(0).getAvailableQty()));
        assertEquals(material, bResult.getMaterialId());
        assertEquals(4L, bResult.getDistributionModeId());
        assertEquals("0.5/1.5", results.stream().filter(r -> "a".equals(r.getCustomerKey())).findFirst().get()
                .getInvDetailInfoList().stream().map(d -> num(d.getAvailableQty())).collect(Collectors.joining("/")));
    }
}
