/*
 * Stores analytics events in table "e" and hands them back for upload. insertEvent writes one row
 * tagged with AppContext's channel and version plus a hold-back flag in column g, trims the table
 * to about 2000 eligible rows, and calls EventUploader when the network is up. A row is eligible
 * for queryEvents and countEvents when g is not "1" or its begin time is more than 10 seconds old.
 * markEventsSent resets g to "0", and the delete methods remove rows by id list, by begin time or
 * by age.
 */
package com.getui.gs.ias.c.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.getui.gs.ias.core.AppContext;
import com.getui.gs.ias.core.EventUploader;
import com.getui.gs.ias.util.Logger;
import com.getui.gs.ias.util.NetworkUtil;
import com.getui.gs.ias.entities.Event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class EventDao extends BaseDao {

	private EventDao() {

	}

	public synchronized static EventDao getInstance() {
		if (instance == null) {
			instance = new EventDao();
		}
		return instance;
	}

	@Override
	String getTableName() {
		return "e";
	}

	@Override
	String getCreateSql() {
		return "create table if not exists e(_id integer primary key autoincrement, i text, b text, e text, y integer, p text, d text,c text, q text, v text,ex text,g text)";

	}

	/**
	 * Returns false without writing when the SDK is disabled, and also returns false on any
	 * exception. Optional fields that are empty, non-positive or -1 are left out, so their columns
	 * stay NULL.
	 */
	public boolean insertEvent(Event event, boolean holdBack) {
		try {
			if (!AppContext.sdkEnabled) {
				return false;
			}
			String eventId = event.getEventId();
			long beginTime = event.getBeginTime();
			long endTime = event.getEndTime();
			int type = event.getType();
			JSONObject pageInfoJson = event.getJsonObject();
			String eventData = event.getData();

			int category = event.getCategory();
			// Type 1 keeps only category 1; any other category, for example 5, is stored as 0.
			if (type == 1 && category != 1) {
				category = 0;
			}
			ContentValues values = new ContentValues();
			if (!TextUtils.isEmpty(eventId)) {
				// The id, page JSON and data go through BaseDao's byte transform and are stored as
				// blobs; queryEvents reverses them with decryptToString.
				values.put("i", decrypt(eventId.getBytes()));
			}

			if (beginTime > 0) {
				values.put("b", beginTime);
			}

			if (endTime > 0) {
				values.put("e", endTime);
			}

			if (type != -1) {
				values.put("y", type);
			}

			if (category != -1) {
				values.put("c", category);
			}

			if (pageInfoJson != null) {
				values.put("p", decrypt(pageInfoJson.toString().getBytes()));
			}

			if (!TextUtils.isEmpty(eventData)) {
				values.put("d", decrypt(eventData.getBytes()));
			}

			if (!TextUtils.isEmpty(AppContext.channelId)) {
				values.put("q", AppContext.channelId);
			}

			if (!TextUtils.isEmpty(AppContext.versionName)) {
				values.put("v", AppContext.versionName);
			}

			// With "1", the row stays out of queryEvents and countEvents until 10 seconds after
			// its begin time, unless markEventsSent resets it first.
			if (holdBack) {
				values.put("g", "1");
			} else {
				values.put("g", "0");
			}

			Logger.info("save channelId: " + AppContext.channelId + " and versionName: " + AppContext.versionName);
			long rowId = helper.getWritableDatabase().insert("e", null, values);

			// these types are stored but skip the size check and the upload trigger
			if (type == 13 || type == 15 || type == 14) {
				return true;
			}

			// 插入成功，尝试上传
			if (rowId > 0) {
				// 数据库中数据量超过指定条数，先删除
				int count = countEvents();
				// The count covers only eligible rows, but the delete removes the lowest _id rows
				// whatever their flag. For example, 2005 eligible rows removes 5 rows, and exactly
				// 2000 removes none.
				if (count >= 2000) {
					getInstance().deleteOldestEvents(count - 2000);
				}
				if (NetworkUtil.isNetworkConnected(AppContext.context)) {
					EventUploader.getInstance().tryUpload();
				}
			}

			return rowId > 0;
		} catch (Exception e) {
			Logger.error(e);
		}
		return false;
	}

	/**
	 * Expects a map holding "q" and "v", such as getChannelVersions returns. Returns at most
	 * AppContext.eventQueryLimit eligible rows for that pair; if an error occurs, reading stops
	 * and the events parsed so far are returned.
	 */
	public List queryEvents(HashMap channelVersion) {
		Cursor cursor = null;
		List list = null;
		try {
			list = new ArrayList();
			// rows flagged "1" are only picked up once they are older than 10 seconds
			long cutoff = System.currentTimeMillis() - 10 * 1000;
			cursor = helper.getReadableDatabase().rawQuery("select *from e where q = ? and v = ? and ((g != ?) or (b < " + cutoff + ")) limit ?",
					new String[]{(String) channelVersion.get("q"), (String) channelVersion.get("v"), "1", AppContext.eventQueryLimit + ""});
		
			if (cursor != null) {
				while (cursor.moveToNext()) {
					// Reads _id, i, b, e, y, p, d, c, q and v by position in table order; ex and g
					// are not read.
					int columnIndex = 0;
					Event event = new Event();
					int id = cursor.getInt(columnIndex++);
					byte[] eventIdBytes = cursor.getBlob(columnIndex++);
					long beginTime = cursor.getLong(columnIndex++);
					long endTime = cursor.getLong(columnIndex++);
					int type = cursor.getInt(columnIndex++);
					byte[] pageInfoBytes = cursor.getBlob(columnIndex++);
					byte[] eventDataBytes = cursor.getBlob(columnIndex++);
					int category = cursor.getInt(columnIndex++);
					String qudao = cursor.getString(columnIndex++);
					String version = cursor.getString(columnIndex++);

					if (id != -1) {
						event.setId(id);
					}
					if (eventIdBytes != null) {
						event.setEventId(decryptToString(eventIdBytes));
					}
					if (beginTime > 0) {
						event.setBeginTime(beginTime);
					}
					if (endTime > 0) {
						event.setEndTime(endTime);
					}
					if (type != -1) {
						event.setType(type);
					}

					if (category != -1) {
						event.setCategory(category);
					}

					if (null != pageInfoBytes) {
						try {
							// A page blob that does not parse as JSON is logged, and the event is
							// still added without it.
							event.setJsonObject(new JSONObject(decryptToString(pageInfoBytes)));
						} catch (Exception e) {
							Logger.error(e);
						}
					}
					if (eventDataBytes != null) {
						event.setData(decryptToString(eventDataBytes));
					}
					if(qudao!=null){
						event.setQudao(qudao);
					}
					if(version!=null){
						event.setVersion(version);
					}
					list.add(event);
				}
			}

		} catch (Exception e) {
			Logger.error(e);
		} finally {
			try {
				if (cursor != null)
					cursor.close();
			} catch (Throwable throwable) {
				Logger.error(throwable);
			}
		}

		return list;
	}

	/**
	 * Builds a clause such as "_id IN (3,7,9)". An empty list makes substring throw, which is
	 * logged, and nothing is deleted. The method returns true even when the delete fails.
	 */
	public boolean deleteEvents(final List list) {
		try {
			StringBuilder sb = new StringBuilder();
			for (Integer id : (List<Integer>) list) {
				sb.append(id).append(",");
			}
			String sql = "_id IN ("+sb.toString().substring(0, sb.toString().length() - 1)+")";
			helper.getWritableDatabase().delete(getTableName(), sql, new String[] {});
		} catch (Exception e) {
			Logger.error(e);
		}

		return true;
	}

	public boolean deleteEventsByBeginTime(final long beginTime) {
		try {
			// Deletes every row whose b equals beginTime, so events that share a begin time are
			// removed together.
			helper.getWritableDatabase().delete(getTableName(), "b IN (" + beginTime + ")", new String[] {});
		} catch (Exception e) {
			Logger.error(e);
		}

		return true;
	}

	public int countEvents() {
		int count = 0;

		Cursor cursor = null;
		try {
			long cutoff = System.currentTimeMillis() - 10 * 1000;
			// Applies the same eligibility filter as queryEvents, but across all channels and
			// versions; returns 0 on error.
			String sql = "SELECT COUNT(*) FROM " + getTableName() + " where ((g != ?) or (b < " + cutoff + ")) ";
			cursor = helper.getReadableDatabase().rawQuery(sql, new String[] {"1"});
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

	/**
	 * 获取渠道号和版本号
	 */
	public HashMap getChannelVersions() {
		HashMap<String, String> map = new HashMap<String, String>();
		Cursor cursor = null;
		try {
			// Keeps only the last row of the grouped result, so one channel/version pair is
			// returned per call; an empty table gives an empty map.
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

	public void deleteOldestEvents(final int limit) {
		try {
			// Removes the limit rows with the lowest _id, which autoincrement makes the earliest
			// inserted.
			String sql = "_id in (select _id from " + getTableName() + " order by _id ASC limit ?)";
			helper.getWritableDatabase().delete(getTableName(), sql, new String[] {String.valueOf(limit)});
			Logger.info("--- count count count ---");
		} catch (Throwable e) {
			Logger.error(e);
		}
	}

	public void markEventsSent(final long beginTime) {
		try {
			StringBuffer sql=new StringBuffer();
			sql.append("UPDATE ")
					.append(getTableName())
					.append(" SET ")
					.append("g")
					.append(" = ? ")
					.append("WHERE ")
					.append("b")
					.append(" = ?");
			// Sets g to "0" on every row with this begin time, which makes those rows eligible at
			// once regardless of their age.
			helper.getWritableDatabase().execSQL(sql.toString(),new String[]{"0",String.valueOf(beginTime)});
		} catch (Throwable e) {
			Logger.error(e);
		}
	}

	private static EventDao instance;

}
