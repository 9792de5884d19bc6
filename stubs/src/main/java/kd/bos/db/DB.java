// Stand-in for the platform's DB access facade.
package kd.bos.db;

import java.util.concurrent.atomic.AtomicLong;

public class DB {
    private static final AtomicLong LAST_ID = new AtomicLong(System.currentTimeMillis() * 1000);

    public static <T> T query(DBRoute route, SqlBuilder sqlBuilder, ResultSetHandler<T> handler) {
        throw new UnsupportedOperationException("DB.query");
    }

    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        throw new UnsupportedOperationException("DB.query");
    }

    public static long genGlobalLongId() {
        return LAST_ID.incrementAndGet();
    }
}
