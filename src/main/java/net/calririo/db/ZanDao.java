/*
 * Stores the users who liked a record in the zan table, grouped by recordid, building each row
 * with ZanDatabaseBuilder. Saving replaces a record's rows by deleting them all and then inserting
 * the new list, with no transaction around the two steps.
 */
package net.calririo.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.calririo.entities.ZanEntity;

public class ZanDao implements IZanDao {
    private DBAdapter mDBAdapter;
    private SQLiteDatabase mDb;

    public ZanDao(DBAdapter dbAdapter) {
        mDBAdapter = dbAdapter;
        mDb = DBAdapter.db;
    }

    public ArrayList<ZanEntity> getZanList(String recordid) {
        Cursor c = null;
        ArrayList<ZanEntity> list = new ArrayList<ZanEntity>();
        try {
            // recordid is bound as text but the column is INTEGER, so SQLite converts "7" to 7
            // before comparing. If anything throws, the rows read so far are returned, and the
            // finally block still closes the cursor.
            c = mDb.query(StringSQL.ZAN_TABLE_NAME, null,
                    "recordid = ?", new String[]{recordid}, null, null, null);
            if (c != null && c.getCount() > 0) {
                ZanEntity obj;
                while (c.moveToNext()) {
                    ZanDatabaseBuilder builder = new ZanDatabaseBuilder();
                    obj = builder.build(c);
                    list.add(obj);
                }
            }
        } catch (Exception e) {
            return list;
        } finally {
            mDBAdapter.closeCursor(c);
        }
        return list;
    }

    @Override
    public boolean saveZanList(String recordId, List<ZanEntity> list) {
        boolean bool = true;
        try {
            // The iterator is taken before the delete, so a null list throws here, leaves the
            // existing rows untouched and makes the method return false.
            Iterator<ZanEntity> iterator = list.iterator();
            // 先清除该记录已有的赞,再写入新列表
            deleteZanListByRecordId(recordId);
            while (iterator.hasNext()) {
                ZanEntity zanEty = iterator.next();
                ContentValues cv = new ContentValues();
                ZanDatabaseBuilder builder = new ZanDatabaseBuilder();
                cv = builder.deconstruct(zanEty, 0, "");
                mDb.insert(StringSQL.ZAN_TABLE_NAME, null, cv);
            }
        } catch (Exception e) {
            e.printStackTrace();
            bool = false;
        } finally {
            mDBAdapter.closeCursor(null);
            int length = list != null ? list.size() : 0;

        }
        return bool;
    }

    @Override
    public boolean deleteZanListByRecordId(String recordId) {
        // Returns true only when at least one row was removed, so a record with no stored likes
        // returns false.
        return mDb.delete(StringSQL.ZAN_TABLE_NAME, "recordid=?", new String[]{recordId}) > 0;
    }
}
