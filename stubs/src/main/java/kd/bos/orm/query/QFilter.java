// Stand-in for the host platform's API: a query condition, optionally combined with others.
package kd.bos.orm.query;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class QFilter implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilterNest> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public static QFilter isNull(String property) {
        return new QFilter(property, "is null", null);
    }

    /** Adds a condition that must also hold; changes this filter and returns it. */
    public QFilter and(QFilter filter) {
        nests.add(new QFilterNest(true, filter));
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    /** Adds an alternative; changes this filter and returns it. */
    public QFilter or(QFilter filter) {
        nests.add(new QFilterNest(false, filter));
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    public List<QFilterNest> getNests() {
        return Collections.unmodifiableList(nests);
    }

    /** An and/or part of a filter. */
    public static final class QFilterNest implements Serializable {

        private static final long serialVersionUID = 1L;

        private final boolean and;
        private final QFilter filter;

        QFilterNest(boolean and, QFilter filter) {
            this.and = and;
            this.filter = filter;
        }

        public boolean isAnd() {
            return and;
        }

        public QFilter getFilter() {
            return filter;
        }
    }
}
