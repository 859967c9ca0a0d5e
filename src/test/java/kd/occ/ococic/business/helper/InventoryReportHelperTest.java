/*
 * Tests InventoryReportHelper and PrecisionAccountHelper against saved master data. They check
 * which channels pass the storage-function check and which warehouse counts as a channel's
 * default. They also check how an inventory-report row's quantity, base quantity and assist
 * quantity are derived from one another through unit conversions, and how each result is rounded
 * by its unit's precision. Each call to report saves a fresh material, three units and their
 * conversions, so every model works on its own rows.
 */
package kd.occ.ococic.business.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.FormDataModel;
import kd.occ.ocbase.common.enums.channel.SystemPresetChannelFuction;
import kd.occ.ocbase.common.item.ConversionDirection;
import kd.occ.ococic.HostTest;

class InventoryReportHelperTest extends HostTest {

    /**
     * Builds an unsaved channel in sales org 900, enabled, with the given inventory control mode
     * and one channel-function row per id passed; passing no ids leaves the function list empty.
     */
    private static DynamicObject channel(String invControlMode, long... functions) {
        DynamicObject channel = newObject("ocdbd_channel", "saleorg", 900L, "invcontrolmode", invControlMode, "enable", "1");
        for (long function : functions) {
            addRow(channel, "channelfunctions", "fbasedataid", function);
        }
        return channel;
    }

    @Test
    void storageChannelCheck() {
        long storage = SystemPresetChannelFuction.STORAGE.toLong();
        // Only this channel has both mode "B" and the storage function; the other two each lack
        // one of them, so each condition is checked on its own.
        long stocked = save(channel("B", 5L, storage));
        long noStorage = save(channel("B", 5L));
        long otherMode = save(channel("A", storage));

        // The found channel carries its own id and sales org, both checked below.
        DynamicObject found = InventoryReportHelper.verifyChannelStockFunc(stocked);
        assertEquals(stocked, found.getLong("id"));
        assertEquals(900L, found.getLong("saleorg"));
        assertNull(InventoryReportHelper.verifyChannelStockFunc(noStorage));
        assertNull(InventoryReportHelper.verifyChannelStockFunc(otherMode));
    }

    @Test
    void defaultWarehouse() {
        long channelId = save("ocdbd_channel", "enable", "1");
        // Of the three warehouses only the last is both default and in status "C"; the first is
        // not default and the second is default but in status "A", so neither may be picked.
        save("ococic_warehouse", "ownerchannelid", channelId, "isdefault", false, "enable", "1", "status", "C");
        save("ococic_warehouse", "ownerchannelid", channelId, "isdefault", true, "enable", "1", "status", "A");
        long defaultId = save("ococic_warehouse", "ownerchannelid", channelId, "isdefault", true, "enable", "1", "status", "C");

        assertEquals(defaultId, InventoryReportHelper.getDefaultWareHouseId(channelId));
        // A channel with no warehouse at all gives 0 rather than null.
        assertEquals(0L, InventoryReportHelper.getDefaultWareHouseId(save("ocdbd_channel", "enable", "1")));
    }

    /** A report row of an item counted in boxes of 10 pieces, assist unit dozens (2 decimals, rounded up). */
    private static FormDataModel report(String conversionFor, boolean withAssistUnit) {
        // Conversions are 1 box = 10/1 pieces, 1 piece = 1/12 dozen and 1 dozen = 1/1 box. The
        // row's unit is box, its base unit piece and its assist unit dozen or 0, with qty 3 and
        // assistqty 7 preset.
        long material = save("bd_material");
        long piece = save("bd_measureunits", "precision", 0, "precisionaccount", 1);
        long box = save("bd_measureunits", "precision", 0, "precisionaccount", 1);
        long dozen = save("bd_measureunits", "precision", 2, "precisionaccount", 3);
        save("bd_unitconvert", "material", material, "srcunit", box, "destunit", piece, "numerator", 10, "denominator", 1);
        save("bd_unitconvert", "material", material, "srcunit", piece, "destunit", dozen, "numerator", 1, "denominator", 12);
        save("bd_unitconvert", "material", material, "srcunit", dozen, "destunit", box, "numerator", 1, "denominator", 1);
        long item = save("ocdbd_iteminfo", "material", material, "conversionfor", conversionFor);
        DynamicObject bill = newObject("ococic_inventoryreport");
        addRow(bill, "entryentity", "itemid", item, "materialid", material, "unitid", box, "baseunitid", piece,
                "assistunitid", withAssistUnit ? dozen : 0L, "qty", new BigDecimal("3"), "assistqty", new BigDecimal("7"));
        return new FormDataModel(bill);
    }

    @Test
    void quantitiesFromApprovedQty() {
        // Converting toward the assist unit, 1 box gives 1 × 10 = 10 pieces and 10 / 12 = 0.833…
        // dozen, which the dozen unit's two decimals turn into 0.84.
        FormDataModel model = report(ConversionDirection.FOR_ASSISTUNIT.getConversionFor(), true);
        DynamicObject row = model.getEntryRowEntity("entryentity", 0);
        // qty is set on the row object the model holds, so the helper reads 1 instead of the
        // preset 3.
        row.set("qty", new BigDecimal("1"));
        InventoryReportHelper.calQtysByItemApproveQty(model, 0);
        assertEquals(new BigDecimal("10"), row.getBigDecimal("baseqty"));
        // 10/12 dozen, rounded up by the unit's rule
        assertEquals(new BigDecimal("0.84"), row.getBigDecimal("assistqty"));

        // Without an assist unit, the preset assistqty of 7 is overwritten with zero while base
        // qty still follows qty: 3 boxes × 10 = 30 pieces.
        FormDataModel noAssist = report(ConversionDirection.FOR_EACH.getConversionFor(), false);
        InventoryReportHelper.calQtysByItemApproveQty(noAssist, 0);
        DynamicObject noAssistRow = noAssist.getEntryRowEntity("entryentity", 0);
        assertEquals(new BigDecimal("30"), noAssistRow.getBigDecimal("baseqty"));
        assertEquals(0, noAssistRow.getBigDecimal("assistqty").signum());
    }

    @Test
    void quantitiesFromApprovedAssistQty() {
        FormDataModel model = report(ConversionDirection.FOR_MWASUREUNIT.getConversionFor(), true);
        // Here qty follows assistqty: 7 dozen × 1/1 = 7 boxes, then 7 × 10 = 70 pieces.
        InventoryReportHelper.calQtysByItemAssistApproveQty(model, 0);
        DynamicObject row = model.getEntryRowEntity("entryentity", 0);
        assertEquals(new BigDecimal("7"), row.getBigDecimal("qty"));
        assertEquals(new BigDecimal("70"), row.getBigDecimal("baseqty"));

        // With no assist unit, both qty (preset to 3) and base qty end up zero.
        FormDataModel noAssist = report(ConversionDirection.FOR_EACH.getConversionFor(), false);
        InventoryReportHelper.calQtysByItemAssistApproveQty(noAssist, 0);
        DynamicObject noAssistRow = noAssist.getEntryRowEntity("entryentity", 0);
        assertEquals(0, noAssistRow.getBigDecimal("qty").signum());
        assertEquals(0, noAssistRow.getBigDecimal("baseqty").signum());
    }

    @Test
    void roundingByTheRowsUnit() {
        FormDataModel model = report(ConversionDirection.FOR_ASSISTUNIT.getConversionFor(), true);
        // 1.231 dozen, with two decimals rounded up, gives 1.24 rather than 1.23.
        assertEquals(new BigDecimal("1.24"), PrecisionAccountHelper.dealWithprecision(model, "assistunitid", 0, new BigDecimal("1.231")));
        // a row whose unit is not filled in yet keeps the quantity as it is
        FormDataModel noAssist = report(ConversionDirection.FOR_EACH.getConversionFor(), false);
        assertEquals(new BigDecimal("1.231"), PrecisionAccountHelper.dealWithprecision(noAssist, "assistunitid", 0, new BigDecimal("1.231")));
    }
}
