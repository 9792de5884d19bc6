// Stand-in for the platform's DBRoute (names the database a query runs on).
package kd.bos.db;

public class DBRoute {
    public static final DBRoute meta = new DBRoute("meta");

    // The stand-in has one database: every route runs on it.
    public DBRoute(String routeKey) {
    }
}
