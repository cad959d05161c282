/*
 * Reads, saves and deletes rows of the expand table keyed by recordid. It runs on the
 * SQLiteDatabase that DBAdapter holds statically, and ExpandDatabaseBuilder converts between rows
 * and ExpandEntity. Each cursor is released through the adapter's closeCursor in a finally block.
 */
package net.calririo.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import net.calririo.entities.ExpandEntity;

public class ExpandDao implements IExpandDao {

	private SQLiteDatabase mDb;
	private DBAdapter mDBAdapter;

	public ExpandDao (DBAdapter dbAdapter) {
		mDBAdapter = dbAdapter;
		// The database is read once from the static DBAdapter.db here, so that field must already
		// be set when the DAO is built.
		mDb = DBAdapter.db;
	}

	@Override
	public ExpandEntity getExpandEntity(String id) {
		// When no row matches or the query throws, the caller gets this blank entity, never null.
		ExpandEntity expandEntity = new ExpandEntity();
		Cursor cursor = null;
		try {
			cursor = mDb.query(StringSQL.EXPAND_TABLE_NAME, null, "recordid = ?", new String[]{id}, null, null, null);
			if(cursor != null && cursor.getCount()>0) {
				// Only the first matching row is read; moveToNext moves the cursor from
				// before-first onto it.
				cursor.moveToNext();
				expandEntity = new ExpandDatabaseBuilder().build(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mDBAdapter.closeCursor(cursor);
		}
		return expandEntity;
	}

	@Override
	public boolean saveExpandEntity(ExpandEntity entity) {
		Cursor cursor = null;
		try {
			ContentValues values = new ExpandDatabaseBuilder().deconstruct(entity,0,"");
			cursor = mDb.query(StringSQL.EXPAND_TABLE_NAME, null, " recordid =" + entity.getRecordid(), null,
					null, null, null);
			// An existing row is updated and a missing one inserted, so saving the same recordid
			// twice leaves one row.
			if (cursor != null && cursor.getCount() > 0) {
				mDb.update(StringSQL.EXPAND_TABLE_NAME, values, "recordid = ?",
						new String[] { "" + entity.getRecordid() });
			} else {
				mDb.insert(StringSQL.EXPAND_TABLE_NAME, null, values);
			}
			return true;
		} catch (Exception e) {
			// Any failure is reported only as false, without printing the exception.
			return false;
		} finally {
			mDBAdapter.closeCursor(cursor);
		}
	}

	@Override
	public boolean deleteExpandEntity(String id) {
		// An id with no row deletes nothing and yields false.
		return mDb.delete(StringSQL.EXPAND_TABLE_NAME, "recordid=?", new String[]{id}) > 0;
	}
}
