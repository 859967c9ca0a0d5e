// Stand-in for the host platform's API: a grouping of a DataSet being set up. The result has the
// group fields, then each aggregate under the name of the field it aggregates.
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.standin.Values;

public class GroupbyDataSet {

    private final DataSet source;
    private final String[] groupFields;
    private final List<String[]> aggregates = new ArrayList<>();

    GroupbyDataSet(DataSet source, String[] groupFields) {
        this.source = source;
        this.groupFields = groupFields;
    }

    /** The sum of the field's non-null values (null when there are none). */
    public GroupbyDataSet sum(String field) {
        aggregates.add(new String[]{"sum", field});
        return this;
    }

    /** The number of non-null values of the field. */
    public GroupbyDataSet count(String field) {
        aggregates.add(new String[]{"count", field});
        return this;
    }

    public DataSet finish() {
        RowMeta meta = source.getRowMeta();
        int[] keyIndex = new int[groupFields.length];
        Field[] fields = new Field[groupFields.length + aggregates.size()];
        for (int i = 0; i < groupFields.length; i++) {
            keyIndex[i] = meta.getFieldIndex(groupFields[i]);
            fields[i] = meta.getFields()[keyIndex[i]];
        }
        int[] valueIndex = new int[aggregates.size()];
        for (int a = 0; a < aggregates.size(); a++) {
            valueIndex[a] = meta.getFieldIndex(aggregates.get(a)[1]);
            DataType type = "sum".equals(aggregates.get(a)[0]) ? DataType.BigDecimalType : DataType.LongType;
            fields[groupFields.length + a] = new Field(meta.getFields()[valueIndex[a]].getName(), type);
        }
        Map<String, Object[]> groups = new LinkedHashMap<>();
        for (Object[] row : source.rows()) {
            StringBuilder key = new StringBuilder();
            for (int index : keyIndex) {
                key.append(Values.groupKey(row[index])).append('\u0001');
            }
            Object[] group = groups.get(key.toString());
            if (group == null) {
                group = new Object[fields.length];
                for (int i = 0; i < keyIndex.length; i++) {
                    group[i] = row[keyIndex[i]];
                }
                for (int a = 0; a < aggregates.size(); a++) {
                    group[keyIndex.length + a] = "count".equals(aggregates.get(a)[0]) ? 0L : null;
                }
                groups.put(key.toString(), group);
            }
            for (int a = 0; a < aggregates.size(); a++) {
                Object value = row[valueIndex[a]];
                int slot = keyIndex.length + a;
                if (value == null) {
                    continue;
                }
                if ("count".equals(aggregates.get(a)[0])) {
                    group[slot] = (Long) group[slot] + 1;
                } else {
                    BigDecimal sum = (BigDecimal) group[slot];
                    group[slot] = sum == null ? Values.toDecimal(value) : sum.add(Values.toDecimal(value));
                }
            }
        }
        return new DataSet(new RowMeta(fields), new ArrayList<>(groups.values()));
    }
}
