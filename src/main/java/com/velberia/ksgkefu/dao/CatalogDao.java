/*
 * Stores and reads Catalog rows keyed by id and grouped by app_id. Saving replaces a row with the
 * same id by deleting it first. The list save reports only the result of the last element. Reads
 * return rows for one app ordered by id, or null when the query fails.
 */
package com.velberia.ksgkefu.dao;

import android.content.Context;
import android.util.Log;

import com.velberia.ksgkefu.model.Catalog;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

public class CatalogDao extends BaseDao<Catalog> {

    public CatalogDao(Context context) {
        super(context);
    }

    public boolean deleteCatalogsByAppId(String appId) {
        try {
            // Returns true even when the delete throws; the error is only logged.
            getDb().delete(Catalog.class, WhereBuilder.b("app_id", "=", appId));
        } catch (DbException e) {
            Log.i("deleteCatalogsByAppId", " exception=" + e.getMessage());
        }
        return true;
    }

    public List<Catalog> getCatalogByCondition(String appId) {
        List<Catalog> result = null;
        try {
            // The true argument to orderBy requests descending order in xUtils' Selector, so the
            // highest id comes first.
            result = getDb()
                    .findAll(
                            Selector.from(Catalog.class)
                                    .where("app_id", "=", String.valueOf(appId)).orderBy("id", true));
        } catch (DbException e) {
            Log.i("ggyy", "ggyy exception=" + e.getMessage());
            System.out.println("exception:" + e.getMessage());
        }
        return result;
    }

    public boolean saveCatalog(Catalog catalog) {
        boolean success = true;
        try {
            if (null != catalog) {
                // Replacement is delete-then-save, so an existing row with this id is overwritten
                // by the new object.
                if (isRecordExist("id", "=", catalog.id))
                    getDb().delete(catalog);
                getDb().save(catalog);
            }
        } catch (DbException e) {
            success = false;
        }
        return success;
    }

    public boolean saveCatalogs(List<Catalog> catalogs) {
        boolean success = true;
        if (null != catalogs && catalogs.size() != 0)
            for (Catalog catalog : catalogs) {
                // Each assignment overwrites the flag, e.g. results ok, fail, ok give true; null
                // or empty input gives true.
                success = saveCatalog(catalog);
            }
        return success;
    }
}
