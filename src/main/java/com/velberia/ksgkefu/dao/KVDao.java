/*
 * Wraps one SharedPreferences file with typed get and save. Boolean, Integer, Byte, Long, Float
 * and String use the native slots. Other types are stored as Base64Util-encoded strings. A single
 * editor created in the constructor is reused, and every write commits at once.
 */
package com.velberia.ksgkefu.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.velberia.ksgkefu.util.Base64Util;
import com.velberia.ksgkefu.util.Utility;

import java.util.Map;

public class KVDao {

	private SharedPreferences kv;
	private Editor editor;

	public KVDao(Context context, String name) {
		kv = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		editor = kv.edit();
	}

	public KVDao(Context context, String name, int mode) {
		kv = context.getSharedPreferences(name, mode);
		editor = kv.edit();
	}

	public void delete(String key) {
		editor.remove(key);
		editor.commit();
	}

	/**
	 * The default must match clazz: Boolean for Boolean, a Number for Integer, Byte or Float, Long
	 * for Long, and String for String.
	 */
	public <T> T get(String key, Class<T> clazz, Object value) {
		if (clazz == Boolean.class) {
			value = kv.getBoolean(key, (Boolean) value);
		} else if ((clazz == Integer.class) || (clazz == Byte.class)) {
			// A Byte shares the int slot because save stores it as an int, and Utility.convert
			// turns the int back to the requested type.
			value = kv.getInt(key, ((Number) value).intValue());
		} else if (clazz == Long.class) {
			value = kv.getLong(key, (Long) value);
		} else if (clazz == Float.class) {
			value = kv.getFloat(key, ((Number) value).floatValue());
		} else if (clazz == String.class) {
			value = kv.getString(key, (String) value);
		} else {
			// 其他类型以Base64编码的字符串存放，解码结果不再转换
			String base64 = kv.getString(key, null);
			// A missing key returns the given default unchanged; a stored string is decoded
			// straight into clazz.
			return (T) (base64 != null ? Base64Util.decode(base64, clazz) : value);
		}
		return (T) Utility.convert(value, clazz);
	}

	public Map<String, ?> getAll() {
		return kv.getAll();
	}

	public void save(String key, Object value) {
		// A null value removes the key; types not listed, e.g. a Double, go to the Base64 branch.
		if (value == null)
			editor.remove(key);
		else if (value instanceof Boolean)
			editor.putBoolean(key, (Boolean) value);
		else if (value instanceof Integer || value instanceof Byte)
			editor.putInt(key, ((Number) value).intValue());
		else if (value instanceof Long)
			editor.putLong(key, (Long) value);
		else if (value instanceof Float)
			editor.putFloat(key, (Float) value);
		else if (value instanceof String)
			editor.putString(key, (String) value);
		else
			editor.putString(key, Base64Util.encode(value));
		// commit writes synchronously, so the value is on disk when save returns.
		editor.commit();
	}
}
