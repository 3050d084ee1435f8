/*
 * Stores and pages UserBoard rows filtered by app id, account and role. Every filter value passes
 * through String.valueOf, so a null argument matches the literal string "null". A save replaces a
 * row with the same id by deleting it first. The list save reports only the last element's result.
 * Query failures are logged and yield 0 or null.
 */
package com.velberia.ksgkefu.dao;

import android.content.Context;
import android.util.Log;

import com.velberia.ksgkefu.model.UserBoard;
import com.velberia.ksgkefu.model.UserBoardReply;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

public class UserBoardDao extends BaseDao<UserBoard> {

    public UserBoardDao(Context context) {
        super(context);
    }

    /**
     * Counts the same filter that getUserBoardByCondition pages over, so the two can be used
     * together to work out the page count.
     */
    public int getCountUserBoardByCondition(String appId, String account, String role) {
        int result = 0;
        try {
            result = (int) getDb().count(
                    Selector.from(UserBoard.class)
                            .where("app_id", "=", String.valueOf(appId))
                            .and("account", "=", String.valueOf(account)).and("role", "=", String.valueOf(role)));
        } catch (DbException e) {
            Log.i("ggyy1", "ggyy1 exception=" + e.getMessage());
            System.out.println("exception1:" + e.getMessage());
        }
        return result;
    }

    /**
     * Pages are 1-based: limit 20, page 3 gives offset 40, i.e. rows 41 to 60 ordered by tm
     * descending; page 0 gives a negative offset.
     */
    public List<UserBoard<UserBoardReply>> getUserBoardByCondition(String appId, String account, String role, int limit, int page) {
        List<UserBoard<UserBoardReply>> result = null;
        try {
            result = getDb()
                    .findAll(
                            Selector.from(UserBoard.class)
                                    .where("app_id", "=", String.valueOf(appId))
                                    .and("account", "=", String.valueOf(account))
                                    .and("role", "=", String.valueOf(role))
                                    .orderBy("tm", true)
                                    .limit(limit)
                                    .offset((page - 1) * limit));
        } catch (DbException e) {
            Log.i("ggyy", "ggyy exception=" + e.getMessage());
            System.out.println("exception:" + e.getMessage());
        }
        return result;
    }

    public boolean saveUserBoard(UserBoard<UserBoardReply> ub) {
        boolean success = true;
        try {
            if (null != ub) {
                // An existing row with the same id is deleted so the new object replaces it.
                if (isRecordExist("id", "=", ub.id))
                    getDb().delete(ub);
                getDb().save(ub);
            }
        } catch (DbException e) {
            success = false;
        }
        return success;
    }

    public boolean saveUserBoards(List<UserBoard<UserBoardReply>> uc) {
        boolean success = true;
        if (null != uc && uc.size() != 0)
            for (UserBoard<UserBoardReply> ub : uc) {
                // Only the last element's result survives, e.g. fail, ok gives true.
                success = saveUserBoard(ub);
            }
        return success;
    }
}
