// Stand-in for the supply-chain inventory service (an outside server the business layer calls):
// a working replacement that answers from the balance records (entity scm_invbalance) in the
// host stand-in's store.
package kd.occ.ocbase.business.helper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public final class BizServiceHelper {

    /** Request keys, each filtering the balance field of the same name by "id" sets. */
    private static final String[] FILTER_KEYS = {"org", "warehouse", "material", "auxpty", "baseunit", "invtype"};

    private BizServiceHelper() {
    }

    /**
     * The on-hand balances matching params.data.{org,warehouse,material,auxpty,baseunit,invtype}.id
     * (a missing key does not filter), one map per balance record; ids are Long.
     */
    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> scmcInvAccQuery(Map<String, Object> params) {
        Map<String, Object> data = (Map<String, Object>) params.get("data");
        List<QFilter> filters = new ArrayList<>();
        for (String key : FILTER_KEYS) {
            Object condition = data == null ? null : data.get(key);
            if (condition instanceof Map) {
                filters.add(new QFilter(key, "in", ((Map<String, Object>) condition).get("id")));
            }
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (DynamicObject balance : QueryServiceHelper.query("scm_invbalance",
                "org,warehouse,material,auxpty,invtype,keeper,keepertype,owner,ownertype,unit,baseunit,"
                        + "qty,reserveqty,avbqty,baseqty,reservebaseqty,avbbaseqty",
                filters.toArray(new QFilter[0]))) {
            Map<String, Object> row = new LinkedHashMap<>();
            for (String key : new String[]{"org", "warehouse", "material", "auxpty", "invtype", "keeper", "owner", "unit", "baseunit"}) {
                row.put(key, balance.getLong(key));
            }
            row.put("keepertype", balance.getString("keepertype"));
            row.put("ownertype", balance.getString("ownertype"));
            row.put("qty", balance.getBigDecimal("qty"));
            row.put("reserveqty", balance.getBigDecimal("reserveqty"));
            row.put("avbbqty", balance.getBigDecimal("avbqty"));
            row.put("baseqty", balance.getBigDecimal("baseqty"));
            row.put("reservoeqty", balance.getBigDecimal("reservebaseqty"));
            row.put("avbbaseqty", balance.getBigDecimal("avbbaseqty"));
            rows.add(row);
        }
        return rows;
    }
}
