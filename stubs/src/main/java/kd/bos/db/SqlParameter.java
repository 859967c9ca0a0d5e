// Stand-in for the host platform's API: a typed statement parameter.
package kd.bos.db;

public class SqlParameter {

    private final Object value;

    public SqlParameter(String name, int dbType, Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
