package kd.occ.ococic.business.channelinv;

import java.util.List;

import kd.occ.ococic.enums.OperateTypeEnum;
import kd.occ.ococic.pojo.ChannelInvAccLogVO;
import kd.occ.ococic.pojo.ChannelInvAccVO;

/**
 * 渠道库存单据数据字段映射关系接口
 */
public interface InvBillFieldMapper {

    /**
     * 获取渠道库存基础库存账数据信息
     * @param billIdList
     * @param operateType
     * @return
     */
    List<ChannelInvAccVO> getChannelInvAccVo(List<Long> billIdList,OperateTypeEnum operateType);

    /**
     * 获取渠道库存基础批号账数据信息
     * @param billIdList
     * @return
     */
    List<ChannelInvAccLogVO> getChannelInvAccLogVo(List<Long> billIdList);

}
