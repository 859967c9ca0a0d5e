package kd.occ.ococic.business.allotbill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.occ.ocbase.common.enums.allotbill.AllotType;
import kd.occ.ocbase.common.enums.allotbill.UpdateType;
import kd.occ.ococic.HostTest;
import kd.occ.ococic.pojo.AllotResultVO;

class AllotBillHandlerTest extends HostTest {

    @Test
    void buildsKeysTypeAndOneVoPerChannelRow() {
        DynamicObject bill = newObject("ococic_allotbill", "id", 7L, "billno", "AB-1",
                "updatetype", UpdateType.QTY_ADD.toString());
        DynamicObject entry = addRow(bill, "entryentity", "id", 70L, "stockorg", 1L, "warehouse", 2L,
                "material", 3L, "auxpty", 0L, "baseunit", 5L, "item", 6L, "allottype", "1", "baseqty", new BigDecimal("10"));
        addRow(entry, "subentryentity", "id", 701L, "channel", 12L);
        addRow(entry, "subentryentity", "id", 702L, "channel", 3L);
        addRow(entry, "subentryentity", "id", 703L, "channel", 12L);
        DynamicObject single = addRow(bill, "entryentity", "id", 71L);
        addRow(single, "subentryentity", "id", 711L, "channel", 3L);

        assertEquals(String.valueOf("1#2#3#0#5".hashCode()), AllotBillHandler.getSKey(entry));
        String cKey = AllotBillHandler.getCkey(entry.getDynamicObjectCollection("subentryentity"));
        assertEquals(String.valueOf("3#12".hashCode()), cKey);
        entry.set("ckey", cKey);
        assertEquals(String.valueOf(("6#" + cKey).hashCode()), AllotBillHandler.getPKey(entry));
        assertEquals(AllotType.SHARE, AllotBillHandler.getAllotType(entry.getDynamicObjectCollection("subentryentity")));
        assertEquals(AllotType.PRIVATE, AllotBillHandler.getAllotType(single.getDynamicObjectCollection("subentryentity")));
        assertNull(AllotBillHandler.getAllotType(null));

        List<AllotResultVO> vos = AllotBillHandler.buildAllotResultVoList(bill);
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
