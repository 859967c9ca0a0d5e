/*
 * Saves master data for one channel, then an inbound bill of 10 and an outbound bill of 4 in the
 * base unit, and runs ChannelInvAccHelper's audit update, audit check and balance query on them,
 * printing each result. Each save returns the new primary key, and later records use it as a
 * reference, so records must be created in the order shown.
 */
import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.occ.ococic.business.channelinv.ChannelInvAccHelper;

/**
 * The host's part of a short run: start the (stand-in) host, save a little master data and two
 * bills, audit them as the bills' audit operations would, and print the channel balance.
 */
public class ChannelStockExample {

    /** The preset stock type and stock status that the channel balance query reads. */
    private static final long STOCK_TYPE = 1042808009622820864L;
    private static final long STOCK_STATUS = 1042689155454212096L;

    public static void main(String[] args) {
        // Set before the first service helper call, so every save and query below runs with this
        // context in place.
        RequestContext.set(new RequestContext(10001L, "127.0.0.1"));

        long channel = save(create("ocdbd_channel", "isnegativeinventory", false));
        long material = save(create("bd_material"));
        long piece = save(create("bd_measureunits", "precision", 0, "precisionaccount", 1));
        long box = save(create("bd_measureunits", "precision", 2, "precisionaccount", 1));
        // Conversion row from piece to box with numerator 1 and denominator 10, which is the
        // ten-pieces-per-box ratio that the final print line names.
        save(create("bd_unitconvert", "material", material, "srcunit", piece, "destunit", box, "numerator", 1, "denominator", 10));
        long item = save(create("ocdbd_iteminfo", "material", material, "baseunit", piece, "stockunit", box));
        long warehouse = save(create("ococic_warehouse", "ownerchannelid", channel));

        DynamicObject inBill = create("ococic_channelinbill", "billno", "IN-001", "inchannelid", channel, "inway", "1");
        // The in and out bill entries name their fields differently (materialid against
        // materielid, warehouse against stockid, baseqty against basequantity), and each name is
        // used exactly as it stands.
        fill(inBill.getDynamicObjectCollection("billentry").addNew(), "itemid", item, "materialid", material,
                "warehouse", warehouse, "stockstatus", STOCK_STATUS, "stocktype", STOCK_TYPE,
                "baseunitid", piece, "baseqty", new BigDecimal("10"));
        DynamicObject outBill = create("ococic_channeloutbill", "billno", "OUT-001", "outchannelid", channel, "outdirection", "1");
        fill(outBill.getDynamicObjectCollection("billentry").addNew(), "itemid", item, "materielid", material,
                "stockid", warehouse, "stockstatusid", STOCK_STATUS, "stocktypeid", STOCK_TYPE,
                "baseunitid", piece, "basequantity", new BigDecimal("4"));

        // The in bill is saved inside the argument, so it has an id before its audit update runs,
        // and it is audited first so its stock is booked before the out bill is checked.
        System.out.println("audit IN-001 (in 10): " + ChannelInvAccHelper.updateChannelInvAccByBillAudit(
                Collections.singletonList(save(inBill)), "ococic_channelinbill"));
        // Saved once and its id reused, so the check and the update below act on the same record.
        long outBillId = save(outBill);
        System.out.println("check OUT-001 (out 4): " + ChannelInvAccHelper.checkChannelInvAccDataByBillAudit(
                Collections.singletonList(outBillId), "ococic_channeloutbill"));
        System.out.println("audit OUT-001: " + ChannelInvAccHelper.updateChannelInvAccByBillAudit(
                Collections.singletonList(outBillId), "ococic_channeloutbill"));

        List<JSONObject> balances = ChannelInvAccHelper.queryChannelAvailableInventory(
                Collections.singletonList(channel), Collections.singletonList(item));
        for (JSONObject balance : balances) {
            System.out.println("channel balance: base qty " + balance.getBigDecimal("baseqty").toPlainString()
                    + ", stock qty " + balance.getBigDecimal("stockqty").toPlainString() + " (boxes of 10)");
        }
    }

    private static DynamicObject create(String entity, Object... fieldValues) {
        return fill(BusinessDataServiceHelper.newDynamicObject(entity), fieldValues);
    }

    /**
     * Reads fieldValues as name, value pairs: an odd count throws ArrayIndexOutOfBoundsException,
     * and a non-String name throws ClassCastException.
     */
    private static DynamicObject fill(DynamicObject obj, Object... fieldValues) {
        for (int i = 0; i < fieldValues.length; i += 2) {
            obj.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        return obj;
    }

    /**
     * Reads the primary key back from the same object after saving, and the cast to Long and its
     * unboxing need that key to be a non-null Long.
     */
    private static long save(DynamicObject obj) {
        SaveServiceHelper.save(new DynamicObject[]{obj});
        return (Long) obj.getPkValue();
    }
}
