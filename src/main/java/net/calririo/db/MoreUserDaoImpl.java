/*
 * Keeps a table of saved user name and password pairs. The table is read in full and written one
 * user at a time, and a later save for the same user name replaces the earlier row.
 */
package net.calririo.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import net.calririo.entities.MoreUser;

public class MoreUserDaoImpl implements MoreUserDao {

	private SQLiteDatabase mDb;

	private DBAdapter mDBAdapter;

	public MoreUserDaoImpl(DBAdapter dBAdapter) {
		mDBAdapter = dBAdapter;
		mDb = DBAdapter.db;
	}

	@Override
	public ArrayList<MoreUser> getUerList() {
		ArrayList<MoreUser> arrayList = new ArrayList<MoreUser>();
		try {
			// Any exception ends reading silently, and the users read so far are returned.
			Cursor cs = mDb
					.rawQuery("SELECT * FROM  "
							+ StringSQL.SAVA_USER_TABLENAME, null);
			while (cs.moveToNext()) {
				MoreUser u = new MoreUser();
				u.id = cs.getString(cs.getColumnIndex("id"));
				u.UserName = cs.getString(cs.getColumnIndex("UserName"));
				u.PassWord = cs.getString(cs.getColumnIndex("PassWord"));
				arrayList.add(u);
			}
			cs.close();
		} catch (Exception e) {
		}
		return arrayList;
	}

	@Override
	public void saveUser(MoreUser user) {
		// The lookup, delete and insert run in one transaction; if any step throws, the exception
		// propagates and the transaction is rolled back.
		mDb.beginTransaction();
		try {
			ArrayList<MoreUser> arrayList = getUerList();
			if (arrayList!=null && arrayList.size()>0) {
				for (int i = 0; i < arrayList.size(); i++) {
					if (user.getUserName().equals(arrayList.get(i).getUserName())) {
						delUser(user.getUserName());
					}
				}
			}
			// Values are positional: the first column gets NULL, then come the user name and the
			// password.
			mDb.execSQL("INSERT INTO " + StringSQL.SAVA_USER_TABLENAME
					+ " VALUES (NULL, ?, ?)", new Object[] {
					user.UserName,user.PassWord});
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
	}

	@Override
	public void delUser(String name) {
		mDb.delete(StringSQL.SAVA_USER_TABLENAME, "UserName = ?",
				new String[] { name });
	}

}
