// Stand-in for the host platform's API: the comparison operators of QFilter.
package kd.bos.orm.query;

public final class QCP {

    public static final String equals = "=";
    public static final String in = "in";

    private QCP() {
    }
}
