// Stand-in for the host platform's API: the database route of a statement (one store here).
package kd.bos.db;

public class DBRoute {

    private DBRoute() {
    }

    public static DBRoute of(String routeKey) {
        return new DBRoute();
    }
}
