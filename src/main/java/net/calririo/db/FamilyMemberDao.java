/*
 * Lists the family members stored for a uid and saves single members keyed by id. It works on
 * DBAdapter's static database, and FamilyMemberDatabaseBuilder converts between rows and entities.
 * Each cursor is closed through the adapter's closeCursor in a finally block.
 */
package net.calririo.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import net.calririo.entities.FamilyMemberEntity;

public class FamilyMemberDao implements IFamilyMemberDao {

	private SQLiteDatabase mDb;
	private DBAdapter mDBAdapter;

	public FamilyMemberDao(DBAdapter dbAdapter) {
		mDBAdapter = dbAdapter;
		mDb = DBAdapter.db;
	}

	@Override
	public synchronized ArrayList<FamilyMemberEntity> getFamilyMemberList(String uid) {
		// The result stays null, not an empty list, when the uid has no rows or the query throws,
		// so callers must check for null.
		ArrayList<FamilyMemberEntity> familyMemberlist = null;
		Cursor mCursor = null;
		try {
			mCursor = mDb.query(StringSQL.FAMILY_MEMBER_TABLENAME, null, "uid=?",
					new String[] { uid }, null, null, null);
			if (mCursor != null && mCursor.getCount() > 0) {
				familyMemberlist = new ArrayList<FamilyMemberEntity>();
				// Starting before the first row, each loop step visits one row and builds a new
				// entity from it.
				while (mCursor.moveToNext()) {
					familyMemberlist.add(new FamilyMemberDatabaseBuilder().build(mCursor));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mDBAdapter.closeCursor(mCursor);
		}
		return familyMemberlist;
	}

	@Override
	public boolean addOneFamilyMember(FamilyMemberEntity entity) {

		Cursor mCursor = null;
		try {
			ContentValues values = new FamilyMemberDatabaseBuilder().deconstruct(entity, 0, "");
			mCursor = mDb.query(StringSQL.FAMILY_MEMBER_TABLENAME, null, "id = ?",
					new String[] { entity.getId() }, null, null, null);

			boolean isSuccess = false;

			// An existing id is updated and a new one inserted. Success means the update changed
			// at least one row, or the insert returned a row id above 0, since insert returns -1
			// on failure.
			if (mCursor != null && mCursor.getCount() > 0) {
				isSuccess = mDb.update(StringSQL.FAMILY_MEMBER_TABLENAME, values, "id = ?",
						new String[] { entity.getId() }) > 0;
			} else {
				isSuccess = mDb.insert(StringSQL.FAMILY_MEMBER_TABLENAME, null, values) > 0;
			}
			return isSuccess;
		} catch (Exception e) {
			// After the stack trace, control reaches the final return false.
			e.printStackTrace();
		} finally {
			mDBAdapter.closeCursor(mCursor);
		}
		return false;

	}
}
