package kd.occ.ococic.business.sn.billdata;

import kd.bos.dataentity.entity.DynamicObject;
import kd.occ.ococic.enums.MoveDirectEnum;
import kd.occ.ococic.enums.OperateTypeEnum;
import kd.occ.ococic.enums.SnStatusEnum;

/**
 * @Description 单据字段映射接口
 */
public interface BillFieldMapper {
    // region 获取相关键值
    /**
     * 获取单据分录标识
     * 
     * @return 单据分录标识
     */
    String getBillEntryKey();

    /**
     * 获取单据序列号分录标识
     * 
     * @return 单据序列号分录标识
     */
    String getBillSnEntryKey();

    /**
     * 获取序列号键值
     * 
     * @return 序列号键值
     */
    String getSnNumberKey();

    /**
     * 获取供应链序列号字段标识
     * 
     * @return 供应链序列号字段标识
     */
    String getScmSNIDKey();

    /**
     * 获取商品键值
     * 
     * @return 商品键值
     */
    String getItemIDKey();

    /**
     * 获取商品料号键值
     * 
     * @return 商品料号键值
     */
    String getMaterialIDKey();

    /**
     * 获取渠道键值
     * 
     * @return 渠道键值
     */
    String getChannelIDKey();

    /**
     * 获取订单渠道键值
     * 
     * @return 订单渠道键值
     */
    String getOrderChannelIDKey();

    /**
     * 获取销售组织键值
     * 
     * @return 销售组织键值
     */
    String getSaleOrgIDKey();

    /**
     * 获取业务渠道键值
     * 
     * @return 业务渠道键值
     */
    String getSaleChannelIDKey();

    /**
     * 获取辅助属性键值
     * 
     * @return 辅助属性键值
     */
    String getAuxPtyIDKey();

    /**
     * 获取批号键值
     * 
     * @return 批号键值
     */
    String getLotIDKey();

    /**
     * 获取批号值键值
     * 
     * @return 批号值键值
     */
    String getLotNumKey();

    /**
     * 获取渠道仓库键值
     * 
     * @return 渠道仓库键值
     */
    String getChannelStockIdKey();

    /**
     * 获取渠道仓位键值
     * 
     * @return 渠道仓位键值
     */
    String getChannelLocationIDKey();

    /**
     * 获取渠道库存状态键值
     * 
     * @return 渠道库存状态键值
     */
    String getChannelStockStatusIDKey();

    /**
     * 获取库存类型键值
     * 
     * @return 库存类型键值
     */
    String getChannelStockTypeIDKey();

    /**
     * 获取库存归属键值
     * 
     * @return 库存归属键值
     */
    String getOwnerIDKey();

    /**
     * 获取库存归属类型键值
     * 
     * @return 库存归属类型键值
     */
    String getOwnerTypeKey();

    /**
     * 获取库存保管键值
     * 
     * @return 库存保管键值
     */
    String getKeeperIDKey();

    /**
     * 获取库存保管类型键值
     * 
     * @return 库存保管类型键值
     */
    String getKeeperTypeKey();

    /**
     * 获取项目键值
     * 
     * @return 项目键值
     */
    String getProjectIDKey();

    /**
     * 获取生产日期键值
     * 
     * @return 生产日期键值
     */
    String getProductDateKey();

    /**
     * 获取有效期键值
     * 
     * @return 有效期键值
     */
    String getEffectiveDateKey();

    /**
     * 获取序列号备注键值
     * 
     * @return 序列号备注键值
     */
    String getSerialCommentKey();

    /**
     * 获取单据编号键值
     * 
     * @return 单据编号键值
     */
    String getBillNoKey();

    /**
     * 获取单据日期键值
     * 
     * @return 单据日期键值
     */
    String getBillDateKey();

    /**
     * 获取辅助序列号键值
     * 
     * @return 辅助序列号键值
     */
    String getAuxSnoKey();

    /**
     * 获取辅助序列号类型键值
     * 
     * @return 辅助序列号类型键值
     */
    String getAuxSntKey();

    /**
     * 获取出箱号键值
     * 
     * @return 出箱号键值
     */
    String getOutBoxNoKey();

    /**
     * 获取包装箱号键值
     * 
     * @return 包装箱号键值
     */
    String getPackageNoKey();
    // endregion

    /**
     * 分录结构
     * 
     * @return 是否有子分录
     */
    boolean hasSubEntry();

    /**
     * 获取单据的序列号最新状态
     * 
     * @param billDynObj 单据数据
     * @param operateType 操作类型
     * @return 序列号最新状态枚举项
     */
    SnStatusEnum getSnStatusValue(DynamicObject billDynObj, OperateTypeEnum operateType);

    /**
     * 获取移动方向枚举值
     * 
     * @param billDynObj 单据数据
     * @return 移动方向枚举项
     */
    MoveDirectEnum getMoveDirectValue(DynamicObject billDynObj);
}
