// Stand-in for the host platform's API: one row of a DataSet; it stays valid after next().
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.standin.Values;

public class Row {

    private final RowMeta meta;
    private final Object[] values;

    public Row(RowMeta meta, Object[] values) {
        this.meta = meta;
        this.values = values;
    }

    public Object get(String field) {
        return values[meta.getFieldIndex(field)];
    }

    public Long getLong(String field) {
        return Values.toLong(get(field));
    }

    public Integer getInteger(String field) {
        Long value = Values.toLong(get(field));
        return value == null ? null : value.intValue();
    }

    public String getString(String field) {
        Object value = get(field);
        return value == null ? null : String.valueOf(value);
    }

    public BigDecimal getBigDecimal(String field) {
        return Values.toDecimal(get(field));
    }

    public Date getDate(String field) {
        return Values.toDate(get(field));
    }
}
