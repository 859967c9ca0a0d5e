/*
 * Provides channel and warehouse lookups and row-level quantity recalculation for a form whose
 * grid is the entry entity "entryentity". The two lookups each run one queryOne filtered by a
 * channel id. The two calQtys methods read one grid row's quantities and units, convert them
 * through UnitConvertHelper according to the item's conversion direction, and write the results
 * back with model.setValue. The class has only static methods and cannot be instantiated.
 */
package kd.occ.ococic.business.helper;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.occ.ococic.enums.EnableStatusEnum;
import kd.occ.ocbase.common.enums.StatusEnum;
import kd.occ.ocbase.common.enums.channel.SystemPresetChannelFuction;
import kd.occ.ocbase.common.item.ConversionDirection;
import kd.occ.ocbase.common.util.DynamicObjectUtils;

public class InventoryReportHelper {
  
  private InventoryReportHelper() {
  }
  
  /**
   * A channel's id and sale org are returned only if it is enabled, has the storage function among
   * its channel functions and uses inventory control mode "B"; any other channel matches no row.
   */
  public static DynamicObject verifyChannelStockFunc(long channelId) {
    QFilter filter = new QFilter("id", "=", channelId);
    filter.and(new QFilter("channelfunctions.fbasedataid.id", "=", SystemPresetChannelFuction.STORAGE.toLong()));
    filter.and(new QFilter("invcontrolmode", "=", "B"));
    filter.and(new QFilter("enable", "=", EnableStatusEnum.ENABLE.getValue()));
    return QueryServiceHelper.queryOne("ocdbd_channel",String.join (",", "id", "saleorg"),filter.toArray() );
    
  }
  
  /**
   * 根据传入的渠道ID，查询渠道的默认仓库
   * 
   * @param channelId 渠道ID
   * @return 默认仓库ID
   */
  public static long getDefaultWareHouseId(long channelId) {
    // Channel id 0 returns 0 without running a query.
    if (channelId == 0) {
      return 0;
    }
    QFilter qFilter = new QFilter("ownerchannelid", "=", channelId);
    qFilter.and(new QFilter("isdefault", "=", "1")); // 默认仓库
    qFilter.and(new QFilter("enable", "=", EnableStatusEnum.ENABLE.getValue()));
    qFilter.and(new QFilter("status", "=", StatusEnum.AUDIT.getValue()));
    // Only an enabled, audited warehouse that is flagged as default and owned by the channel is
    // matched; its primary key is read through DynamicObjectUtils.getPkValue.
    DynamicObject dynObj = QueryServiceHelper.queryOne("ococic_warehouse", "id", qFilter.toArray());
    return DynamicObjectUtils.getPkValue(dynObj);
  }
  /**
   * 根据库存审定数量计算基本数量和辅助数量
   * @param model
   * @param rowIndex
   */
  public static void calQtysByItemApproveQty(IDataModel model, int rowIndex){
    // Values are read from this row entity but written back through the model, so the form sees
    // the changes.
    DynamicObject entryDynObj=model.getEntryRowEntity("entryentity", rowIndex);
    
    DynamicObject item=entryDynObj.getDynamicObject("itemid");
    BigDecimal qty=entryDynObj.getBigDecimal("qty");
    DynamicObject unitDynObj=entryDynObj.getDynamicObject("unitid");
    BigDecimal assistQty=entryDynObj.getBigDecimal("assistqty");
    
    // The "_id" suffix reads the id of the base-data field directly instead of loading the
    // referenced object.
    long materialId=entryDynObj.getLong(String.join("_","materialid","id"));
    long baseUnitId= entryDynObj.getLong(String.join("_","baseunitid","id")  );
    
    // 计算出基本数量
    BigDecimal baseQty;
    // With a unit set, qty is converted from that unit to the material's base unit. Without a
    // unit, qty is taken as already being in the base unit.
    if (unitDynObj != null) {
      baseQty=UnitConvertHelper.calculateDestQty(qty,materialId,unitDynObj.getLong("id"),baseUnitId);
    } else {
      baseQty= qty;
    }
    // The default direction is FOR_ASSISTUNIT, so a row without an item still recalculates the
    // assist quantity.
    String conversionfor = ConversionDirection.FOR_ASSISTUNIT.getConversionFor();
    if(item!=null) {
      conversionfor=item.getString("conversionfor");
    }
    
    // 当商品转换规则为独立换算或换算辅助单位时，按基本数量重算辅助数量
    if (ConversionDirection.FOR_EACH.getConversionFor().equals(conversionfor) ||
      ConversionDirection.FOR_ASSISTUNIT.getConversionFor().equals(conversionfor)) {
      // 辅助单位为非必填 未填时辅助数量设置为0
      long assisUnitId=entryDynObj.getLong(String.join("_","assistunitid","id"));
      // When no assist unit is set (id 0), the assist quantity becomes zero instead of being
      // converted.
      if (assisUnitId > 0) {
        assistQty= UnitConvertHelper.calculateDestQty(baseQty,materialId,baseUnitId,assisUnitId);
      } else {
        assistQty=BigDecimal.ZERO;
      }
    }
    // Base qty is always written. Assist qty is written back unchanged when the item's direction
    // is neither FOR_EACH nor FOR_ASSISTUNIT.
    model.setValue("baseqty",baseQty,rowIndex);
    model.setValue("assistqty",assistQty,rowIndex);
  }
  
  /**
   * 根据库存审定辅助数量计算其它数量
   * @param model
   * @param rowIndex
   */
  public static void calQtysByItemAssistApproveQty(IDataModel model, int rowIndex){
    DynamicObject entryDynObj=model.getEntryRowEntity("entryentity", rowIndex);
    
    DynamicObject item=entryDynObj.getDynamicObject("itemid");
    // Unlike the qty-driven method, a row without an item leaves the direction null. Nothing is
    // then recalculated, and the current qty and base qty are written back as they are.
    String conversionfor =null;
    if(item!=null) {
      conversionfor=item.getString("conversionfor");
    }
    
    BigDecimal qty=entryDynObj.getBigDecimal("qty");
    BigDecimal baseQty=entryDynObj.getBigDecimal("baseqty");
    
    long materialId=entryDynObj.getLong(String.join("_","materialid","id"));
    long baseUnitId= entryDynObj.getLong(String.join("_","baseunitid","id")  );
    
    
    // 当商品转换规则为独立换算或换算计量单位时，按辅助数量重算数量和基本数量
    if (ConversionDirection.FOR_EACH.getConversionFor().equals(conversionfor) ||
            ConversionDirection.FOR_MWASUREUNIT.getConversionFor().equals(conversionfor)) {
      // 单位或辅助单位未填时 数量和基本数量设置为0
      DynamicObject unit=entryDynObj.getDynamicObject("unitid");
      if (unit != null) {
        BigDecimal assistQty = entryDynObj.getBigDecimal("assistqty");
        DynamicObject assisUnit = entryDynObj.getDynamicObject("assistunitid");
        if (assisUnit != null) {
          // The assist quantity is converted to the row unit first, and base qty is then derived
          // from that new qty, so the two stay consistent.
          qty = UnitConvertHelper.calculateDestQty(assistQty, materialId, assisUnit.getLong("id"), unit.getLong("id"));
          baseQty= UnitConvertHelper.calculateDestQty(qty,materialId,unit.getLong("id"),baseUnitId);
        } else {
          qty = BigDecimal.ZERO;
          baseQty=BigDecimal.ZERO;
        }
      }else{
        qty = BigDecimal.ZERO;
        baseQty=BigDecimal.ZERO;
      }
    }
    model.setValue("qty",qty,rowIndex);
    model.setValue("baseqty",baseQty,rowIndex);
  }

}
