/*
 * Keeps single string values under fixed keys in table "k", one row per key, so that
 * EventUploader.start can restore them after a restart. put replaces any row with the same key,
 * and a null value clears it. get returns null when the key is missing, cleared or fails to read.
 * The long values are stored as decimal text and read back through getLong, and the page record is
 * stored as one JSON string.
 */
package com.getui.gs.ias.c.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.getui.gs.ias.storage.db.model.PageEvent;
import com.getui.gs.ias.util.Logger;

import org.json.JSONObject;

/**
 * Key/value table "k": the transport key, the config tag, the session flag, the end time of the
 * last report window and a page record kept while the app was in the background. Values are
 * stored through decrypt like the other DAOs' fields.
 */
public class KeyCache extends BaseDao {
	/**
	 * Created lazily by getInstance; the method is synchronized so that two threads get the same
	 * instance.
	 */
	private static KeyCache instance;

	private KeyCache() {
	}

	public static synchronized KeyCache getInstance() {
		if (instance == null) {
			instance = new KeyCache();
		}
		return instance;
	}

	@Override
	String getTableName() {
		return "k";
	}

	@Override
	String getCreateSql() {
		return "create table if not exists k(k text primary key, v blob)";
	}

	private void put(String key, String value) {
		try {
			ContentValues values = new ContentValues();
			values.put("k", key);
			// Values pass through decrypt on the way in and decryptToString on the way out; a null
			// value stores SQL NULL, which get treats as absent.
			values.put("v", value == null ? null : decrypt(value.getBytes()));
			// CONFLICT_REPLACE: saving a key again overwrites its row instead of failing on the
			// primary key.
			helper.getWritableDatabase().insertWithOnConflict(getTableName(), null, values,
					SQLiteDatabase.CONFLICT_REPLACE);
		} catch (Throwable e) {
			Logger.error(e);
		}
	}

	private String get(String key) {
		Cursor cursor = null;
		try {
			cursor = helper.getReadableDatabase().rawQuery("select v from k where k = ?", new String[]{key});
			if (cursor.moveToFirst() && !cursor.isNull(0)) {
				return decryptToString(cursor.getBlob(0));
			}
		} catch (Throwable e) {
			Logger.error(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * For a missing key, get returns null and Long.parseLong throws NumberFormatException, which
	 * gives 0; any non-numeric text also gives 0.
	 */
	private long getLong(String key) {
		try {
			return Long.parseLong(get(key));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public void saveAesKey(String aesKey) {
		put("aesKey", aesKey);
	}

	public String getAesKey() {
		return get("aesKey");
	}

	public void saveSid(String sid) {
		put("sid", sid);
	}

	public String getSid() {
		return get("sid");
	}

	public void saveEtype(String etype) {
		put("etype", etype);
	}

	public String getEtype() {
		return get("etype");
	}

	public void saveExpireTime(long expireTime) {
		put("expire", String.valueOf(expireTime));
	}

	public long getExpireTime() {
		return getLong("expire");
	}

	public void saveTag(String tag) {
		put("tag", tag);
	}

	public String getTag() {
		return get("tag");
	}

	public void saveSessionFlag(String flag) {
		put("session", flag);
	}

	public String getSessionFlag() {
		return get("session");
	}

	public void saveEndTime(long endTime) {
		put("end", String.valueOf(endTime));
	}

	public long getEndTime() {
		return getLong("end");
	}

	/**
	 * Short JSON keys, read back by takePageRecord: i name, j from, e enter, k exit, t title, w
	 * web title, p exit flag.
	 */
	public void cachePageRecord(PageEvent record) {
		try {
			JSONObject json = new JSONObject();
			json.put("i", record.getPageName());
			json.put("j", record.getFrom());
			json.put("e", record.getEnterTime());
			json.put("k", record.getExitTime());
			json.put("t", record.getTitle());
			json.put("w", record.getWebviewTitle());
			json.put("p", record.isExit());
			put("page", json.toString());
		} catch (Throwable e) {
			Logger.error(e);
		}
	}

	/**
	 * Returns the kept page record, or null when none is kept, and clears it.
	 */
	public PageEvent takePageRecord() {
		String value = get("page");
		if (value == null) {
			return null;
		}
		// The record is cleared before parsing, so a record that fails to parse is also dropped
		// and never retried.
		put("page", null);
		try {
			JSONObject json = new JSONObject(value);
			PageEvent record = new PageEvent();
			record.setPageName(json.optString("i", null));
			record.setFrom(json.optString("j", null));
			record.setEnterTime(json.optLong("e"));
			record.setExitTime(json.optLong("k"));
			record.setTitle(json.optString("t", null));
			record.setWebviewTitle(json.optString("w", null));
			// The exit flag was stored as a JSON boolean; optString gives it back as the text
			// "true" or "false".
			record.setExit(json.optString("p", null));
			return record;
		} catch (Throwable e) {
			Logger.error(e);
			return null;
		}
	}
}
