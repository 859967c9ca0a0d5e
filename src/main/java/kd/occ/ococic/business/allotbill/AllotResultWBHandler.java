/*
 * Manages "ococic_allotresult_wb" records. There is one record per bill sub entry, keyed
 * billentity#billid#entryid#subentryid, and its entry rows hold the reserved base quantity for
 * each allot result id. loadAllotResultWB reads all records of one bill into a map by that key.
 * reserveAllotResutWB adds a quantity to the matching row, or to a new row, in memory only.
 * saveAllotResultWB then inserts, updates or deletes each record, so a change stays unsaved until
 * the record passes through it.
 */
package kd.occ.ococic.business.allotbill;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class AllotResultWBHandler {

    /**
     * Uses the same format as the four-argument overload, so a loaded record can be found with a
     * key built from bill values.
     */
    public static final String getAllotResultWBKey(DynamicObject allotResultWB) {
        return getAllotResultWBKey(allotResultWB.getString("billentity"),
                allotResultWB.getLong("billid"),
                allotResultWB.getLong("entryid"),
                allotResultWB.getLong("subentryid"));
    }

    /**
     * 预占明细KEY
     *
     * @param billEntity
     * @param billId
     * @param entryId
     * @param subEntryId
     * @return
     */
    public static final String getAllotResultWBKey(String billEntity, long billId, long entryId, long subEntryId) {
        // For example, entity "ococic_allotbill", bill 100, entry 200 and sub entry 300 give
        // "ococic_allotbill#100#200#300".
        return String.join("#",
                billEntity,
                String.valueOf(billId),
                String.valueOf(entryId),
                String.valueOf(subEntryId));
    }

    public static final void saveAllotResultWB(Collection<DynamicObject> allotResultWBCol) {
        if (!CollectionUtils.isEmpty(allotResultWBCol)) {

            int batchSize = allotResultWBCol.size();

            List<DynamicObject> newAllotResultWBList = new ArrayList<>(batchSize);
            List<DynamicObject> updateAllotResultWBList = new ArrayList<>(batchSize);
            List<DynamicObject> deleteAllotResultWBList = new ArrayList<>(batchSize);

            for (DynamicObject allotResultWB : allotResultWBCol) {

                // A record without a primary key is saved as given. Its zero rows are not pruned
                // here and its sum is not recomputed.
                if (allotResultWB.getPkValue() == null) {

                    newAllotResultWBList.add(allotResultWB);

                } else {
                    DynamicObjectCollection wbEntries = allotResultWB.getDynamicObjectCollection("entryentity");

                    List<DynamicObject> deleteWBEntryList = new ArrayList<>(wbEntries.size());

                    BigDecimal sumReserveBaseQty = BigDecimal.ZERO;

                    for (DynamicObject wbEntry : wbEntries) {

                        BigDecimal reserveBaseQty = wbEntry.getBigDecimal("reservebaseqty");

                        // compareTo treats 0 and 0.00 alike. Rows at zero are dropped, while rows
                        // with non-zero amounts, negative ones included, are kept and summed.
                        if (BigDecimal.ZERO.compareTo(reserveBaseQty) == 0) {
                            deleteWBEntryList.add(wbEntry);
                        } else {
                            sumReserveBaseQty = sumReserveBaseQty.add(reserveBaseQty);
                        }

                    }

                    // Rows are removed after the loop, so the collection is never changed while it
                    // is being iterated.
                    if (!CollectionUtils.isEmpty(deleteWBEntryList)) {
                        wbEntries.removeAll(deleteWBEntryList);
                    }

                    // The stored sum is overwritten with the total of the rows that remain.
                    allotResultWB.set("sumreservebaseqty", sumReserveBaseQty);

                    // The decision uses the sum, not the row count. For example, rows of 5 and -5
                    // sum to zero, so the record is deleted even though it has non-zero rows.
                    if (BigDecimal.ZERO.compareTo(sumReserveBaseQty) == 0) {
                        deleteAllotResultWBList.add(allotResultWB);
                    } else {
                        updateAllotResultWBList.add(allotResultWB);
                    }

                }

            }

            if (!CollectionUtils.isEmpty(newAllotResultWBList)) {
                // Inserts, then updates, then deletes, each as one batch call.
                SaveServiceHelper.save(newAllotResultWBList.stream().toArray(DynamicObject[]::new));
            }

            if (!CollectionUtils.isEmpty(updateAllotResultWBList)) {
                SaveServiceHelper.save(updateAllotResultWBList.stream().toArray(DynamicObject[]::new));
            }

            if (!CollectionUtils.isEmpty(deleteAllotResultWBList)) {
                // Every id is deleted under the first record's type, so the collection must hold
                // records of this one entity only.
                DeleteServiceHelper.delete
                        (deleteAllotResultWBList.get(0).getDynamicObjectType(),
                                deleteAllotResultWBList.stream().map(r -> r.getPkValue()).toArray());
            }

        }
    }

    public static final void reserveAllotResutWB(
            DynamicObject allotResultWB,
            long allotResultId,
            BigDecimal reserveBaseQty) {

        // A null record is silently ignored.
        if (allotResultWB != null) {

            DynamicObjectCollection entries = allotResultWB.getDynamicObjectCollection("entryentity");

            boolean isMatch = false;

            for (DynamicObject entry : entries) {

                // The amount is added to the first row for this allot result, and the loop stops
                // there. For example, a row holding 3 plus a reservation of 2 becomes 5.
                if (entry.getLong("allotresultid") == allotResultId) {
                    entry.set("reservebaseqty", reserveBaseQty.add(entry.getBigDecimal("reservebaseqty")));
                    isMatch = true;
                    break;
                }
            }

            // With no row for this allot result, a new row holds the amount. The header's
            // sumreservebaseqty is not touched here; saveAllotResultWB recomputes it for records
            // that have a primary key.
            if (!isMatch) {
                DynamicObject entry = entries.addNew();
                entry.set("allotresultid", allotResultId);
                entry.set("reservebaseqty", reserveBaseQty);
            }

        }

    }


    /**
     * Passes an empty map, so the record starts with no rows and a sum of zero.
     */
    public static final DynamicObject newAllotResutWB(String entity, long billId, long entryId, long subEntryId) {

        return newAllotResutWB(entity, billId, entryId, subEntryId, new HashMap<>(0));

    }

    private static DynamicObject newAllotResutWB(String entity, long billId, long entryId, long subEntryId, Map<Long, BigDecimal> reserveBaseQtyMap) {

        DynamicObject allotResultWB = BusinessDataServiceHelper.newDynamicObject("ococic_allotresult_wb");

        allotResultWB.set("billentity", entity);
        allotResultWB.set("billid", billId);
        allotResultWB.set("entryid", entryId);
        allotResultWB.set("subentryid", subEntryId);

        DynamicObjectCollection entries = allotResultWB.getDynamicObjectCollection("entryentity");

        BigDecimal sumReserveBaseQty = BigDecimal.ZERO;
        // Each map entry becomes one row, and the header sum is the total of the map values.
        for (Map.Entry<Long, BigDecimal> reserveQty : reserveBaseQtyMap.entrySet()) {

            DynamicObject entry = entries.addNew();
            entry.set("allotresultid", reserveQty.getKey());
            entry.set("reservebaseqty", reserveQty.getValue());
            sumReserveBaseQty = sumReserveBaseQty.add(reserveQty.getValue());

        }

        allotResultWB.set("sumreservebaseqty", sumReserveBaseQty);

        return allotResultWB;

    }

    /**
     * 预占单明细信息
     *
     * @return
     */
    private static String getAllotResultWBAllSelectProperties() {
        // Entry fields are named as "entryentity.<field>" paths. Fields not listed here are not
        // loaded onto the returned objects.
        return String.join(",",
                "id",
                "billentity",
                "billid",
                "entryid",
                "subentryid",
                "sumreservebaseqty",
                String.join(".", "entryentity", "allotresultid"),
                String.join(".", "entryentity", "reservebaseqty"));
    }

    public static Map<String, DynamicObject> loadAllotResultWB(String entity, long billId) {

        String selectProperties = getAllotResultWBAllSelectProperties();

        // Selects every record of the given bill entity and bill id.
        DynamicObject[] allotResultWBArray = BusinessDataServiceHelper.load(
                "ococic_allotresult_wb",
                selectProperties,
                new QFilter[]{new QFilter("billentity", "=", entity), new QFilter("billid", "=", billId)});

        // A null or empty result returns an empty map. Collectors.toMap throws
        // IllegalStateException if two records share one key.
        if (allotResultWBArray != null && allotResultWBArray.length > 0) {
            return Arrays.asList(allotResultWBArray).stream().collect(Collectors.toMap(
                    r -> getAllotResultWBKey(r), r -> r
            ));
        }

        return new HashMap<>(0);

    }

}
