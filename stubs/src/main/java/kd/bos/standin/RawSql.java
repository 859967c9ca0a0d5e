// Stand-in for the host platform's API: runs the one raw SQL statement shape the business code
// uses, "UPDATE <table> SET C=C+?, C=C-?, ... WHERE C=? AND C=?", on the store.
package kd.bos.standin;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.db.SqlParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public final class RawSql {

    private static final Pattern UPDATE = Pattern.compile(
            "\\s*UPDATE\\s+(\\w+)\\s+SET\\s+(.+?)\\s+WHERE\\s+(.+?)\\s*", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern SET = Pattern.compile("\\s*(\\w+)\\s*=\\s*(\\w+)\\s*([+-])\\s*\\?\\s*");
    private static final Pattern WHERE = Pattern.compile("\\s*(\\w+)\\s*=\\s*\\?\\s*");

    private RawSql() {
    }

    /** Runs the update with one row of parameters; returns the number of rows changed. */
    public static synchronized int update(String sql, Object[] params) {
        Matcher statement = UPDATE.matcher(sql);
        // Unlike a real database, which runs any valid SQL, this stub accepts only the UPDATE
        // shape above. It throws IllegalArgumentException for anything else, including SET terms
        // other than C=C+? or C=C-? and WHERE columns other than FID and FENTRYID.
        if (!statement.matches()) {
            throw new IllegalArgumentException("Unsupported SQL: " + sql);
        }
        DynamicObjectType rowType = Store.tableType(statement.group(1));
        int next = 0;
        List<String[]> sets = new ArrayList<>();
        for (String part : statement.group(2).split(",")) {
            Matcher set = SET.matcher(part);
            if (!set.matches() || !set.group(1).equalsIgnoreCase(set.group(2))) {
                throw new IllegalArgumentException("Unsupported SET clause: " + part);
            }
            sets.add(new String[]{field(set.group(1)), set.group(3)});
        }
        Object recordId = null;
        Object rowId = null;
        List<String[]> conditions = new ArrayList<>();
        for (String part : statement.group(3).split("(?i)\\s+AND\\s+")) {
            Matcher where = WHERE.matcher(part);
            if (!where.matches()) {
                throw new IllegalArgumentException("Unsupported WHERE clause: " + part);
            }
            conditions.add(new String[]{where.group(1).toUpperCase(Locale.ROOT)});
        }
        Object[] values = new Object[params.length];
        for (int i = 0; i < params.length; i++) {
            values[i] = params[i] instanceof SqlParameter ? ((SqlParameter) params[i]).getValue() : params[i];
        }
        next = sets.size();
        for (String[] condition : conditions) {
            if ("FID".equals(condition[0])) {
                recordId = values[next++];
            } else if ("FENTRYID".equals(condition[0])) {
                rowId = values[next++];
            } else {
                throw new IllegalArgumentException("Unsupported WHERE column: " + condition[0]);
            }
        }
        DynamicObject record = Store.stored(rowType.getMainType().getName(), recordId);
        if (record == null) {
            return 0;
        }
        DynamicObject target = record;
        if (rowType.getParent() != null) {
            target = null;
            for (DynamicObject row : record.getDynamicObjectCollection(rowType.getName())) {
                if (Values.same(row.getPkValue(), Values.toLong(rowId))) {
                    target = row;
                }
            }
            if (target == null) {
                return 0;
            }
        }
        for (int i = 0; i < sets.size(); i++) {
            BigDecimal delta = Values.toDecimal(values[i]);
            BigDecimal current = target.getBigDecimal(sets.get(i)[0]);
            target.set(sets.get(i)[0], "+".equals(sets.get(i)[1]) ? current.add(delta) : current.subtract(delta));
        }
        // At most one record or entry row is changed here, so the result is 0 or 1. A real UPDATE
        // counts every row that matches.
        return 1;
    }

    /** Column F<NAME> is field <name>. */
    private static String field(String column) {
        return column.substring(1).toLowerCase(Locale.ROOT);
    }
}
