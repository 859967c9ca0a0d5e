// Stand-in for the host platform's API: the columns of a DataSet.
package kd.bos.algo;

public class RowMeta {

    private final Field[] fields;

    public RowMeta(Field[] fields) {
        this.fields = fields.clone();
    }

    public Field[] getFields() {
        return fields.clone();
    }

    public String[] getFieldNames() {
        String[] names = new String[fields.length];
        for (int i = 0; i < fields.length; i++) {
            names[i] = fields[i].getName();
        }
        return names;
    }

    /** The column of that name in any case; an unknown name is an error. */
    public int getFieldIndex(String name) {
        for (int i = 0; i < fields.length; i++) {
            if (fields[i].getName().equalsIgnoreCase(name)) {
                return i;
            }
        }
        throw new IllegalArgumentException("DataSet has no field " + name);
    }

    public Field getField(String name) {
        return fields[getFieldIndex(name)];
    }
}
