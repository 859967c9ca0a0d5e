/*
 * Checks ResourcePermInventoryHelper.queryAvailableInventory against records saved through the
 * inherited save. The data has two items, two channels of one sale org and a resource-stock record
 * per channel warehouse, with supply-chain balances per ERP warehouse and channel account rows.
 * The test queries twice: first by one channel only, then with a search text, search fields, both
 * channels and a resource-stock filter. The two assert helpers hold the expected converted
 * quantities of the supply-chain and channel rows.
 */
package kd.occ.ococic.business.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.occ.ocbase.common.entity.ResourcePermInvAccResult;
import kd.occ.ococic.HostTest;

class ResourcePermInventoryHelperTest extends HostTest {

    private static final long STOCK_ORG = 100L;
    private static final long ERP_WAREHOUSE = 200L;
    private static final long RESOURCE_CLASS = 300L;

    @Test
    void availableInventoryUnderResourcePermissions() {
        long piece = save("bd_measureunits", "precision", 0, "precisionaccount", 1);
        // The pen's converted quantities come back at the box's precision of one decimal, and the
        // assertions compare 2.5, 0.5 and 2.0 with BigDecimal.equals, which also checks scale.
        long box = save("bd_measureunits", "precision", 1, "precisionaccount", 1);
        long penMaterial = save("bd_material");
        long inkMaterial = save("bd_material");
        // One piece is a tenth of a box, so the pen's 25 pieces become 2.5 boxes in its stock
        // unit.
        save("bd_unitconvert", "material", penMaterial, "srcunit", piece, "destunit", box, "numerator", 1, "denominator", 10);
        long pen = save("ocdbd_iteminfo", "number", "P-1", "name", "Red pen", "material", penMaterial,
                "stockunit", box, "baseunit", piece, "enable", "1");
        // Ink is stocked and counted in pieces, so its 8 pieces come back unconverted as 8.
        long ink = save("ocdbd_iteminfo", "number", "I-1", "name", "Blue ink", "material", inkMaterial,
                "stockunit", piece, "baseunit", piece, "enable", "1");
        long channel = save("ocdbd_channel", "saleorg", STOCK_ORG, "enable", "1");
        long otherChannel = save("ocdbd_channel", "saleorg", STOCK_ORG, "enable", "1");
        long channelStock = save("ococic_warehouse", "ownerchannelid", channel, "erpwarehouseid", ERP_WAREHOUSE);
        long otherStock = save("ococic_warehouse", "ownerchannelid", otherChannel);
        // This record ties the queried channel to its warehouse and to ERP_WAREHOUSE, and carries
        // the resource class that both pen rows must report.
        long resourceStock = save("ocdbd_resourcestock", "stockorg", STOCK_ORG, "stock", ERP_WAREHOUSE,
                "channel", channel, "warehouse", channelStock, "resourceclass", RESOURCE_CLASS);
        // The other channel's record is on ERP_WAREHOUSE + 1 and has no resource class; neither
        // query returns its balance or account row.
        save("ocdbd_resourcestock", "stockorg", STOCK_ORG, "stock", ERP_WAREHOUSE + 1, "channel", otherChannel,
                "warehouse", otherStock);

        long normal = save("bd_invtype", "name", "Normal");
        scmBalance(ERP_WAREHOUSE, penMaterial, piece, normal, 25, 5);
        scmBalance(ERP_WAREHOUSE, inkMaterial, piece, normal, 8, 0);
        // the other channel's warehouse: no resource stock of the queried channel
        scmBalance(ERP_WAREHOUSE + 1, penMaterial, piece, normal, 99, 0);
        long good = save("ococic_stocktype", "name", "Good");
        save("ococic_channelinvacc", "channelid", channel, "channelstockid", channelStock, "itemid", pen,
                "materialid", penMaterial, "channelstocktypeid", good, "baseunitid", piece, "baseqty", 40,
                "stockunitid", box, "stockqty", 4);
        // These 70 pieces are left out twice: by the channel list in the first query, and by the
        // resource-stock list in the second, although otherChannel is then passed as a channel.
        save("ococic_channelinvacc", "channelid", otherChannel, "channelstockid", otherStock, "itemid", pen,
                "materialid", penMaterial, "channelstocktypeid", good, "baseunitid", piece, "baseqty", 70,
                "stockunitid", box, "stockqty", 7);

        // With a null search and an empty resource-stock list, rows still come back, so only the
        // channel list narrows this query.
        List<ResourcePermInvAccResult> all = ResourcePermInventoryHelper.queryAvailableInventory(null, null,
                Collections.singletonList(channel), Collections.emptyList());
        // supply-chain rows of both items first, then the channel row
        assertEquals(3, all.size());
        // The two supply-chain rows may come in either order, so the ink row is taken from
        // whichever of the first two holds it.
        ResourcePermInvAccResult inkRow = all.get(0).getItemId() == ink ? all.get(0) : all.get(1);
        assertEquals(8, inkRow.getQty().intValueExact());
        assertScmPenRow(all.get(0).getItemId() == pen ? all.get(0) : all.get(1), pen, resourceStock);
        assertChannelPenRow(all.get(2), pen, penMaterial, resourceStock, channelStock, good);

        // "RED" finds "Red pen" under number,name, so the match ignores case and the ink rows drop
        // out.
        List<ResourcePermInvAccResult> found = ResourcePermInventoryHelper.queryAvailableInventory("RED", "number,name",
                Arrays.asList(channel, otherChannel), Collections.singletonList(resourceStock));
        assertEquals(2, found.size());
        assertScmPenRow(found.get(0), pen, resourceStock);
        assertChannelPenRow(found.get(1), pen, penMaterial, resourceStock, channelStock, good);
    }

    /**
     * Unit and base unit are the same, so each quantity equals its base quantity; available is
     * base minus reserved, e.g. 25 - 5 = 20.
     */
    private static void scmBalance(long warehouse, long material, long unit, long invType, int baseQty, int reserved) {
        save("scm_invbalance", "org", STOCK_ORG, "warehouse", warehouse, "material", material, "baseunit", unit,
                "unit", unit, "invtype", invType, "qty", baseQty, "baseqty", baseQty, "reserveqty", reserved,
                "reservebaseqty", reserved, "avbqty", baseQty - reserved, "avbbaseqty", baseQty - reserved);
    }

    /** 25 pieces, 5 reserved, in boxes of ten, rounded to one decimal. */
    private static void assertScmPenRow(ResourcePermInvAccResult row, long pen, long resourceStock) {
        assertEquals(pen, row.getItemId());
        assertEquals(resourceStock, row.getResourceStockId());
        assertEquals(RESOURCE_CLASS, row.getResourceClassId());
        assertEquals(ERP_WAREHOUSE, row.getWarehouseId());
        assertEquals("Normal", row.getInvTypeName());
        assertEquals(new BigDecimal("2.5"), row.getQty());
        assertEquals(new BigDecimal("0.5"), row.getReserveQty());
        assertEquals(new BigDecimal("2.0"), row.getAvbQty());
        // compareTo is used because the base quantity's scale is not fixed here, only its value of
        // 20 pieces.
        assertEquals(0, row.getAvbBaseQty().compareTo(new BigDecimal("20")));
    }

    /**
     * The channel row takes its type from the channel stock type and its quantities straight from
     * the account's stock and base quantities, with nothing reserved.
     */
    private static void assertChannelPenRow(ResourcePermInvAccResult row, long pen, long penMaterial, long resourceStock,
                                            long channelStock, long stockType) {
        assertEquals(pen, row.getItemId());
        assertEquals(penMaterial, row.getMaterialId());
        assertEquals(resourceStock, row.getResourceStockId());
        assertEquals(ERP_WAREHOUSE, row.getWarehouseId());
        assertEquals(channelStock, row.getOcWarehouseId());
        assertEquals(stockType, row.getInvTypeId());
        assertEquals("Good", row.getInvTypeName());
        assertEquals(4, row.getAvbQty().intValueExact());
        assertEquals(40, row.getAvbBaseQty().intValueExact());
        assertEquals(0, row.getReserveQty().signum());
    }
}
