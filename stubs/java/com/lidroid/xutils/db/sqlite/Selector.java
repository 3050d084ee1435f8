// Stands in for xUtils 2.x (not served anywhere): a query on one entity class (where/and, order, limit, offset).
package com.lidroid.xutils.db.sqlite;

public class Selector {

    private final Class<?> entityType;
    private WhereBuilder where;
    private final StringBuilder orderBy = new StringBuilder();
    private int limit = -1;
    private int offset = 0;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(String columnName, String op, Object value) {
        where = WhereBuilder.b(columnName, op, value);
        return this;
    }

    public Selector and(String columnName, String op, Object value) {
        if (where == null) {
            return where(columnName, op, value);
        }
        where.and(columnName, op, value);
        return this;
    }

    public Selector orderBy(String columnName, boolean desc) {
        orderBy.append(orderBy.length() == 0 ? " ORDER BY " : ", ")
                .append('"').append(columnName).append('"').append(desc ? " DESC" : " ASC");
        return this;
    }

    public Selector limit(int limit) {
        this.limit = limit;
        return this;
    }

    public Selector offset(int offset) {
        this.offset = offset;
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    public WhereBuilder getWhereBuilder() {
        return where;
    }

    /** ORDER BY / LIMIT / OFFSET; maxRows > 0 caps the rows (findFirst). */
    public String getTail(int maxRows) {
        int rows = maxRows > 0 && (limit < 0 || limit > maxRows) ? maxRows : limit;
        StringBuilder tail = new StringBuilder(orderBy);
        if (rows >= 0 || offset > 0) {
            tail.append(" LIMIT ").append(rows).append(" OFFSET ").append(offset);
        }
        return tail.toString();
    }
}
