// Stands in for xUtils 2.x (not served anywhere): a small SQLite ORM over android.database.sqlite.
// Tables come from @Table/@Column/@Id (String, int/Integer, long/Long fields) and are created on first use;
// every value is bound as a parameter.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DbUtils {

    private final SQLiteDatabase db;
    private final Map<Class<?>, TableInfo> tables = new HashMap<Class<?>, TableInfo>();

    private DbUtils(SQLiteDatabase db) {
        this.db = db;
    }

    public static DbUtils create(Context context, String dbName) {
        return new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
    }

    public synchronized void save(Object entity) throws DbException {
        TableInfo table = table(entity.getClass());
        ContentValues values = new ContentValues();
        for (Map.Entry<String, Field> e : table.columns.entrySet()) {
            if (e.getValue() == table.id && table.autoIncrement) {
                continue;
            }
            Object value = table.get(e.getValue(), entity);
            if (value == null) {
                values.putNull(e.getKey());
            } else if (value instanceof Number) {
                values.put(e.getKey(), ((Number) value).longValue());
            } else {
                values.put(e.getKey(), value.toString());
            }
        }
        // After every save with an auto-increment id, this stub writes the new row id back into
        // the @Id field; in xUtils 2.x plain save leaves that field as it was, and only
        // saveBindingId sets it.
        try {
            long rowId = db.insertOrThrow(quote(table.name), null, values);
            if (table.autoIncrement) {
                Class<?> type = table.id.getType();
                table.id.set(entity, type == long.class || type == Long.class ? (Object) rowId : (Object) (int) rowId);
            }
        } catch (SQLException e) {
            throw new DbException(e);
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    public void delete(Object entity) throws DbException {
        TableInfo table = table(entity.getClass());
        delete(entity.getClass(), WhereBuilder.b(table.idColumn, "=", table.get(table.id, entity)));
    }

    public synchronized void delete(Class<?> entityType, WhereBuilder where) throws DbException {
        TableInfo table = table(entityType);
        try {
            db.delete(quote(table.name), where == null ? null : where.getSql(), where == null ? null : where.getArgs());
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    public long count(Class<?> entityType) throws DbException {
        return count(Selector.from(entityType));
    }

    public synchronized long count(Selector selector) throws DbException {
        Cursor cursor = query("SELECT COUNT(*)", selector, "");
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    public <T> T findFirst(Selector selector) throws DbException {
        List<T> found = find(selector, 1);
        return found.isEmpty() ? null : found.get(0);
    }

    public <T> List<T> findAll(Selector selector) throws DbException {
        return find(selector, 0);
    }

    @SuppressWarnings("unchecked")
    private synchronized <T> List<T> find(Selector selector, int maxRows) throws DbException {
        TableInfo table = table(selector.getEntityType());
        Cursor cursor = query("SELECT *", selector, selector.getTail(maxRows));
        try {
            List<T> result = new ArrayList<T>();
            while (cursor.moveToNext()) {
                result.add((T) table.read(cursor));
            }
            return result;
        } catch (ReflectiveOperationException e) {
            throw new DbException(e);
        } finally {
            cursor.close();
        }
    }

    private Cursor query(String select, Selector selector, String tail) throws DbException {
        TableInfo table = table(selector.getEntityType());
        WhereBuilder where = selector.getWhereBuilder();
        String sql = select + " FROM " + quote(table.name) + (where == null ? "" : " WHERE " + where.getSql()) + tail;
        try {
            return db.rawQuery(sql, where == null ? null : where.getArgs());
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    /** Reads the entity's table layout and creates the table on first use. */
    private synchronized TableInfo table(Class<?> entityType) throws DbException {
        TableInfo table = tables.get(entityType);
        if (table == null) {
            table = new TableInfo(entityType);
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(table.name)).append(" (");
            for (Map.Entry<String, Field> e : table.columns.entrySet()) {
                Class<?> type = e.getValue().getType();
                sql.append(quote(e.getKey())).append(type == String.class ? " TEXT" : " INTEGER");
                if (e.getValue() == table.id) {
                    sql.append(table.autoIncrement ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
                }
                sql.append(", ");
            }
            sql.setLength(sql.length() - 2);
            try {
                db.execSQL(sql.append(')').toString());
            } catch (SQLException e) {
                throw new DbException(e);
            }
            tables.put(entityType, table);
        }
        return table;
    }

    private static String quote(String name) {
        return '"' + name + '"';
    }

    private static final class TableInfo {
        final Class<?> type;
        final String name;
        final Map<String, Field> columns = new LinkedHashMap<String, Field>();
        Field id;
        String idColumn;
        boolean autoIncrement;

        TableInfo(Class<?> type) throws DbException {
            this.type = type;
            Table t = type.getAnnotation(Table.class);
            name = t != null ? t.name() : type.getSimpleName();
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    Column column = f.getAnnotation(Column.class);
                    boolean isId = f.isAnnotationPresent(Id.class);
                    // Only fields marked @Column or @Id become columns here, whereas xUtils 2.x
                    // also stores unannotated fields of supported types unless they are transient
                    // or static.
                    if (Modifier.isStatic(f.getModifiers()) || (column == null && !isId)) {
                        continue;
                    }
                    Class<?> ft = f.getType();
                    if (ft != String.class && ft != int.class && ft != Integer.class && ft != long.class && ft != Long.class) {
                        throw new DbException("unsupported column type " + ft.getName() + " of " + f.getName());
                    }
                    f.setAccessible(true);
                    String columnName = column != null && column.column().length() > 0 ? column.column() : f.getName();
                    columns.put(columnName, f);
                    if (isId) {
                        id = f;
                        idColumn = columnName;
                        autoIncrement = !f.isAnnotationPresent(NoAutoIncrement.class);
                    }
                }
            }
            // Here a class without an @Id field is rejected, whereas xUtils 2.x falls back to a
            // field named id or _id.
            if (id == null) {
                throw new DbException(type.getName() + " has no @Id field");
            }
        }

        Object get(Field f, Object entity) throws DbException {
            try {
                return f.get(entity);
            } catch (IllegalAccessException e) {
                throw new DbException(e);
            }
        }

        Object read(Cursor cursor) throws ReflectiveOperationException {
            java.lang.reflect.Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object entity = constructor.newInstance();
            for (Map.Entry<String, Field> e : columns.entrySet()) {
                int index = cursor.getColumnIndex(e.getKey());
                Field f = e.getValue();
                Class<?> ft = f.getType();
                if (index < 0 || cursor.isNull(index)) {
                    if (!ft.isPrimitive()) {
                        f.set(entity, null);
                    }
                } else if (ft == String.class) {
                    f.set(entity, cursor.getString(index));
                } else if (ft == long.class || ft == Long.class) {
                    f.set(entity, cursor.getLong(index));
                } else {
                    f.set(entity, cursor.getInt(index));
                }
            }
            return entity;
        }
    }
}
