/*
 * Opens the "ias.db" SQLite database at schema version 6 through one shared helper, which each DAO
 * fetches in its constructor. onCreate builds the key-cache, page, event and log tables in one
 * transaction. onUpgrade and onDowngrade drop the page, log and event tables and then run onCreate
 * again, so any version change discards the rows stored in those tables.
 */
package com.getui.gs.ias.c.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.getui.gs.ias.c.db.dao.EventDao;
import com.getui.gs.ias.c.db.dao.KeyCache;
import com.getui.gs.ias.c.db.dao.LogDao;
import com.getui.gs.ias.c.db.dao.PageDao;
import com.getui.gs.ias.core.AppContext;
import com.getui.gs.ias.util.Logger;

public class DatabaseHelper extends SQLiteOpenHelper {

	public DatabaseHelper(Context context) {
		super(context, "ias.db", null, 6);
	}

	/**
	 * Builds the helper lazily with double-checked locking. AppContext.context must be set before
	 * the first call, because it is the context passed to the constructor.
	 */
	public static DatabaseHelper getInstance() {
		if (instance == null) {
			synchronized (DatabaseHelper.class) {
				if (instance == null) {
					instance = new DatabaseHelper(AppContext.context);
				}
			}
		}

		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
		// If any createTable throws, setTransactionSuccessful is never reached, so endTransaction
		// rolls back every table created so far; the error is logged and not rethrown.
		try {
			sqLiteDatabase.beginTransaction();

			KeyCache.getInstance().createTable(sqLiteDatabase);
			PageDao.getInstance().createTable(sqLiteDatabase);
			EventDao.getInstance().createTable(sqLiteDatabase);
			LogDao.getInstance().createTable(sqLiteDatabase);

			Logger.info("DBHelper create tables success!");

			sqLiteDatabase.setTransactionSuccessful();
		} catch (Throwable e) {
			Logger.info("DBHelper create tables failed!");
		} finally {
			sqLiteDatabase.endTransaction();
		}
	}

	@Override
	public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {

		Logger.info("DBHelper drop all tables!");

		// Each drop has its own try, so one failure still lets the others run. The key-cache table
		// is not dropped, and its create-if-not-exists in onCreate leaves it as it is.
		try {
			PageDao.getInstance().dropTable(db);
		} catch (Throwable e) {
			Logger.error(e);
		}

		try {
			LogDao.getInstance().dropTable(db);
		} catch (Exception e) {
			Logger.error(e);
		}

		try {
			EventDao.getInstance().dropTable(db);
		} catch (Exception e) {
			Logger.error(e);
		}

		onCreate(db);

	}

	@Override
	public void onDowngrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
		// onUpgrade ignores both version numbers, so swapping them here still drops and recreates
		// the same tables.
		onUpgrade(db, newVersion, oldVersion);
	}

	private static volatile DatabaseHelper instance;
}
