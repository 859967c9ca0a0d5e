// Stand-in for the host platform's API: full-text conditions.
package kd.bos.orm.query.fulltext;

import kd.bos.orm.query.QFilter;

public final class QMatches {

    private QMatches() {
    }

    /** Holds when any of the fields contains any of the values, ignoring case. */
    public static QFilter ftlike(String[] values, String[] fields) {
        return new QFilter(String.join(",", fields), "ftlike", values);
    }
}
