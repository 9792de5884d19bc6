// Stand-in for the platform's SqlBuilder (SQL text plus its positional parameters).
package kd.bos.db;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SqlBuilder {
    private final StringBuilder sql = new StringBuilder();
    private final List<Object> params = new ArrayList<>();

    public SqlBuilder append(String sqlPart, Object... values) {
        sql.append(sqlPart);
        Collections.addAll(params, values);
        return this;
    }

    public SqlBuilder appendIn(String field, Object[] values) {
        sql.append(' ').append(field).append(" IN (");
        for (int i = 0; i < values.length; i++) {
            sql.append(i == 0 ? "?" : ",?");
            params.add(values[i]);
        }
        sql.append(')');
        return this;
    }

    public String getSql() {
        return sql.toString();
    }

    public Object[] getParams() {
        return params.toArray();
    }
}
