/*
 * Generic base for xUtils-backed DAOs. The constructor finds the entity class from the subclass's
 * declared type argument, and getDb fetches the handle through ClientUtil on each call. On that
 * class it offers a row count and an existence check. Both swallow DbException and fall back to 0
 * or false, so callers cannot tell a failure from an empty table.
 */
package com.velberia.ksgkefu.dao;

import android.content.Context;

import com.velberia.ksgkefu.util.ClientUtil;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.ParameterizedType;

/**
 * 数据库操作抽象类
 * 此抽象类主要提供一些公共的操作和任务
 *
 * @param <T> 操作的数据实体类型
 */
public abstract class BaseDao<T> {

    private Class<T> entityClass;
    protected Context mContext;

    public BaseDao(Context context) {
        // Works only when the direct superclass is BaseDao with a concrete type argument, as in
        // CatalogDao extends BaseDao<Catalog>.
        this.entityClass = (Class<T>) ((ParameterizedType) getClass()
                .getGenericSuperclass()).getActualTypeArguments()[0];
        this.mContext = context;
    }

    /**
     * 获取数据库操作实例工具类
     *
     * @return 数据库操作实例
     */
    protected DbUtils getDb() {
        return ClientUtil.getDb(mContext);
    }

    /**
     * 获取数据实体对应的Class对象
     *
     * @return Class<T>返回数据实体对应的Class对象
     */
    protected Class<T> getEntityClass() {
        return entityClass;
    }

    /**
     * 获取数据库中指定表（由数据实体类型决定）的记录数
     *
     * @return 返回指定数据实体表的记录数
     */
    public int getRecordCount() {
        int result = 0;
        try {
            // The library's long count is narrowed to int.
            result = (int) getDb().count(entityClass);
        } catch (DbException e) {
        }
        return result;
    }

    /**
     * 检查是否已经存在指定功能字段上功能值的记录
     *
     * @param column 指定的功能字段名称
     * @param op     比较运算符
     * @param value  指定的功能字段值
     * @return 存在返回true，否则false
     */
    public boolean isRecordExist(String column, String op, Object value) {
        boolean exist = false;
        try {
            // Fetches at most the first matching row; any match, e.g. id = 5 found once, gives
            // true.
            T find = getDb().findFirst(
                    Selector.from(entityClass).where(column, op, value));
            if (null != find)
                exist = true;
        } catch (DbException e) {
        }
        return exist;
    }
}
