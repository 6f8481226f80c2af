/*
 * Gives each DAO singleton the shared DatabaseHelper and create and drop helpers driven by the
 * subclass's table name and create SQL. It also provides a byte transform with a fixed key, which
 * subclasses apply to text before writing it and to blobs after reading them.
 */
package com.getui.gs.ias.c.db.dao;

import android.database.sqlite.SQLiteDatabase;

import com.getui.gs.ias.c.db.DatabaseHelper;
import com.getui.gs.ias.util.CipherUtil;

public abstract class BaseDao {

	protected DatabaseHelper helper;

	protected BaseDao() {
		helper = DatabaseHelper.getInstance();
	}

	abstract String getTableName();

	protected String getDropSql() {
		return "drop table if exists " + getTableName();
	}

	abstract String getCreateSql();

	protected byte[] decrypt(final byte[] blob) {
		return CipherUtil.decrypt(blob, "YOUR_DB_KEY");
	}

	/**
	 * Decodes with the platform default charset, which matches the plain getBytes() calls the
	 * subclasses make before storing.
	 */
	protected String decryptToString(final byte[] blob) {
		return new String(decrypt(blob));
	}

	public void createTable(final SQLiteDatabase db) {
		db.execSQL(getCreateSql());
	}

	public void dropTable(final SQLiteDatabase db) {
		db.execSQL(getDropSql());
	}

}
