package kd.occ.ococic.business.helper;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.occ.ococic.enums.PrecisionAccountEnum;

/**
 * Rounds quantities to the unit's precision with the unit's own rounding rule.
 */
public class PrecisionAccountHelper {
	/**
	 * 根据单位精度、舍入规则处理数量
	 * @param model
	 * @param fieldName 单位字段名；rowIndex为-1时按单据头字段取值，否则按单据体行取值
	 * @param rowIndex 行号
	 * @param srcQty 源数量
	 * @return
	 */
	public static BigDecimal dealWithprecision(IDataModel model, String fieldName, int rowIndex, BigDecimal srcQty) {
		DynamicObject unitObj = null;
		// -1 reads the header field; any other value is a row index into the entry.
		if (rowIndex == -1) {
			unitObj = (DynamicObject) model.getValue(fieldName);
		} else {
			unitObj = (DynamicObject) model.getValue(fieldName, rowIndex);
		}
		
		// Example: precision 2 turns 3.14159 into 3.14 or 3.15, depending on the unit's rounding
		// rule. A unit not filled in yet leaves the quantity unrounded.
		return dealWithprecision(unitObj, srcQty);
	}
	
	/**
	 * 根据单位精度、舍入规则处理数量
	 * @param unitId 单位id
	 * @param srcQty 源数量
	 * @return
	 */
	public static BigDecimal dealWithprecision(long unitId, BigDecimal srcQty) {
		// Non-positive ids skip the lookup and return the quantity unchanged.
		if (unitId <= 0) { return srcQty; }
		QFilter qFilter = new QFilter("id", QCP.equals, unitId);
		String selectFields = "id,precisionaccount,precision";
		DynamicObjectCollection unitColl = BaseDataServiceHelper.queryBaseData("bd_measureunits", 0L, qFilter, selectFields);
		if (unitColl != null && unitColl.size() != 0)
		  return dealWithprecision(unitColl.get(0), srcQty);
	    else {
		  // Unknown unit: quantity comes back unrounded.
		  return srcQty;
	    }
	}
	
	/**
	 * 根据单位精度、舍入规则处理数量
	 * @param unitDynObj 单位
	 * @param srcQty 源数量
	 * @return
	 */
	public static BigDecimal dealWithprecision(DynamicObject unitDynObj, BigDecimal srcQty) {
		// No unit means no rounding, not an error.
		if (unitDynObj == null) { return srcQty; }
		return srcQty.setScale(unitDynObj.getInt("precision"), PrecisionAccountEnum.getEnumByVal(unitDynObj.getInt("precisionaccount")));
	}
}
