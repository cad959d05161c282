/*
 * Reads and writes rows of the user table, turning each row into an entity and back through a
 * fresh UserDatabaseBuilder. Lookups and the upsert match rows on the pair id and ptype, and the
 * list save calls the upsert once per entity. Each method catches and prints its own exceptions
 * and returns a default value instead of throwing.
 */
package net.calririo.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import net.calririo.entities.UserEntity;

public class UserDao implements IUserDao {
    private DBAdapter mDBAdapter;
    private SQLiteDatabase mDb;

    public UserDao(DBAdapter dbAdapter) {
        mDBAdapter = dbAdapter;
        // DBAdapter.db is copied once here, so the database must already be open when the DAO is
        // built.
        mDb = DBAdapter.db;
    }

    @Override
    public ArrayList<UserEntity> getUserEntityList() {
        Cursor c = null;
        ArrayList<UserEntity> list = new ArrayList<UserEntity>();
        try {
            c = mDb.query(StringSQL.USER_TABLE_NAME, null, null, null, null, null, null);
            if (c != null && c.getCount() > 0) {
                UserEntity cik;
                while (c.moveToNext()) {
                    UserDatabaseBuilder userDatabaseBuilder = new UserDatabaseBuilder();
                    cik = userDatabaseBuilder.build(c);
                    list.add(cik);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDBAdapter.closeCursor(c);
        }
        return list;
    }

    @Override
    public UserEntity getUserEntityByUidPtype(String uid, String ptype) {
        Cursor c = null;
        UserEntity userEntity = new UserEntity();
        try {
            // String.valueOf turns a null uid or ptype into the text "null". When several rows
            // match, only the first is built. When none match, or on error, the caller gets the
            // blank UserEntity created above, not null.
            c = mDb.query(StringSQL.USER_TABLE_NAME, null,
                            "id=? and ptype=?",
                    new String[]{String.valueOf(uid), String.valueOf(ptype)}, null, null, null);
            if (c != null && c.getCount() > 0) {
                c.moveToNext();
                UserDatabaseBuilder userDatabaseBuilder = new UserDatabaseBuilder();
                userEntity = userDatabaseBuilder.build(c);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDBAdapter.closeCursor(c);
        }
        return userEntity;
    }

    @Override
    public boolean saveUserEntityList(List<UserEntity> list) {
        boolean bool = true;
        try {
            // A null or empty list returns false before any write. Otherwise the result stays true
            // unless an exception escapes, because the boolean returned by each addUserEntity is
            // not checked.
            if (list == null || list.size() < 1) return false;
            for (UserEntity userEntity : list) {
                ContentValues cv = new ContentValues();
                addUserEntity(userEntity);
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
    public boolean addUserEntity(UserEntity userEntity) {
        boolean bool = true;
        Cursor c = null;
        try {
            UserDatabaseBuilder userDatabaseBuilder = new UserDatabaseBuilder();
            ContentValues contentValues = userDatabaseBuilder.deconstruct(userEntity, 0, "");
            // Upsert keyed on id and ptype. For uid "42" and ptype 1 the arguments are "42" and
            // "1". Any match causes every matching row to be updated; otherwise one row is
            // inserted.
            c = mDb.query(StringSQL.USER_TABLE_NAME, null, " id =? and ptype=?", new String[]{String.valueOf(userEntity.getUid()), "" + userEntity.getPtype()}, null, null, null);
            if (c != null && c.getCount() > 0) {
                mDb.update(StringSQL.USER_TABLE_NAME, contentValues, "id = ? and ptype=?", new String[]{userEntity.getUid(), "" + userEntity.getPtype()});
            } else {
                mDb.insert(StringSQL.USER_TABLE_NAME, null, contentValues);
            }
        } catch (Exception e) {
            e.printStackTrace();
            bool = false;
        } finally {
            mDBAdapter.closeCursor(c);
        }
        return bool;

    }
}
