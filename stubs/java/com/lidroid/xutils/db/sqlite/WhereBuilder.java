// Stands in for xUtils 2.x (not served anywhere): a WHERE clause whose values are kept apart as bind arguments.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

public class WhereBuilder {

    private final StringBuilder sql = new StringBuilder();
    private final List<String> args = new ArrayList<String>();

    private WhereBuilder() {
    }

    public static WhereBuilder b(String columnName, String op, Object value) {
        return new WhereBuilder().and(columnName, op, value);
    }

    public WhereBuilder and(String columnName, String op, Object value) {
        if (sql.length() > 0) {
            sql.append(" AND ");
        }
        sql.append('"').append(columnName).append('"');
        if (value == null) {
            // a bind argument can't be NULL: compare with IS [NOT] NULL instead
            sql.append("=".equals(op.trim()) ? " IS NULL" : " IS NOT NULL");
        } else {
            sql.append(' ').append(op).append(" ?");
            args.add(String.valueOf(value));
        }
        return this;
    }

    /** The condition, without the WHERE keyword. */
    public String getSql() {
        return sql.toString();
    }

    public String[] getArgs() {
        return args.toArray(new String[args.size()]);
    }
}
