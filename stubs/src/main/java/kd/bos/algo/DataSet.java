// Stand-in for the host platform's API: a materialised set of rows. Reading it moves a cursor,
// but every operation works on all its rows and it can be used again and again.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import kd.bos.standin.Values;

public class DataSet {

    private final RowMeta meta;
    private final List<Object[]> rows;
    private int cursor;

    public DataSet(RowMeta meta, List<Object[]> rows) {
        this.meta = meta;
        this.rows = Collections.unmodifiableList(new ArrayList<>(rows));
    }

    public RowMeta getRowMeta() {
        return meta;
    }

    public boolean hasNext() {
        return cursor < rows.size();
    }

    public Row next() {
        return new Row(meta, rows.get(cursor++));
    }

    public void close() {
    }

    public DataSet copy() {
        return new DataSet(meta, rows);
    }

    /** The rows for which the expression holds (see DataSetFilter for the grammar). */
    public DataSet filter(String expression) {
        DataSetFilter condition = new DataSetFilter(expression);
        List<Object[]> result = new ArrayList<>();
        for (Object[] row : rows) {
            if (condition.test(meta, row)) {
                result.add(row);
            }
        }
        return new DataSet(meta, result);
    }

    public GroupbyDataSet groupBy(String[] groupFields) {
        return new GroupbyDataSet(this, groupFields);
    }

    public JoinDataSet join(DataSet right) {
        return new JoinDataSet(this, right, false, false);
    }

    public JoinDataSet leftJoin(DataSet right) {
        return new JoinDataSet(this, right, true, false);
    }

    public JoinDataSet rightJoin(DataSet right) {
        return new JoinDataSet(this, right, false, true);
    }

    /** Sorted ascending on the fields, nulls first. */
    public DataSet orderBy(String[] fields) {
        List<Object[]> sorted = new ArrayList<>(rows);
        Comparator<Object[]> comparator = (a, b) -> 0;
        for (String field : fields) {
            int index = meta.getFieldIndex(field.trim());
            comparator = comparator.thenComparing((a, b) -> Values.compareNullsFirst(a[index], b[index]));
        }
        sorted.sort(comparator);
        return new DataSet(meta, sorted);
    }

    /** All rows of both sets, duplicates kept, under this set's columns. */
    public DataSet union(DataSet other) {
        List<Object[]> all = new ArrayList<>(rows);
        all.addAll(other.rows);
        return new DataSet(meta, all);
    }

    List<Object[]> rows() {
        return rows;
    }
}
