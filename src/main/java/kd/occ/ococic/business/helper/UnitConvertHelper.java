/*
 * Converts quantities between the measurement units of a material using the conversion defined in
 * base data. getUnitRateConv returns the rate as numerator divided by denominator.
 * calculateDestQty multiplies a quantity by that rate and then applies the destination unit's
 * precision. Throughout, zero stands for a conversion that could not be made.
 */
package kd.occ.ococic.business.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;

public class UnitConvertHelper {

	private final static Log log = LogFactory.getLog(UnitConvertHelper.class);


	/**
	 *
	 * 单位换算接口
	 *
	 * */
	public static BigDecimal getUnitRateConv(Long materialId, Long srcUnitId, Long desUnitId) {

		BigDecimal unitRate = null;

		// 根据入参判断是否需要进行转换
		if ((materialId == null || srcUnitId == null || srcUnitId == 0 || desUnitId == null || desUnitId == 0)) {
			// 物料ID为null，或源单位ID、目标单位ID为0或者null时，无法进行单位转换
			unitRate = BigDecimal.ZERO;
		} else {
			// When source and destination units are the same, the rate is 1 and no base-data
			// lookup is made.
			if (srcUnitId.longValue() == desUnitId.longValue()) {
				// 原单位id与目标单位id相同，转化率为1
				unitRate = BigDecimal.ONE;
			} else {
				try {
					DynamicObject muConv = BaseDataServiceHelper.getMUConv(materialId, srcUnitId, desUnitId);

					// A missing conversion or a zero numerator leaves the rate null, which becomes
					// zero below. The rate is rounded half-up to 10 decimals, so 1/3 gives
					// 0.3333333333. A zero denominator throws ArithmeticException, which the catch
					// logs, and the result is then zero.
					if (muConv != null && muConv.getInt("numerator") != 0) {
						unitRate = new BigDecimal(muConv.getInt("numerator"))
								.divide(new BigDecimal(muConv.getInt("denominator")), 10, BigDecimal.ROUND_HALF_UP);
					}
				} catch (Exception e) {
					log.error(String.format("单位换算接口调用时出现异常 - 参数 源单位id:%s 目标单位id:%s 物料id：%s",srcUnitId, desUnitId, materialId),  e);
				}
			}
		}

		if (unitRate == null) {
			unitRate = BigDecimal.ZERO;
		}
		return unitRate;
	}


	/**
	 * 根据转换单位将基本单位数量转换为目标辅助单位数量
	 * 1.如果目标单位与基本单位一致，则直接返回基本数量
	 * 2.如果未找到转化率，则返回值为0
	 *
	 * @param baseQty   源数量
	 * @param mataerialID  物料ID
	 * @param baseUnitID    源单位
	 * @param destUnitID    目标单位
	 * @return 目标数量
	 */
	public static BigDecimal calculateDestQty(BigDecimal baseQty, Long mataerialID, Long baseUnitID, Long destUnitID) {
		BigDecimal unitRate = null;

		// Any id of 0 or less skips the lookup and yields zero, and a zero rate from
		// getUnitRateConv also gives zero. For example, baseQty 6 at rate 0.5 gives 3.0000000000
		// before PrecisionAccountHelper applies the destination unit's precision.
		if (mataerialID > 0 && baseUnitID > 0 && destUnitID > 0) {
			unitRate = UnitConvertHelper.getUnitRateConv(mataerialID, baseUnitID, destUnitID);
		}

		BigDecimal destQty = BigDecimal.ZERO;

		if (unitRate != null) {
			unitRate = unitRate.setScale(10, RoundingMode.HALF_UP);
			destQty = baseQty.multiply(unitRate);
			// 按目标单位精度处理
			destQty = PrecisionAccountHelper.dealWithprecision(destUnitID, destQty);
		}
		return destQty;
	}
}
