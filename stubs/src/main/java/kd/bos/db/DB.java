// Stand-in for the platform's DB access facade: runs the SQL on the stand-in's in-memory H2 database.
package kd.bos.db;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.SqlParameter;
import kd.bos.exception.KDException;
import kd.bos.standin.State;

public class DB {
    private static final AtomicLong LAST_ID = new AtomicLong(System.currentTimeMillis() * 1000);

    public static <T> T query(DBRoute route, SqlBuilder sqlBuilder, ResultSetHandler<T> handler) {
        return query(route, sqlBuilder.getSql(), sqlBuilder.getParams(), handler);
    }

    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        try (PreparedStatement ps = State.db().prepareStatement(sql)) {
            for (int i = 0; params != null && i < params.length; i++) {
                ps.setObject(i + 1, params[i] instanceof SqlParameter ? ((SqlParameter) params[i]).getValue() : params[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                return handler.handle(rs);
            }
        } catch (Exception e) {
            throw new KDException(e.getMessage());
        }
    }

    public static long genGlobalLongId() {
        return LAST_ID.incrementAndGet();
    }
}
