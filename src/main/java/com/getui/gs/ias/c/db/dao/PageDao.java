/*
 * Stores page-visit records in table "p". insertPage writes one row tagged with AppContext's
 * channel and version, caps the table near 2000 rows and calls EventUploader when the network is
 * up. getChannelVersions picks a channel/version pair, queryPages reads the matching rows through
 * parsePage, and deletePages removes them by row id in one transaction. The page name, source,
 * title and webview title pass through BaseDao's byte transform on write, and parsePage reverses
 * it.
 */
package com.getui.gs.ias.c.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.getui.gs.ias.storage.db.model.PageEvent;
import com.getui.gs.ias.core.AppContext;
import com.getui.gs.ias.core.EventUploader;
import com.getui.gs.ias.util.Logger;
import com.getui.gs.ias.util.NetworkUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PageDao extends BaseDao {
	private PageDao() {

	}

	/**
	 * Creates the singleton lazily with double-checked locking; the constructor gets the shared
	 * DatabaseHelper through BaseDao.
	 */
	public static PageDao getInstance() {
		if (instance == null) {
			synchronized (PageDao.class) {
				if (instance == null) {
					instance = new PageDao();
				}
			}
		}

		return instance;
	}

	/**
	 * Unlike EventDao.insertEvent, this does not check AppContext.sdkEnabled. Returns false if an
	 * error occurs or the insert fails.
	 */
	public boolean insertPage(PageEvent pageEvent) {
		try {
			ContentValues values = new ContentValues();
			// The enter time is stored as decimal text, and parsePage reads it back with getLong.
			values.put("e", String.valueOf(pageEvent.getEnterTime()));
			String pageName = pageEvent.getPageName();
			if (!TextUtils.isEmpty(pageName)) {
				values.put("i", decrypt(pageName.getBytes()));
				Logger.info("page... pageName insert: " + pageName);
			}

			if (!TextUtils.isEmpty(pageEvent.getFrom())) {
				values.put("j", decrypt(pageEvent.getFrom().getBytes()));
				Logger.info("page... from insert: " + pageEvent.getFrom());
			} else {
				// A missing source is stored as the transformed string "null", and parsePage hands
				// it back as "null". A missing webview title is stored the same way, but parsePage
				// turns it into "".
				values.put("j", decrypt("null".getBytes()));
			}
			values.put("k", pageEvent.getExitTime());
			String title = pageEvent.getTitle();
			if (!TextUtils.isEmpty(title)) {
				values.put("t", decrypt(title.getBytes()));
			}
			String webviewTitle = pageEvent.getWebviewTitle();
			if (!TextUtils.isEmpty(webviewTitle)) {
				values.put("w", decrypt(webviewTitle.getBytes()));
				Logger.info("page... webview insert: " + webviewTitle);
			} else {
				values.put("w", decrypt("null".getBytes()));
			}
			values.put("p", pageEvent.isExit());

			if (!TextUtils.isEmpty(AppContext.channelId)) {
				values.put("q", AppContext.channelId);
			}

			if (!TextUtils.isEmpty(AppContext.versionName)) {
				values.put("v", AppContext.versionName);
			}

			Logger.info("page... 上条记录界面的时间间隔为: " + (pageEvent.getExitTime() - pageEvent.getEnterTime()) + " 毫秒，isExit 字段为: "
					+ pageEvent.isExit());
			long rowId = helper.getWritableDatabase().insert("p", null, values);

			// 如果数据库数据量超过指定条数，先删除最旧的数据
			if (rowId > 0) {
				int countPages = countPages();
				// Trimming starts only above 2000 rows; for example, 2003 rows removes the 3
				// oldest. EventDao trims at 2000 or more, and countPages counts every row with no
				// filter.
				if (countPages > 2000) {
					getInstance().deleteOldestPages(countPages - 2000);
				}
				if (NetworkUtil.isNetworkConnected(AppContext.context)) {
					EventUploader.getInstance().tryUpload();
				}
			}
			return rowId > 0;
		} catch (Throwable e) {
			Logger.error(e);
		}

		return false;
	}

	/*
	 * 查询指定数量的pages
	 */
	public List queryPages(int limit, HashMap channelVersion) {
		Cursor cursor = null;
		try {
			List pageList = new ArrayList();
			cursor = helper.getReadableDatabase().rawQuery("select *from p where q = ? and v =  ?  limit ?",
					new String[]{(String) channelVersion.get("q"), (String) channelVersion.get("v"), limit + ""});

			if (cursor != null && cursor.moveToFirst()) {
				do {
					pageList.add(parsePage(cursor));
				} while (cursor.moveToNext());
			}

			return pageList;
		} catch (Throwable e) {
			Logger.error(e);
		} finally {
			try {
				if (cursor != null)
					cursor.close();
			} catch (Throwable throwable) {
				Logger.error(throwable);
			}
		}

		return null;
	}

	/*
	 * 删除指定的page集合，在一个事务内处理
	 */
	public void deletePages(List pageList) {
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			db.beginTransaction();
			for (PageEvent pageEvent : (List<PageEvent>) pageList) {
				deletePage(pageEvent.getId());
			}
			db.setTransactionSuccessful();

		} catch (Throwable e) {
			Logger.error(e);
		} finally {
			if (db != null) {
				db.endTransaction();
			}
		}
	}

	private void deletePage(long id) {
		try {
			// rowid is an alias of the integer primary key _id, so this matches the id that
			// parsePage sets.
			helper.getWritableDatabase().delete(getTableName(), "rowid=?", new String[] {id + ""});
		} catch (Throwable e) {
			Logger.error(e);
		}
	}

	private PageEvent parsePage(final Cursor cursor) {
		PageEvent pageEvent = new PageEvent();
		// Column 0 is _id, because the query selects * in table order.
		long rowId = cursor.getLong(0);
		long enterTime = cursor.getLong(cursor.getColumnIndexOrThrow("e"));
		long exitTime = cursor.getLong(cursor.getColumnIndexOrThrow("k"));
		String isExit = cursor.getString(cursor.getColumnIndexOrThrow("p"));
		byte[] pageNameBlob = cursor.getBlob(cursor.getColumnIndexOrThrow("i"));
		byte[] fromBlob = cursor.getBlob(cursor.getColumnIndexOrThrow("j"));
		// The optional columns use getColumnIndex, which returns -1 when the column is absent; the
		// required columns use getColumnIndexOrThrow.
		byte[] titleBlob = cursor.getBlob(cursor.getColumnIndex("t"));
		byte[] webViewTitleBlob = cursor.getBlob(cursor.getColumnIndex("w"));
		// The channel and version are read only for the debug log and are not set on the returned
		// PageEvent.
		String qudao= cursor.getString(cursor.getColumnIndex("q"));
		String version= cursor.getString(cursor.getColumnIndex("v"));
		String title = "";
		if (titleBlob != null) {
			title = decryptToString(titleBlob);
			pageEvent.setTitle(title);
		}
		String webviewTitle = "";
		if (webViewTitleBlob != null) {
			webviewTitle = decryptToString(webViewTitleBlob);
			pageEvent.setWebviewTitle(webviewTitle);
		}
		// Decodes the blob a second time to compare it; a stored "null" resets the webview title
		// set just above to "".
		if (null != webViewTitleBlob && decryptToString(webViewTitleBlob).equals("null")) {
			pageEvent.setWebviewTitle("");
		}
		String from = "";
		if (fromBlob != null) {
			from = decryptToString(fromBlob);
		}
		String pageName = "";
		if (pageNameBlob != null) {
			pageName = decryptToString(pageNameBlob);
			pageEvent.setPageName(pageName);
		}

		pageEvent.setId(rowId);
		pageEvent.setEnterTime(enterTime);
		pageEvent.setExitTime(exitTime);
		pageEvent.setFrom(from);
		pageEvent.setExit(isExit);
		Logger.debug("read page event from db," + "rowId :" + rowId + ",from :" + from + ",pageName : " + pageName + ",title : " + title + ",webview title : " + webviewTitle
				+ ",entertime : " + enterTime + ",exittime : " + exitTime, ",isExit :" + isExit + ",qudao : " + qudao + ",version : " +
				version);
		return pageEvent;
	}

	/**
	 * 获取渠道号和版本号
	 */
	public HashMap getChannelVersions() {
		HashMap<String, String> map = new HashMap<String, String>();
		Cursor cursor = null;
		try {
			// Works the same way as EventDao's version: only the last grouped row is kept, and an
			// empty table gives an empty map.
			String sql = "SELECT q,v FROM " + getTableName() + " GROUP BY q,v";
			cursor = helper.getReadableDatabase().rawQuery(sql, new String[] {});
			if (cursor != null && cursor.moveToLast()) {
				map.put("q",cursor.getString(0));
				map.put("v",cursor.getString(1));
			}
		} catch (Throwable e) {
			Logger.error(e);
		} finally {
			try {
				if (cursor != null)
					cursor.close();
			} catch (Throwable throwable) {
				Logger.error(throwable);
			}
		}

		return map;
	}

	public void deleteOldestPages(final int limit) {
		try {
			// Deletes the limit rows with the lowest _id, which are the earliest inserted.
			String sql = "_id in (select _id from " + getTableName() + " order by _id ASC limit ?)";
			helper.getWritableDatabase().delete(getTableName(), sql, new String[] {String.valueOf(limit)});
			Logger.info("--- pageEventDao clearOutTimeData count ---"+limit);
		} catch (Throwable e) {
			Logger.error(e);
		}
	}

	public int countPages() {
		int count = 0;

		Cursor cursor = null;
		try {
			// Counts every row in the table; returns 0 on error.
			String sql = "SELECT COUNT(*) FROM " + getTableName() + " where 1=1";
			cursor = helper.getReadableDatabase().rawQuery(sql, new String[] {});
			if (cursor != null && cursor.moveToLast()) {
				count = cursor.getInt(0);
			}
		} catch (Throwable e) {
			Logger.error(e);
		} finally {
			try {
				if (cursor != null)
					cursor.close();
			} catch (Throwable throwable) {
				Logger.error(throwable);
			}
		}

		return count;
	}

	@Override
	String getTableName() {
		return "p";
	}

	@Override
	String getCreateSql() {
		return "create table if not exists p(_id integer primary key autoincrement, e text, i text, t text, w text, p text, j text, k text,q text,v text)";
	}

	private static PageDao instance;
}
