// Stand-in for the host platform's API: raw SQL. Only the statement shape the business code uses
// works here: "UPDATE <table> SET C=C+?, C=C-?, ... WHERE C=? AND C=?", run once per parameter
// row on the store through the metadata's table mapping (FID = record id, FENTRYID = entry row
// id, F<NAME> = field <name>).
package kd.bos.db;

import java.util.List;

import kd.bos.standin.RawSql;

public final class DB {

    private DB() {
    }

    public static int[] executeBatch(DBRoute route, String sql, List<Object[]> paramsList) {
        int[] counts = new int[paramsList.size()];
        for (int i = 0; i < counts.length; i++) {
            counts[i] = RawSql.update(sql, paramsList.get(i));
        }
        return counts;
    }
}
