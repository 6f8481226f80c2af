/*
 * Exercises the SDK's SQLite storage directly. Each test resets static SDK state, opens the
 * writable database from the DatabaseHelper singleton, and checks rows written through the DAO
 * singletons two ways: with raw SQL and by reading them back through the same DAOs. The tests
 * cover table creation, encoded storage of event and page names, the key cache and kept reports,
 * the row cap, and schema upgrade and downgrade.
 */
package com.getui.gs.ias.c.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.getui.gs.TestSdk;
import com.getui.gs.ias.c.db.dao.EventDao;
import com.getui.gs.ias.c.db.dao.KeyCache;
import com.getui.gs.ias.c.db.dao.LogDao;
import com.getui.gs.ias.c.db.dao.PageDao;
import com.getui.gs.ias.core.AppContext;
import com.getui.gs.ias.data.db.entity.PageRecordBuilder;
import com.getui.gs.ias.entities.Event;
import com.getui.gs.ias.storage.db.model.PageEvent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    private SQLiteDatabase db;

    @Before
    public void setUp() throws Exception {
        // Reset must come first: it clears the helper and DAO singletons, so getInstance below
        // builds fresh ones rather than reusing another test's.
        TestSdk.reset();
        // These two values match what params() passes as q and v, and the channel read back from a
        // stored event is compared against "ch".
        AppContext.channelId = "ch";
        AppContext.versionName = "1.0";
        // no network: inserts trigger no upload round
        TestSdk.setNetwork(false);
        db = DatabaseHelper.getInstance().getWritableDatabase();
    }

    /**
     * A query filter matching the channel and version set in setUp; the DAO read methods take it
     * as their parameters.
     */
    private HashMap<String, String> params() {
        HashMap<String, String> params = new HashMap<>();
        params.put("q", "ch");
        params.put("v", "1.0");
        return params;
    }

    /**
     * The table name is concatenated into the SQL, so callers can append a where clause, as the
     * cap test does with "e where _id = 1".
     */
    private int count(String table) {
        Cursor cursor = db.rawQuery("select count(*) from " + table, null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    @Test
    public void createsEveryTable() {
        // Opening the database in setUp is enough to create all four tables, and each one starts
        // empty.
        for (String table : new String[]{"k", "p", "e", "l"}) {
            assertEquals(0, count(table));
        }
    }

    @Test
    public void eventIsStoredEncodedAndReadBack() throws Exception {
        Event event = new Event();
        event.setEventId("buy");
        event.setType(13);
        event.setBeginTime(1000);
        event.setJsonObject(new JSONObject().put("price", 5));
        assertTrue(EventDao.getInstance().insertEvent(event, false));

        Cursor raw = db.rawQuery("select i from e", null);
        raw.moveToFirst();
        // The stored blob must differ from the plain bytes of the id, so the column is not written
        // as raw text; the read-back below shows it still decodes to "buy".
        assertFalse(java.util.Arrays.equals("buy".getBytes(), raw.getBlob(0)));
        raw.close();

        List<Event> events = EventDao.getInstance().queryEvents(params());
        assertEquals(1, events.size());
        assertEquals("buy", events.get(0).getEventId());
        assertEquals(13, events.get(0).getType());
        assertEquals(1000, events.get(0).getBeginTime());
        assertEquals(5, events.get(0).getJsonObject().getInt("price"));
        // The event never set a channel, yet it reads back as "ch", the channel set in setUp.
        assertEquals("ch", events.get(0).getQudao());
    }

    @Test
    public void pageIsStoredEncodedAndReadBack() {
        PageEvent page = new PageRecordBuilder().setPageName("a.Main#a.Home").setFrom("a.Login")
                .setEnterTime(10).setExitTime(20).setTitle("Main").setExit("0").build();
        assertTrue(PageDao.getInstance().insertPage(page));

        Cursor raw = db.rawQuery("select i from p", null);
        raw.moveToFirst();
        assertFalse(java.util.Arrays.equals("a.Main#a.Home".getBytes(), raw.getBlob(0)));
        raw.close();

        PageEvent read = (PageEvent) PageDao.getInstance().queryPages(10, params()).get(0);
        assertEquals("a.Main#a.Home", read.getPageName());
        assertEquals("a.Login", read.getFrom());
        assertEquals("Main", read.getTitle());
        // A page built without a WebView title reads back as an empty string, not null.
        assertEquals("", read.getWebviewTitle());
        assertEquals(10, read.getEnterTime());
        assertEquals(20, read.getExitTime());
        assertEquals("0", read.isExit());
    }

    @Test
    public void keyCacheAndKeptReportsRoundTrip() {
        KeyCache.getInstance().saveSid("sid-1");
        KeyCache.getInstance().saveExpireTime(42);
        assertEquals("sid-1", KeyCache.getInstance().getSid());
        assertEquals(42, KeyCache.getInstance().getExpireTime());
        // No tag was ever saved in this freshly reset cache, so getTag gives null.
        assertNull(KeyCache.getInstance().getTag());

        // A report is kept as a numeric type plus a data string; the id read back is what
        // deleteReport needs.
        LogDao.getInstance().insertReport(11, "1|2|3#4");
        Event report = LogDao.getInstance().queryReports().get(0);
        assertEquals(11, report.getType());
        assertEquals("1|2|3#4", report.getData());
        LogDao.getInstance().deleteReport(report.getId());
        assertTrue(LogDao.getInstance().queryReports().isEmpty());
    }

    @Test
    public void rowsPastTheCapDropTheOldest() {
        // Fills both tables to 2000 rows with raw SQL in a single transaction, bypassing the DAOs.
        // In an empty table the first row gets _id 1, so that row is the oldest.
        db.beginTransaction();
        for (int i = 0; i < 2000; i++) {
            db.execSQL("insert into e(y, b, g, q, v) values (1, ?, '0', 'ch', '1.0')", new Object[]{i + 1});
            db.execSQL("insert into p(e, k, q, v) values ('1', 2, 'ch', '1.0')");
        }
        db.setTransactionSuccessful();
        db.endTransaction();

        Event click = new Event();
        click.setEventId("x");
        click.setType(1);
        click.setBeginTime(5000);
        // One more insert through each DAO would make 2001 rows. The asserts below expect the
        // count to stay at 2000, with the row at _id 1 gone.
        EventDao.getInstance().insertEvent(click, false);
        PageDao.getInstance().insertPage(new PageRecordBuilder().setPageName("p").build());

        assertEquals(2000, count("e"));
        assertEquals(2000, count("p"));
        assertEquals(0, count("e where _id = 1"));
        assertEquals(0, count("p where _id = 1"));
    }

    @Test
    public void upgradeAndDowngradeRecreateTablesButKeepKeyCache() {
        KeyCache.getInstance().saveAesKey("kept");
        db.execSQL("insert into p(e) values ('1')");
        db.execSQL("insert into e(y) values (1)");
        LogDao.getInstance().insertReport(8, "r");

        // 5 to 6 is an upgrade and 7 to 6 a downgrade. Both are expected to empty tables p, e and
        // l while the AES key saved in the key cache survives.
        DatabaseHelper.getInstance().onUpgrade(db, 5, 6);
        assertEquals(0, count("p") + count("e") + count("l"));
        assertEquals("kept", KeyCache.getInstance().getAesKey());

        db.execSQL("insert into e(y) values (1)");
        DatabaseHelper.getInstance().onDowngrade(db, 7, 6);
        assertEquals(0, count("e"));
        assertEquals("kept", KeyCache.getInstance().getAesKey());
    }
}
