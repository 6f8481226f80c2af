/*
 * Stores reports as rows of type plus data in table "l" for ServerApi.upload to send again.
 * EventUploader inserts time reports as type 11 and event reports as type 8. Each upload round
 * reads them all, oldest first, and deletes each row by its id once the server takes it.
 */
package com.getui.gs.ias.c.db.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.getui.gs.ias.entities.Event;
import com.getui.gs.ias.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Table "l": time and event reports that could not be sent, kept until a later upload round
 * sends them.
 */
public class LogDao extends BaseDao {
	private static LogDao instance;

	private LogDao() {
	}

	public static synchronized LogDao getInstance() {
		if (instance == null) {
			instance = new LogDao();
		}
		return instance;
	}

	@Override
	String getTableName() {
		return "l";
	}

	@Override
	String getCreateSql() {
		return "create table if not exists l(_id integer primary key autoincrement, t integer, d blob)";
	}

	public void insertReport(int type, String data) {
		try {
			ContentValues values = new ContentValues();
			values.put("t", type);
			// Null data throws here and is logged, so nothing is stored.
			values.put("d", decrypt(data.getBytes()));
			helper.getWritableDatabase().insert(getTableName(), null, values);
		} catch (Throwable e) {
			Logger.error(e);
		}
	}

	/**
	 * The kept reports, oldest first, each as an event holding its row id, type and data.
	 */
	public List<Event> queryReports() {
		List<Event> reports = new ArrayList<>();
		Cursor cursor = null;
		try {
			// Autoincrement ids follow insertion order; if a read fails, the rows read so far are
			// still returned.
			cursor = helper.getReadableDatabase().rawQuery("select _id, t, d from l order by _id", new String[]{});
			while (cursor.moveToNext()) {
				Event report = new Event();
				report.setId(cursor.getInt(0));
				report.setType(cursor.getInt(1));
				report.setData(decryptToString(cursor.getBlob(2)));
				reports.add(report);
			}
		} catch (Throwable e) {
			Logger.error(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return reports;
	}

	public void deleteReport(int id) {
		try {
			// Deleting an id that is not there changes nothing.
			helper.getWritableDatabase().delete(getTableName(), "_id = ?", new String[]{String.valueOf(id)});
		} catch (Throwable e) {
			Logger.error(e);
		}
	}
}
