/*
 * Stores and pages UserConversation rows filtered by app id, account and roleid, newest msg_tm
 * first. Unlike the board and catalog DAOs, a save keeps an existing row with the same id and
 * skips the new one. The list save reports only the last element's result. Query failures are
 * logged and give 0 or null, and String.valueOf makes null filters match "null".
 */
package com.velberia.ksgkefu.dao;

import android.content.Context;
import android.util.Log;

import com.velberia.ksgkefu.model.UserConversation;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

public class UserConversationDao extends BaseDao<UserConversation> {

	public UserConversationDao(Context context) {
		super(context);
	}

	/**
	 * Uses the same three filters as the paged query, so the total fits its page math.
	 */
	public int getCountUserConversationsByCondition(String appId, String account, String roleId) {
		int result = 0;
		try {
			result = (int) getDb().count(
					Selector.from(UserConversation.class)
							.where("app_id", "=", String.valueOf(appId))
							.and("account", "=", String.valueOf(account)).and("roleid", "=", String.valueOf(roleId)));
		} catch (DbException e) {
			Log.i("ggyy1", "ggyy1 exception=" + e.getMessage());
			System.out.println("exception1:" + e.getMessage());
		}
		return result;
	}

	/**
	 * The page number is 1-based: limit 10, page 2 gives offset 10, i.e. rows 11 to 20.
	 */
	public List<UserConversation> getUserConversationsByCondition(String appId, String account, String roleId, int limit, int page) {
		List<UserConversation> result = null;
		try {
			result = getDb()
					.findAll(
							Selector.from(UserConversation.class)
									.where("app_id", "=", String.valueOf(appId))
									.and("account", "=", String.valueOf(account))
									.and("roleid", "=", String.valueOf(roleId))
									.orderBy("msg_tm", true)
									.limit(limit)
									.offset((page - 1) * limit));
		} catch (DbException e) {
			Log.i("ggyy", "ggyy exception=" + e.getMessage());
			System.out.println("exception:" + e.getMessage());
		}
		return result;
	}

	public boolean saveUserConversation(UserConversation uc) {
		boolean success = true;
		try {
			// A duplicate id is skipped rather than replaced and still counts as success.
			if (null != uc && !isRecordExist("id", "=", uc.id))
				getDb().save(uc);
		} catch (DbException e) {
			success = false;
		}
		return success;
	}

	public boolean saveUserConversations(List<UserConversation> uc) {
		boolean success = true;
		if (null != uc && uc.size() != 0)
			for (UserConversation c : uc) {
				// Each result overwrites the flag, so only the last conversation decides it.
				success = saveUserConversation(c);
			}
		return success;
	}
}
