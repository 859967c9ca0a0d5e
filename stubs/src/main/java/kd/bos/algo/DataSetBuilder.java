// Stand-in for the host platform's API: builds a DataSet row by row.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.List;

public class DataSetBuilder {

    private final RowMeta meta;
    private final List<Object[]> rows = new ArrayList<>();

    DataSetBuilder(RowMeta meta) {
        this.meta = meta;
    }

    /** Adds a row; each value is converted to its column's type. */
    public DataSetBuilder append(Object[] values) {
        Field[] fields = meta.getFields();
        Object[] row = new Object[fields.length];
        for (int i = 0; i < fields.length; i++) {
            row[i] = i < values.length ? fields[i].getDataType().coerce(values[i]) : null;
        }
        rows.add(row);
        return this;
    }

    public DataSet build() {
        return new DataSet(meta, rows);
    }
}
