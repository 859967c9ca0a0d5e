// Stand-in for the host platform's API: a join of two DataSets being set up. Keys compare by value
// (numbers by value, dates by time), and a null key matches a null key.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.List;

import kd.bos.standin.Values;

public class JoinDataSet {

    private final DataSet left;
    private final DataSet right;
    private final boolean keepLeft;
    private final boolean keepRight;
    private final List<String[]> keys = new ArrayList<>();
    private String[] leftFields;
    private String[] rightFields;

    JoinDataSet(DataSet left, DataSet right, boolean keepLeft, boolean keepRight) {
        this.left = left;
        this.right = right;
        this.keepLeft = keepLeft;
        this.keepRight = keepRight;
    }

    public JoinDataSet on(String leftField, String rightField) {
        keys.add(new String[]{leftField, rightField});
        return this;
    }

    /** The output columns: these left fields, then these right fields ("x as y" renames). */
    public JoinDataSet select(String[] leftFields, String[] rightFields) {
        this.leftFields = leftFields;
        this.rightFields = rightFields;
        return this;
    }

    public DataSet finish() {
        RowMeta leftMeta = left.getRowMeta();
        RowMeta rightMeta = right.getRowMeta();
        String[] lefts = leftFields == null ? leftMeta.getFieldNames() : leftFields;
        String[] rights = rightFields == null ? rightMeta.getFieldNames() : rightFields;
        int[] leftIndex = new int[lefts.length];
        int[] rightIndex = new int[rights.length];
        Field[] fields = new Field[lefts.length + rights.length];
        for (int i = 0; i < lefts.length; i++) {
            String[] nameAs = nameAs(lefts[i]);
            leftIndex[i] = leftMeta.getFieldIndex(nameAs[0]);
            fields[i] = new Field(nameAs[1], leftMeta.getFields()[leftIndex[i]].getDataType());
        }
        for (int i = 0; i < rights.length; i++) {
            String[] nameAs = nameAs(rights[i]);
            rightIndex[i] = rightMeta.getFieldIndex(nameAs[0]);
            fields[lefts.length + i] = new Field(nameAs[1], rightMeta.getFields()[rightIndex[i]].getDataType());
        }
        int[][] keyIndex = new int[keys.size()][];
        for (int k = 0; k < keys.size(); k++) {
            keyIndex[k] = new int[]{leftMeta.getFieldIndex(keys.get(k)[0]), rightMeta.getFieldIndex(keys.get(k)[1])};
        }
        List<Object[]> result = new ArrayList<>();
        boolean[] rightMatched = new boolean[right.rows().size()];
        for (Object[] leftRow : left.rows()) {
            boolean matched = false;
            for (int r = 0; r < right.rows().size(); r++) {
                Object[] rightRow = right.rows().get(r);
                if (matches(leftRow, rightRow, keyIndex)) {
                    matched = true;
                    rightMatched[r] = true;
                    result.add(combine(leftRow, leftIndex, rightRow, rightIndex));
                }
            }
            if (!matched && keepLeft) {
                result.add(combine(leftRow, leftIndex, null, rightIndex));
            }
        }
        if (keepRight) {
            for (int r = 0; r < rightMatched.length; r++) {
                if (!rightMatched[r]) {
                    result.add(combine(null, leftIndex, right.rows().get(r), rightIndex));
                }
            }
        }
        return new DataSet(new RowMeta(fields), result);
    }

    private static boolean matches(Object[] leftRow, Object[] rightRow, int[][] keyIndex) {
        for (int[] key : keyIndex) {
            if (!Values.same(leftRow[key[0]], rightRow[key[1]])) {
                return false;
            }
        }
        return true;
    }

    private static Object[] combine(Object[] leftRow, int[] leftIndex, Object[] rightRow, int[] rightIndex) {
        Object[] row = new Object[leftIndex.length + rightIndex.length];
        for (int i = 0; i < leftIndex.length; i++) {
            row[i] = leftRow == null ? null : leftRow[leftIndex[i]];
        }
        for (int i = 0; i < rightIndex.length; i++) {
            row[leftIndex.length + i] = rightRow == null ? null : rightRow[rightIndex[i]];
        }
        return row;
    }

    /** "x as y" gives {x, y}; a plain name keeps its name. */
    private static String[] nameAs(String item) {
        String[] words = item.trim().split("\\s+");
        if (words.length == 3 && "as".equalsIgnoreCase(words[1])) {
            return new String[]{words[0], words[2]};
        }
        return new String[]{words[0], words[words.length - 1]};
    }
}
