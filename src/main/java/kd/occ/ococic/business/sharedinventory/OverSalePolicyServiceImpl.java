/*
 * Matches incoming sales lines against active over-sale policy entries, then books and reverses
 * the quantity those lines take from each entry. For matching, matchOverSalePolicy runs the policy
 * query, builds an in-memory dataset of the parameters and joins the two. It then checks each
 * joined row's dates and turns the row into a result with a status. Occupying and releasing share
 * updateOverSalePolicy, which checks the batch against each entry's remaining base quantity,
 * applies one batched UPDATE that moves quantity between the over-sold and can-over-sell columns,
 * then saves one occupancy record per line. Release reads the latest type-0 records, negates their
 * quantities and sends them through the same path with type 1.
 */
package kd.occ.ococic.business.sharedinventory;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.occ.ocbase.common.enums.StatusEnum;
import kd.occ.ococic.enums.EnableStatusEnum;
import kd.occ.ococic.pojo.OccupancyPolicyParamVO;
import kd.occ.ococic.pojo.OccupancyPolicyResultVO;
import kd.occ.ococic.pojo.OverSalePolicyParamVO;
import kd.occ.ococic.pojo.OverSalePolicyResultVO;
import kd.occ.ococic.util.CommonUtils;

/**
 * 负卖策略服务实现类
 */
public class OverSalePolicyServiceImpl implements OverSalePolicyService {
    
    /**
     * Policy columns carried from the policy query through both joins and the final left join.
     * Each name must equal an alias built in getSalePolicyDataSet. These 16 columns plus the 17
     * parameter columns give the width that matchOverSalePolicy tells apart from the bare
     * parameter set.
     */
    private static final String[] policyFieldsStr = new String[] { "id", "entryid", "iscontrol", "unit", "baseunitid",
            "alwoversaleqty", "oversaledqty", "canoversaleqty", "alwoversalebaseqty", "oversaledbaseqty",
            "canoversalebaseqty","invtype", "exparrdate", "auditdate", "begindt", "enddt" };
    
    /**
     * 匹配可用的负库存策略
     *
     * @param policyParamVOList 策略匹配参数
     * @return 每个参数行对应的匹配结果
     */
    @Override
    public List<OverSalePolicyResultVO> matchOverSalePolicy(final List<OverSalePolicyParamVO> policyParamVOList) {
        // Null or empty input yields an empty list before any query runs. This also ensures that
        // getSalePolicyDataSet gets a non-empty list for its min and max lookups.
        if (CommonUtils.isNull(policyParamVOList)) {
            return new ArrayList<OverSalePolicyResultVO>(0);
        }
        final List<OverSalePolicyResultVO> salePolicyResultList = new ArrayList<OverSalePolicyResultVO>(policyParamVOList.size());
        // 查询负库存策略
        final DataSet salePolicyDataSet = this.getSalePolicyDataSet(policyParamVOList);
        // 关联查询
        final DataSet matchPolicyDataSet = this.getMatchPolicyDataSet(policyParamVOList, salePolicyDataSet);
        
        // Results come from rows of the joined dataset. A line that matches several policy
        // entries, such as one channel-specific and one any-channel entry, yields one result per
        // entry, so the list can be longer than the input.
        boolean isExistPolicy;
        String source;
        while (matchPolicyDataSet.hasNext()) {
            final Row matchPolicyRow = matchPolicyDataSet.next();
            // A width of 17 means getMatchPolicyDataSet found no policy rows and returned the bare
            // parameter set. A null id marks a left-join row with no matching entry. Both cases
            // skip the date checks and give no policy.
            final List<String> fieldList = Arrays.asList(matchPolicyDataSet.getRowMeta().getFieldNames());
            //关联到策略时才校验日期范围
            if (fieldList.size() != 17 && fieldList.contains("id") && matchPolicyRow.get("id") != null){
                source = matchPolicyRow.getString("source");
                // The business date must fall inside the entry's range, with both ends inclusive.
                // With begindt on the 1st and enddt on the 31st of a month, a bizdate on the 31st
                // passes and one on the next day fails.
                isExistPolicy = (matchPolicyRow.getDate("bizdate").compareTo(matchPolicyRow.getDate("begindt")) >= 0)
                        && (matchPolicyRow.getDate("bizdate").compareTo(matchPolicyRow.getDate("enddt")) <= 0);
                //来源不为1时还需校验交货日期不早于策略的预计到货日期
                if (!StringUtils.equals(source, "1")) {
                    // For any source other than "1", the delivery date must also be on or after
                    // the entry's expected arrival date. A delivery one day before exparrdate
                    // clears isExistPolicy.
                    isExistPolicy=isExistPolicy && (matchPolicyRow.getDate("deliverydate").compareTo(matchPolicyRow.getDate("exparrdate")) >= 0);
                }
            }
            else{
                // With no policy columns to check, getSalePolicyResultVo fills only the input
                // fields and gives status 3.
                isExistPolicy=false;
            }
            salePolicyResultList.add(this.getSalePolicyResultVo(matchPolicyRow, isExistPolicy));
        }
        return salePolicyResultList;
    }
    
    /**
     * 查询负库存策略数据集
     *
     * @param policyParamVOList 策略匹配参数
     * @return 策略数据集
     */
    private DataSet getSalePolicyDataSet(List<OverSalePolicyParamVO> policyParamVOList) {
        // Builds the select list with aliases so the joined columns carry short names.
        // joinSelectField turns policyentity.item into "policyentity.item item", and the entry id
        // is aliased as entryid so it does not clash with the header id.
        final String ruleSelectedFields = String.join(",", "id", "auditdate",
                joinSelectField("resoustockid", "stockorg"), joinSelectField("resoustockid", "stock"), "shopscope",
                joinSelectField("shopscopeentity", "shopid"),
                String.join(".", "policyentity", "id") + " " + "entryid",
                joinSelectField("policyentity", "item"), joinSelectField("policyentity", "material"),
                joinSelectField("policyentity", "iscontrol"), joinSelectField("policyentity", "unit"),
                joinSelectField("policyentity", "baseunitid"),
                joinSelectField("policyentity", "alwoversaleqty"), joinSelectField("policyentity", "oversaledqty"),
                joinSelectField("policyentity", "canoversaleqty"),
                joinSelectField("policyentity", "alwoversalebaseqty"), joinSelectField("policyentity", "oversaledbaseqty"),
                joinSelectField("policyentity", "canoversalebaseqty"), joinSelectField("policyentity", "exparrdate"),
                joinSelectField("policyentity", "begindt"), joinSelectField("policyentity", "enddt"),
                joinSelectField("policyentity", "invtype"));
        // The nine filters are combined with AND. Each in-filter uses the distinct values of one
        // parameter field across the batch, so the query returns every candidate entry for all
        // lines at once and the joins do the per-line pairing.
        final List<QFilter> filterList = new ArrayList<QFilter>(9);
        // 1、单据状态：已生效
        filterList.add(new QFilter("status", "=", StatusEnum.AUDIT.getValue()));
        // 2、启用状态：已启用
        filterList.add(new QFilter("enable", "=", EnableStatusEnum.ENABLE.getValue()));
        // 3、控制类型：允许负销售
        filterList.add(new QFilter("oversaletype", "=", "1"));
        // A policy applies either to the channels listed in shopscopeentity or, when shopscope is
        // 0, to any channel. The or keeps both kinds so that getMatchPolicyDataSet can split them
        // by shopscope.
        String channelIdStr = "shopscopeentity.shopid";
        // 4、销售渠道：参数中的销售渠道或任意销售渠道
        QFilter channelFilter = new QFilter(channelIdStr, "in",
                policyParamVOList.stream().map(OverSalePolicyParamVO::getSaleChannelID).collect(Collectors.toSet()))
                        .or(new QFilter("shopscope", "=", "0"));
        filterList.add(channelFilter);
        // 5、行状态：启用
        filterList.add(new QFilter(String.join(".", "policyentity", "rowenable"), "=", "1"));
        // 6、商品：参数中的商品
        filterList.add(new QFilter(String.join(".", "policyentity", "item"), "in",
                policyParamVOList.stream().map(OverSalePolicyParamVO::getItemId).collect(Collectors.toSet())));
        // 7、物料：参数中的物料
        filterList.add(new QFilter(String.join(".", "policyentity", "material"), "in",
                policyParamVOList.stream().map(OverSalePolicyParamVO::getMaterialId).collect(Collectors.toSet())));
        // 8、业务日期：参数中的业务日期位于策略日期范围内
        OverSalePolicyParamVO minDeliveryDate = policyParamVOList.stream().min(Comparator.comparing(OverSalePolicyParamVO::getBizDate)).get();
        OverSalePolicyParamVO maxDeliveryDate = policyParamVOList.stream().max(Comparator.comparing(OverSalePolicyParamVO::getBizDate)).get();
        
        // The query keeps entries whose range overlaps the batch, from the earliest to the latest
        // business date. Each row's own date is checked again in matchOverSalePolicy.
        filterList.add(new QFilter(String.join(".", "policyentity", "begindt"), "<=", maxDeliveryDate.getBizDate()));
        filterList.add(new QFilter(String.join(".", "policyentity", "enddt"), ">=", minDeliveryDate.getBizDate()));
        // 9、货源：参数中的货源在策略货源范围内
        filterList.add(new QFilter(String.join(".", "policyentity", "invtype"), "in", policyParamVOList.stream().map(OverSalePolicyParamVO::getInvtypeId).collect(Collectors.toSet())));
        
        // Each returned row carries the header fields next to one policy entry's fields, under the
        // aliases built above.
        final DataSet salePolicyDataSet = QueryServiceHelper.queryDataSet(OverSalePolicyServiceImpl.class.getName(),
                "ococic_oversalepolicy", ruleSelectedFields, filterList.toArray(new QFilter[8]), "");
        
        return salePolicyDataSet;
    }
    
    /**
     * 拼接字段
     *
     * @param entityName
     * @param fieldName
     * @return
     */
    private String joinSelectField(String entityName, String fieldName) {
        // Example: ("resoustockid", "stock") gives "resoustockid.stock stock", which selects the
        // dotted path under its last segment.
        return String.join(".", entityName, fieldName) + " " + fieldName;
    }
    
    /**
     * 获得关联后的查询数据集
     *
     * @param policyParamVOList 策略匹配参数
     * @param salePolicyDataSet 策略数据集
     * @return 参数与策略关联后的数据集
     */
    private DataSet getMatchPolicyDataSet(List<OverSalePolicyParamVO> policyParamVOList, DataSet salePolicyDataSet) {
        // There are 17 parameter columns. matchOverSalePolicy tests for exactly this count to
        // recognise the unjoined set, so adding or removing a column here changes that test.
        final List<Field> fieldList = new ArrayList<Field>(16);
        fieldList.add(new Field("seq", DataType.IntegerType));
        fieldList.add(new Field("saleorgid", DataType.LongType));
        fieldList.add(new Field("salechannelid", DataType.LongType));
        fieldList.add(new Field("itemid", DataType.LongType));
        fieldList.add(new Field("materialid", DataType.LongType));
        fieldList.add(new Field("billbaseunitid", DataType.LongType));
        fieldList.add(new Field("baseunitqty", DataType.BigDecimalType));
        fieldList.add(new Field("billunitid", DataType.LongType));
        fieldList.add(new Field("unitqty", DataType.BigDecimalType));
        fieldList.add(new Field("deliverydate", DataType.DateType));
        fieldList.add(new Field("bizdate", DataType.DateType));
        fieldList.add(new Field("stockorgid", DataType.LongType));
        fieldList.add(new Field("stockid", DataType.LongType));
        fieldList.add(new Field("invtypeid", DataType.LongType));
        fieldList.add(new Field("distributionModeId", DataType.LongType));
        fieldList.add(new Field("customerKey", DataType.StringType));
        fieldList.add(new Field("source", DataType.StringType));
        final RowMeta rowMeta = new RowMeta(fieldList.toArray(new Field[0]));
        final DataSetBuilder dataSetBuilder = Algo.create("matchSalePolicyData").createDataSetBuilder(rowMeta);
        // seq numbers the input lines from 1 in list order. It is the only key of the final left
        // join, so it must stay unique per line.
        int seq = 1;
        for (final OverSalePolicyParamVO policyParamVo : policyParamVOList) {
            dataSetBuilder.append(new Object[] { seq,
                    policyParamVo.getSaleOrgId(),
                    policyParamVo.getSaleChannelID(),
                    policyParamVo.getItemId(),
                    policyParamVo.getMaterialId(),
                    policyParamVo.getBaseUnitID(),
                    policyParamVo.getBaseUnitQty(),
                    policyParamVo.getUnitId(),
                    policyParamVo.getUnitQty(),
                    policyParamVo.getDeliveryDate(),
                    policyParamVo.getBizDate(),
                    policyParamVo.getStockOrgId(), 
                    policyParamVo.getStockId(),
                    policyParamVo.getInvtypeId(),
                    policyParamVo.getDistributionModeId(),
                    policyParamVo.getCustomerKey(),
                    policyParamVo.getSource() });
            seq++;
        }
        // The built set holds one row per input line, in list order.
        final DataSet policyParamDataSet = dataSetBuilder.build();
        // When there are no policy rows, the bare parameter set is returned, and
        // matchOverSalePolicy reads that as no policy for every line.
        if (salePolicyDataSet != null && salePolicyDataSet.hasNext()) {
            // Two joins read the policy set, so each join gets its own copy.
            final DataSet copySalePolicyDataSet = salePolicyDataSet.copy();
            final DataSet copySalePolicyDataSet1 = salePolicyDataSet.copy();
            
            //指定销售渠道的策略
            final DataSet matchChannelPolicyDataSet = policyParamDataSet.join(copySalePolicyDataSet.filter("shopscope='1'"))
                    .on("salechannelid", "shopid")
                    .on("itemid", "item")
                    .on("billbaseunitid", "baseunitid")
                    .on("stockorgid", "stockorg")
                    .on("stockid", "stock")
                    .on("invtypeid", "invtype")
                    .select(policyParamDataSet.getRowMeta().getFieldNames(),
                            policyFieldsStr)
                    .finish();
            //任意销售渠道的策略
            final DataSet matchPolicyDataSet = policyParamDataSet.join(copySalePolicyDataSet1.filter("shopscope='0'"))
                    .on("itemid", "item")
                    .on("billbaseunitid", "baseunitid")
                    .on("stockorgid", "stockorg")
                    .on("stockid", "stock")
                    .on("invtypeid", "invtype")           
                    .select(policyParamDataSet.getRowMeta().getFieldNames(),
                            policyFieldsStr)
                    .finish();
        
            // Channel-specific entries are matched on channel, item, bill base unit, stock org,
            // stock and inventory type. Any-channel entries are matched on the same keys without
            // the channel. Material and dates are not join keys; dates are checked per row
            // afterwards. The union can hold two rows for one line, one of each kind.
            final DataSet union_ = matchChannelPolicyDataSet.union(matchPolicyDataSet);
            // 按序号左关联，未匹配到策略的参数行也保留
            final DataSet policyDataSet = policyParamDataSet.leftJoin(union_).on("seq", "seq")
                    .select(policyParamDataSet.getRowMeta().getFieldNames(),
                            policyFieldsStr)
                    .finish();
            
            return policyDataSet;
        }
        return policyParamDataSet;
    }
    
    /**
     * 对应返回的策略参数VO
     *
     * @param matchPolicyRow
     * @return OverSalePolicyResultVO
     */
    private OverSalePolicyResultVO getSalePolicyResultVo(final Row matchPolicyRow, final boolean isExistPolicy) {
        // Input fields are copied for every line, but policy fields only when isExistPolicy is
        // true. A line without a valid policy leaves them unset and gets status 3.
        final OverSalePolicyResultVO salePolicyResultVo = new OverSalePolicyResultVO();
        salePolicyResultVo.setSaleOrgId(matchPolicyRow.getLong("saleorgid"));
        salePolicyResultVo.setSaleChannelId(matchPolicyRow.getLong("salechannelid"));
        salePolicyResultVo.setItemId(matchPolicyRow.getLong("itemid"));
        salePolicyResultVo.setMaterialId(matchPolicyRow.getLong("materialid"));
        salePolicyResultVo.setBaseUnitID(matchPolicyRow.getLong("billbaseunitid"));
        salePolicyResultVo.setBaseUnitQty(matchPolicyRow.getBigDecimal("baseunitqty"));
        salePolicyResultVo.setUnitId(matchPolicyRow.getLong("billunitid"));
        salePolicyResultVo.setUnitQty(matchPolicyRow.getBigDecimal("unitqty"));
        salePolicyResultVo.setStockOrgId(matchPolicyRow.getLong("stockorgid"));
        salePolicyResultVo.setStockId(matchPolicyRow.getLong("stockid"));
        salePolicyResultVo.setInvtypeId(matchPolicyRow.getLong("invtypeid"));
        salePolicyResultVo.setDistributionModeId(matchPolicyRow.getLong("distributionModeId"));
        salePolicyResultVo.setCustomerKey(matchPolicyRow.getString("customerKey"));
        String status="3";
        if (isExistPolicy) {
            // parseBoolean is true only for the text "true", in any case, so any other stored
            // value reads as not controlled.
            salePolicyResultVo.setControlQty(Boolean.parseBoolean(matchPolicyRow.getString("iscontrol")));
            salePolicyResultVo.setPolicyUnitId(matchPolicyRow.getLong("unit"));
            salePolicyResultVo.setPolicyBaseUnitID(matchPolicyRow.getLong("baseunitid"));
            salePolicyResultVo.setAlwOverSaleQty(matchPolicyRow.getBigDecimal("alwoversaleqty"));
            salePolicyResultVo.setAlwOverSaleBaseQty(matchPolicyRow.getBigDecimal("alwoversalebaseqty"));
            salePolicyResultVo.setCanOverSaleQty(matchPolicyRow.getBigDecimal("canoversaleqty"));
            salePolicyResultVo.setCanOverSaleBaseQty(matchPolicyRow.getBigDecimal("canoversalebaseqty"));
            salePolicyResultVo.setOverSaledQty(matchPolicyRow.getBigDecimal("oversaledqty"));
            salePolicyResultVo.setOverSaledBaseQty(matchPolicyRow.getBigDecimal("oversaledbaseqty"));
            salePolicyResultVo.setOverSalePolicyId(matchPolicyRow.getLong("id"));
            salePolicyResultVo.setOverSalePolicyEntryId(matchPolicyRow.getLong("entryid"));
            salePolicyResultVo.setExparrDate(matchPolicyRow.getDate("exparrdate"));
            // Status compares the line's base quantity with what the entry can still take. With
            // canoversalebaseqty 6, a baseunitqty of 10 gives 2 (partly met); with
            // canoversalebaseqty 10 or more, it gives 1 (met).
            if(salePolicyResultVo.getBaseUnitQty().compareTo(salePolicyResultVo.getCanOverSaleBaseQty()) > 0){
                status="2";//部分满足
            }else{
                status="1";//满足
            } 
        }
        salePolicyResultVo.setInvStatus(status);
        return salePolicyResultVo;
    }
    
    
    /**
     * 更新占用负卖策略
     *
     * @param policyParamVOList 占用参数
     * @return 未能占用的结果
     */
    @Override
    public List<OccupancyPolicyResultVO> occupancyOverSalePolicy(final List<OccupancyPolicyParamVO> policyParamVOList) {
        // Null or empty input returns an empty list, and nothing is written.
        if (CommonUtils.isNull(policyParamVOList)) {
            return new ArrayList<OccupancyPolicyResultVO>(0);
        }
        // Loads the remaining quantities for every policy id and entry id named in the batch. Type
        // "0" marks the records saved afterwards as occupations.
        final DataSet salePolicyDataSet = this.getOccupancySalePolicyDataSet(
                policyParamVOList.stream().map(OccupancyPolicyParamVO::getPolicyId).collect(Collectors.toSet()),
                policyParamVOList.stream().map(OccupancyPolicyParamVO::getPolicyEntryId).collect(Collectors.toSet()));
        final List<OccupancyPolicyResultVO> unMatchPolicyResultVOList = this.updateOverSalePolicy(policyParamVOList,
                salePolicyDataSet, "0");
        return unMatchPolicyResultVOList;
    }
    
    private List<OccupancyPolicyResultVO> updateOverSalePolicy(List<OccupancyPolicyParamVO> policyParamVOList, final DataSet salePolicyDataSet, final String occupancyType) {
        // The check runs before any write, against the quantities just read. Rows it rejects are
        // kept out of the update below and are returned to the caller.
        final List<OccupancyPolicyResultVO> unMatchPolicyResultVOList = this.verifySalePolicyDataSet(policyParamVOList, salePolicyDataSet);
        if (unMatchPolicyResultVOList.size() > 0) {
            final List<OccupancyPolicyParamVO> newPolicyParamVOList = new ArrayList<OccupancyPolicyParamVO>(policyParamVOList.size());
            // Lines are grouped by bill form, bill, bill entry, policy, policy entry and customer
            // key. Each rejected result removes the whole group with the same six values, so
            // duplicate lines of a rejected pair are dropped together.
            final Map<String, List<OccupancyPolicyParamVO>> policyParamVOMap = policyParamVOList.stream()
                    .collect(Collectors.groupingBy(policyParamVO -> StringUtils.join("_", policyParamVO.getBillFormId(), policyParamVO.getBillId(), policyParamVO.getBillEntryId(),
                            policyParamVO.getPolicyId(), policyParamVO.getPolicyEntryId(), policyParamVO.getCustomerKey())));
            for (final OccupancyPolicyResultVO unMatchPolicyResult : unMatchPolicyResultVOList) {
                String key = StringUtils.join("_", unMatchPolicyResult.getBillFormId(), unMatchPolicyResult.getBillId(), unMatchPolicyResult.getBillEntryId(),
                        unMatchPolicyResult.getPolicyId(), unMatchPolicyResult.getPolicyEntryId(), unMatchPolicyResult.getCustomerKey());
                policyParamVOMap.remove(key);
            }
            // The list is rebuilt from the remaining groups, so its order follows the map, not the
            // input.
            policyParamVOList = new ArrayList<OccupancyPolicyParamVO>(16);
            for (final List<OccupancyPolicyParamVO> value : policyParamVOMap.values()) {
                policyParamVOList.addAll(value);
            }
        }
        // If every line was rejected, nothing is updated or recorded.
        if (CommonUtils.isNull(policyParamVOList)) {
            return unMatchPolicyResultVOList;
        }
        final List<Object[]> sqlParams = new ArrayList<Object[]>(policyParamVOList.size());
        for (final OccupancyPolicyParamVO paramVO : policyParamVOList) {
            // Parameters follow the six ? placeholders of the SQL in order. Actual qty and actual
            // base qty are each passed twice: they are added to the over-sold columns and
            // subtracted from the can-over-sell columns. Type codes 3 and -5 are java.sql.Types
            // DECIMAL and BIGINT. Example: actualBaseQty 4 on an entry with canoversalebaseqty 10
            // leaves 6 and raises oversaledbaseqty by 4.
            final Object[] sqlParamObj = {new SqlParameter(":FOVERSALEDQTY", 3, paramVO.getActualQty()),
                    new SqlParameter(":FOVERSALEDBASEQTY", 3, paramVO.getActualBaseQty()),
                    new SqlParameter(":FCANOVERSALEQTY", 3, paramVO.getActualQty()),
                    new SqlParameter(":FCANOVERSALEBASEQTY", 3, paramVO.getActualBaseQty()),
                    new SqlParameter(":FID", -5, paramVO.getPolicyId()),
                    new SqlParameter(":FENTRYID", -5, paramVO.getPolicyEntryId())
            };
            sqlParams.add(sqlParamObj);
        }
        // Each column is changed relative to its current stored value, not set from the values
        // read earlier, so several lines on one entry add up.
        final String updateSql = "UPDATE T_OCDBD_OSPOLICYDTL SET FOVERSALEDQTY=FOVERSALEDQTY+?,FOVERSALEDBASEQTY=FOVERSALEDBASEQTY+?,FCANOVERSALEQTY=FCANOVERSALEQTY-?,FCANOVERSALEBASEQTY=FCANOVERSALEBASEQTY-? WHERE FID=? AND FENTRYID=?";
        DB.executeBatch(DBRoute.of("drp"), updateSql, sqlParams);
        //保存占用记录
        this.saveOccupancyRecords(policyParamVOList, occupancyType);
        return unMatchPolicyResultVOList;
    }
    
    /**
     * 校验策略参数入参和查询出来的策略集合
     *
     * @param policyParamVOList 占用参数
     * @param salePolicyDataSet 策略数据集
     * @return 超出可负卖量的结果
     */
    private List<OccupancyPolicyResultVO> verifySalePolicyDataSet(final List<OccupancyPolicyParamVO> policyParamVOList,
                                                                  final DataSet salePolicyDataSet) {
        // Only lines whose policy id and entry id are found in salePolicyDataSet can be rejected.
        // Lines with no entry found pass through, and every line passes when the set is empty.
        final List<OccupancyPolicyResultVO> unMatchPolicyResultVOList = new ArrayList<OccupancyPolicyResultVO>(policyParamVOList.size());
        final List<Field> fieldList = new ArrayList<Field>(14);
        fieldList.add(new Field("billformid", DataType.StringType));
        fieldList.add(new Field("billid", DataType.LongType));
        fieldList.add(new Field("billentryid", DataType.LongType));
        fieldList.add(new Field("billnumber", DataType.StringType));
        fieldList.add(new Field("id", DataType.LongType));
        fieldList.add(new Field("entryid", DataType.LongType));
        fieldList.add(new Field("baseunitqty", DataType.BigDecimalType));
        fieldList.add(new Field("customerKey", DataType.StringType));
        final RowMeta rowMeta = new RowMeta(fieldList.toArray(new Field[0]));
        final DataSetBuilder dataSetBuilder = Algo.create("updateSalePolicyData").createDataSetBuilder(rowMeta);
        for (final OccupancyPolicyParamVO policyParamVo : policyParamVOList) {
            dataSetBuilder.append(new Object[] { policyParamVo.getBillFormId(),
                    policyParamVo.getBillId(),
                    policyParamVo.getBillEntryId(),
                    policyParamVo.getBillNumber(),
                    policyParamVo.getPolicyId(),
                    policyParamVo.getPolicyEntryId(),
                    policyParamVo.getActualBaseQty(),
                    policyParamVo.getCustomerKey()});
        }
        final DataSet policyParamDataSet = dataSetBuilder.build();
        if (salePolicyDataSet != null && salePolicyDataSet.hasNext()) {
            final String[] policyFieldsStr = { "canoversalebaseqty" };
            // 按策略ID和分录ID关联可负卖量
            final DataSet policyDataSet = policyParamDataSet.join(salePolicyDataSet)
                    .on("id", "id").on("entryid", "entryid")
                    .select(policyParamDataSet.getRowMeta().getFieldNames(),
                            policyFieldsStr)
                    .finish();
            // Totals the batch's base quantity per policy entry under the key "id_entryid". The
            // limit is therefore checked against all the lines hitting one entry, not against each
            // line alone.
            final Map<String, BigDecimal> sumActualBaseQtyMap = new HashMap<String, BigDecimal>(16);
            // The summing pass consumes the copy, which leaves policyDataSet for the second pass.
            final DataSet copyPolicyDataSet = policyDataSet.copy();
            while (copyPolicyDataSet.hasNext()) {
                final Row policyRow = copyPolicyDataSet.next();
                String key = StringUtils.join("_", policyRow.getLong("id"), policyRow.getLong("entryid"));
                BigDecimal actualBaseQty = policyRow.getBigDecimal("baseunitqty");
                BigDecimal sumActualBaseQty = sumActualBaseQtyMap.getOrDefault(key, BigDecimal.ZERO);
                sumActualBaseQtyMap.put(key, sumActualBaseQty.add(actualBaseQty));
            }
            while (policyDataSet.hasNext()) {
                final Row policyRow = policyDataSet.next();
                String key = StringUtils.join("_", policyRow.getLong("id"), policyRow.getLong("entryid"));
                // Example: lines of 4 and 5 on an entry with canoversalebaseqty 8 total 9, so both
                // lines are rejected even though each would fit alone. For a release the
                // quantities are negative, so the total stays below any non-negative remaining
                // quantity.
                if (sumActualBaseQtyMap.get(key).compareTo(policyRow.getBigDecimal("canoversalebaseqty")) > 0) {
                    final OccupancyPolicyResultVO unPolicyResultVO = new OccupancyPolicyResultVO();
                    unPolicyResultVO.setBillFormId(policyRow.getString("billformid"));
                    unPolicyResultVO.setBillId(policyRow.getLong("billid"));
                    unPolicyResultVO.setBillEntryId(policyRow.getLong("billentryid"));
                    unPolicyResultVO.setBillNumber(policyRow.getString("billnumber"));
                    unPolicyResultVO.setPolicyId(policyRow.getLong("id"));
                    unPolicyResultVO.setPolicyEntryId(policyRow.getLong("entryid"));
                    unPolicyResultVO.setCustomerKey(policyRow.getString("customerKey"));
                    unPolicyResultVO.setErrorMsg(ResManager.loadKDString("负卖政策中的可负卖量不能允许负数量：此次要更新的占用数量大于负卖政策中的可负卖量。",
                            "OverSalePolicyServiceImpl_0", "occ-ococic-business"));
                    unMatchPolicyResultVOList.add(unPolicyResultVO);
                }
            }
        }
        return unMatchPolicyResultVOList;
    }
    
    /**
     * 记录占用记录
     *
     * @param policyParamVOList 占用参数
     * @param occupancyType 占用类型
     */
    private void saveOccupancyRecords(List<OccupancyPolicyParamVO> policyParamVOList, final String occupancyType) {
    	// Writes one ococic_occupyrecords object per line. All of them share one timestamp and the
    	// current user id and login IP.
    	final List<DynamicObject> occupancyDynObjList = new ArrayList<DynamicObject>(policyParamVOList.size());
    	final Date createDate = TimeServiceHelper.now();
    	final String userId = RequestContext.get().getUserId();
    	final String ipAddress = RequestContext.get().getLoginIP();
    	for (final OccupancyPolicyParamVO occupancyParamVO : policyParamVOList) {
    		final DynamicObject newOccupancyDynObj = BusinessDataServiceHelper.newDynamicObject("ococic_occupyrecords");
    		newOccupancyDynObj.set("createtime", createDate);
    		newOccupancyDynObj.set("billentityid", occupancyParamVO.getBillFormId());
    		newOccupancyDynObj.set("billid", occupancyParamVO.getBillId());
    		newOccupancyDynObj.set("billentryid", occupancyParamVO.getBillEntryId());
    		newOccupancyDynObj.set("billno", occupancyParamVO.getBillNumber());
    		newOccupancyDynObj.set("policyid", occupancyParamVO.getPolicyId());
    		newOccupancyDynObj.set("policyentryid", occupancyParamVO.getPolicyEntryId());
    		newOccupancyDynObj.set("itemid", occupancyParamVO.getItemId());
    		newOccupancyDynObj.set("itemclass", occupancyParamVO.getItemClassId());
    		newOccupancyDynObj.set("brand", occupancyParamVO.getBrandId());
    		newOccupancyDynObj.set("materialid", occupancyParamVO.getMaterialId());
    		newOccupancyDynObj.set("auxptyid", occupancyParamVO.getAuxptyId());
    		newOccupancyDynObj.set("unitid", occupancyParamVO.getUnitId());
    		newOccupancyDynObj.set("baseunitid", occupancyParamVO.getBaseUnitId());
    		// Quantities are stored as given: positive for an occupation, and negated for a
    		// release because newOccupancyPolicyParamVO flips their signs.
    		newOccupancyDynObj.set("qty", occupancyParamVO.getQty());
    		newOccupancyDynObj.set("baseqty", occupancyParamVO.getBaseQty());
    		newOccupancyDynObj.set("actualqty", occupancyParamVO.getActualQty());
    		newOccupancyDynObj.set("actualbaseqty", occupancyParamVO.getActualBaseQty());
    		// Type is "0" for an occupation and "1" for a release. getOccupancyRecordsColl later
    		// reads only type 0.
    		newOccupancyDynObj.set("type", occupancyType);
    		newOccupancyDynObj.set("creator", userId);
    		newOccupancyDynObj.set("ipaddress", ipAddress);
    		occupancyDynObjList.add(newOccupancyDynObj);
    	}
    	SaveServiceHelper.save(occupancyDynObjList.toArray(new DynamicObject[0]));
    }
    
    /**
     * 按策略ID和分录ID取负卖策略
     *
     * @param policyIdSet
     * @param policyEntryIdSet
     * @return DataSet
     */
    private DataSet getOccupancySalePolicyDataSet(final Set<Long> policyIdSet, final Set<Long> policyEntryIdSet) {
        // Selects the header id, the entry id under the alias entryid, and the two remaining
        // quantities. verifySalePolicyDataSet joins on id and entryid, so these aliases must stay.
        final String ruleSelectedFields = String.join(",", "id",
                String.join(".", "policyentity", "id") + " " + "entryid",
                joinSelectField("policyentity", "canoversaleqty"),
                joinSelectField("policyentity", "canoversalebaseqty"));
        // Rows come back for entries whose id is in policyEntryIdSet and whose header id is in
        // policyIdSet.
        return QueryServiceHelper.queryDataSet(OverSalePolicyServiceImpl.class.getName(),
                "ococic_oversalepolicy", ruleSelectedFields,
                new QFilter[] { new QFilter("id", "in", policyIdSet),
                        new QFilter(String.join(".", "policyentity", "id"), "in", policyEntryIdSet)},
                "");
    }
    
    /**
     * 释放负卖策略占用
     *
     * @param billFormId 单据标识
     * @param billIdMap 单据ID与分录ID集合
     */
    @Override
    public void releaseOverSalePolicy(String billFormId, Map<Long, List<Long>> billIdMap) {
        // A null or empty map returns without any query or write.
        if (CommonUtils.isNull(billIdMap)) {
            return;
        }
        // 取占用记录
        final DynamicObjectCollection occupancyRecordsColl = this.getOccupancyRecordsColl(billFormId, billIdMap);
        // Each kept record becomes a negated parameter line, so the shared update path gives its
        // quantity back to the policy entry.
        final List<OccupancyPolicyParamVO> policyParamVOList = new ArrayList<OccupancyPolicyParamVO>(occupancyRecordsColl.size());
        final Set<Long> policyIdSet = new HashSet<Long>(billIdMap.size());
        final Set<Long> policyEntryIdSet = new HashSet<Long>(billIdMap.size());
        final Set<String> releaseKeySet = new HashSet<String>(occupancyRecordsColl.size());
        for (final DynamicObject recordDynObj : occupancyRecordsColl) {
            // Only the first occupancy record per bill entry and policy entry is released. Records
            // come newest first (the query sorts by createtime desc), so when one bill line was
            // occupied several times, only its latest occupation is reversed.
            if (releaseKeySet.add(StringUtils.join("_", recordDynObj.getLong("billentryid"), recordDynObj.getLong("policyentryid")))) {
                policyEntryIdSet.add(recordDynObj.getLong("policyentryid"));
                policyIdSet.add(recordDynObj.getLong("policyid"));
                policyParamVOList.add(this.newOccupancyPolicyParamVO(billFormId, recordDynObj));
            }
        }
        // 取负卖策略
        final DataSet salePolicyDataSet = this.getOccupancySalePolicyDataSet(policyIdSet, policyEntryIdSet);
        // Type "1" marks release records. The rejected lines returned by the shared path are not
        // passed back to the caller.
        this.updateOverSalePolicy(policyParamVOList, salePolicyDataSet, "1");
    }
    
    /**
     * 取单据的占用记录
     *
     * @param billFormId 单据标识
     * @param billIdMap 单据ID与分录ID集合
     */
    private DynamicObjectCollection getOccupancyRecordsColl(final String billFormId, final Map<Long, List<Long>> billIdMap) {
        // Bill ids and entry ids are flattened into two separate sets. The query therefore matches
        // any listed entry id under any listed bill id, not only each bill's own entries.
        final Set<Long> billIdSet = new HashSet<Long>(billIdMap.size());
        final Set<Long> billEntryIdSet = new HashSet<Long>(billIdMap.size());
        for (final Map.Entry<Long, List<Long>> entry : billIdMap.entrySet()) {
            billIdSet.add(entry.getKey());
            billEntryIdSet.addAll(entry.getValue());
        }
        // Only occupation records of type '0' for this bill form are read. Item class and brand
        // are included so that the release record can copy them.
        return QueryServiceHelper.query("ococic_occupyrecords",
                String.join(",", "billid", "billentryid", "billno", "policyid", "policyentryid", "itemid", "materialid",
                        "auxptyid", "unitid", "baseunitid", "qty", "baseqty", "actualqty", "actualbaseqty", "itemclass", "brand"),
                new QFilter[] { new QFilter("billid", "in", billIdSet),
                        new QFilter("billentryid", "in", billEntryIdSet), new QFilter("billentityid", "=", billFormId),
                        new QFilter("type", "=", '0') },"createtime desc ");
    }
    
    /**
     * 构造基础参数VO
     *
     * @param recordDynObj
     * @return OccupancyPolicyParamVO
     */
    private OccupancyPolicyParamVO newOccupancyPolicyParamVO(String billFormId, final DynamicObject recordDynObj) {
        // Copies the record's bill keys and ids under the given bill form, then negates all four
        // quantities.
        final OccupancyPolicyParamVO policyParamVo = new OccupancyPolicyParamVO();
        policyParamVo.setBillFormId(billFormId);
        policyParamVo.setBillId(recordDynObj.getLong("billid"));
        policyParamVo.setBillEntryId(recordDynObj.getLong("billentryid"));
        policyParamVo.setBillNumber(recordDynObj.getString("billno"));
        policyParamVo.setPolicyId(recordDynObj.getLong("policyid"));
        policyParamVo.setPolicyEntryId(recordDynObj.getLong("policyentryid"));
        policyParamVo.setItemId(recordDynObj.getLong("itemid"));
        policyParamVo.setItemClassId(recordDynObj.getLong("itemclass"));
        policyParamVo.setBrandId(recordDynObj.getLong("brand"));
        policyParamVo.setMaterialId(recordDynObj.getLong("materialid"));
        policyParamVo.setAuxptyId(recordDynObj.getLong("auxptyid"));
        policyParamVo.setUnitId(recordDynObj.getLong("unitid"));
        policyParamVo.setBaseUnitId(recordDynObj.getLong("baseunitid"));
        policyParamVo.setQty(BigDecimal.ZERO.subtract(recordDynObj.getBigDecimal("qty")));
        policyParamVo.setBaseQty(BigDecimal.ZERO.subtract(recordDynObj.getBigDecimal("baseqty")));
        // Example: an occupation with actualbaseqty 5 becomes -5. The UPDATE adds -5 to
        // oversaledbaseqty and subtracts -5 from canoversalebaseqty, which returns 5 to the entry.
        policyParamVo.setActualQty(BigDecimal.ZERO.subtract(recordDynObj.getBigDecimal("actualqty")));
        policyParamVo.setActualBaseQty(BigDecimal.ZERO.subtract(recordDynObj.getBigDecimal("actualbaseqty")));
        return policyParamVo;
    }
}
