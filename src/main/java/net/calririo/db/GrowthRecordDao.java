/*
 * Caches growth records in SQLite per logged-in user, optionally narrowed by school and class.
 * Reading rebuilds each row through GrowthRecordDatabaseBuilder. It then attaches the poster, the
 * senders, the expand entity, likes and comments, fetched from UserDao, ExpandDao, ZanDao and
 * CommonDao. Writing goes the other way: the record row is stored, then its attached objects are
 * handed to those same DAOs, keyed by the record nid as a string. Deletes remove those child rows
 * before the record rows. All methods share the database taken from DBAdapter and catch their own
 * exceptions.
 */
package net.calririo.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.calririo.entities.GrowthRecordEntity;
import net.calririo.entities.UserEntity;
import net.calririo.utils.Utils;

public class GrowthRecordDao implements IGrowthRecordDao {

    /**
     * Taken once from the static DBAdapter.db at construction, so this DAO keeps using whatever
     * database that field held then.
     */
    private SQLiteDatabase mDb;

    /**
     * Passed to every child DAO created below and used to close cursors.
     */
    private DBAdapter mDBAdapter;

    public GrowthRecordDao(DBAdapter dBAdapter) {
        mDBAdapter = dBAdapter;
        mDb = DBAdapter.db;
    }

    /**
     * Returns every record of loginuid, highest nid first, with its related objects attached;
     * schoolid and classid narrow the query only when non-empty. Any exception stops the loop, and
     * the records built so far are returned, so the list may be partial or empty but is never
     * null.
     */
    @Override
    public ArrayList<GrowthRecordEntity> getGrowthRecordList(String loginuid,String schoolid,String classid) {
        ArrayList<GrowthRecordEntity> arrayList = new ArrayList<GrowthRecordEntity>();
        Cursor cursor = null;
        try {
            StringBuilder selection = new StringBuilder("loginuid=?");
            List<String> selectionArgs = new ArrayList<String>();
            selectionArgs.add(loginuid);
            // Example: loginuid "u1", schoolid "s2" and an empty classid give selection
            // "loginuid=? and schoolid=?" with args [u1, s2]; each placeholder and its arg are
            // appended together so their order matches.
            if (!Utils.isEmptyString(schoolid)) {
                selection.append(" and schoolid=?");
                selectionArgs.add(schoolid);
            }
            if (!Utils.isEmptyString(classid)) {
                selection.append(" and classid=?");
                selectionArgs.add(classid);
            }
            cursor = mDb.query(StringSQL.GROWTH_RECORD_TABLE_NAME, null, selection.toString(),
                    selectionArgs.toArray(new String[selectionArgs.size()]), null, null,
                    "nid desc");
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    GrowthRecordEntity growthRecordEntity = new GrowthRecordDatabaseBuilder().build(cursor);
                    // The poster is looked up by uid plus ptype, with the int ptype turned into a
                    // string.
                    UserDao userDao = new UserDao(mDBAdapter);
                    UserEntity userEntity = userDao.getUserEntityByUidPtype(growthRecordEntity.getUid(),growthRecordEntity.getPtype()+"");
                    growthRecordEntity.setUser(userEntity);

                    // 多个发送人，格式 uid-ptype,uid-ptype
                    if(!Utils.isEmptyString(growthRecordEntity.getFromuids())){
                        try {
                            String[] useruids = growthRecordEntity.getFromuids().split(",");
                            List<UserEntity> userEntities = new ArrayList<UserEntity>();
                            for (int i = 0; i < useruids.length; i++) {
                                String[] datas = useruids[i].split("-");
                                // Entries without a dash are skipped, so "12-1,34" looks up only
                                // uid 12 with ptype 1; any parts after a second dash are ignored.
                                if(datas!=null && datas.length > 1){
                                    userEntities.add(userDao.getUserEntityByUidPtype(datas[0],datas[1]));
                                }
                            }
                            growthRecordEntity.setFromList(userEntities);
                        } catch (Exception e) {
                            Log.d("excp", "发送人异常", e);
                        }
                    }

                    // Expand data, likes and comments are all fetched by the record nid as a
                    // string, the same key saveGrowthRecordList writes them under.
                    growthRecordEntity.setExpandEntity(new ExpandDao(mDBAdapter).getExpandEntity(growthRecordEntity.getNid() + ""));
                    growthRecordEntity.setZanList(new ZanDao(mDBAdapter).getZanList(growthRecordEntity.getNid() + ""));
                    growthRecordEntity.setCommentList(new CommonDao(mDBAdapter).getCommentList(growthRecordEntity.getNid() + ""));
                    arrayList.add(growthRecordEntity);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on success and on error, so the cursor is released either way.
            mDBAdapter.closeCursor(cursor);
        }
        return arrayList;
    }

    /**
     * Stores a batch of records for loginuid in one transaction, stamping each with loginuid,
     * school id and class id before writing. With needclear, the user's old records and their
     * child rows are deleted first inside the same transaction, so a failure rolls back the clear
     * as well. Returns true when no exception escapes and false otherwise.
     */
    @Override
    public boolean saveGrowthRecordList(String loginuid, List<GrowthRecordEntity> growthRecordEntities,String scholid,String classid,boolean needclear) {
        boolean inserted = true;
        try {
            // iterator() is called before beginTransaction, so a null list throws before any
            // transaction opens; that is why the finally block ends the transaction only for a
            // non-null list.
            Iterator<GrowthRecordEntity> serverCurrentGrowthRecordIterator = growthRecordEntities.iterator();
            GrowthRecordEntity growthRecordEntity = null;
            mDb.beginTransaction();
            if(needclear){
                // 清空
                deleteGrowthRecordListByLoginuid(loginuid);
            }
            while (serverCurrentGrowthRecordIterator.hasNext()) {
                ContentValues values = new ContentValues();
                growthRecordEntity = serverCurrentGrowthRecordIterator.next();
                growthRecordEntity.setLoginuid(loginuid);
                growthRecordEntity.schoold = scholid;
                growthRecordEntity.classid = classid;
                ContentValues contentValues = new GrowthRecordDatabaseBuilder().deconstruct(
                        growthRecordEntity, 0, "");
                inserted = mDb.insert(StringSQL.GROWTH_RECORD_TABLE_NAME, null, contentValues) > 0 && inserted;
                // The poster and the sender list go to UserDao; expand data, likes and comments go
                // to their own DAOs, keyed by the record nid.
                UserDao userDao = new UserDao(mDBAdapter);
                boolean userAdded = userDao.addUserEntity(growthRecordEntity.getUser());
                inserted = inserted && userAdded;
                boolean fromListSaved = userDao.saveUserEntityList(growthRecordEntity.getFromList());
                inserted = inserted && fromListSaved;
                boolean expandSaved = new ExpandDao(mDBAdapter).saveExpandEntity(growthRecordEntity.getExpandEntity());
                inserted = inserted && expandSaved;
                boolean zanSaved = new ZanDao(mDBAdapter).saveZanList(growthRecordEntity.getNid() + "", growthRecordEntity.getZanList());
                inserted = inserted && zanSaved;
                boolean commentSaved = new CommonDao(mDBAdapter).saveCommentList(growthRecordEntity.getNid() + "", growthRecordEntity.getCommentList());
                inserted = inserted && commentSaved;
            }
            // Reached only when every write in the loop finished without throwing; without this
            // mark, endTransaction rolls back everything, including the clear.
            mDb.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }finally{
            mDBAdapter.closeCursor(null);
            if(growthRecordEntities!=null){
               mDb.endTransaction();
            }
        }
    }

    /**
     * Inserts or updates one record by nid, then saves its expand entity after setting the
     * entity's recordid to the record nid, which links the two. There is no transaction, so if a
     * later step throws, the row already written stays and false is returned.
     */
    @Override
    public boolean addGrowthRecord(String loginuid,GrowthRecordEntity gr) {
        Cursor cursor = null;
        try {
            gr.setLoginuid(loginuid);
            ContentValues contentValues = new GrowthRecordDatabaseBuilder().deconstruct(gr, 0, "");
            cursor = mDb.query(StringSQL.GROWTH_RECORD_TABLE_NAME, null, " nid =" + gr.getNid() + " limit 0,20", null, null, null,
                    null);
            // No matching row means a new record is inserted; otherwise the existing row with that
            // nid is overwritten.
            if (cursor == null || cursor.getCount() <= 0) {
                mDb.insert(StringSQL.GROWTH_RECORD_TABLE_NAME, null, contentValues);
            } else {
                mDb.update(StringSQL.GROWTH_RECORD_TABLE_NAME, contentValues, "nid = ?",
                        new String[] { gr.getNid() + "" });
            }
            ExpandDao expandDao = new ExpandDao(mDBAdapter);
            gr.getExpandEntity().setRecordid(gr.getNid());
            expandDao.saveExpandEntity(gr.getExpandEntity());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            mDBAdapter.closeCursor(cursor);
        }
    }

    /**
     * Overwrites the row with the same nid only if one exists and never inserts. type 0 then
     * rewrites the like list and type 1 the comment list; any other value touches only the record
     * row.
     */
    @Override
    public boolean updateGrowthRecord(int type,String loginuid,GrowthRecordEntity gr) {
        Cursor cursor = null;
        try {
            gr.setLoginuid(loginuid);
            ContentValues contentValues = new GrowthRecordDatabaseBuilder().deconstruct(gr, 0, "");
            cursor = mDb.query(StringSQL.GROWTH_RECORD_TABLE_NAME, null, " nid =" + gr.getNid() + "", null, null, null,
                    null);
            if (cursor != null && cursor.getCount() > 0) {
                mDb.update(StringSQL.GROWTH_RECORD_TABLE_NAME, contentValues, "nid = ?",
                        new String[] { gr.getNid() + "" });
            }
            if (type == 0) {
                new ZanDao(mDBAdapter).saveZanList(gr.getNid() + "", gr.getZanList());
            } else if (type == 1) {
                new CommonDao(mDBAdapter).saveCommentList(gr.getNid() + "", gr.getCommentList());
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            mDBAdapter.closeCursor(cursor);
        }
    }

    /**
     * Removes the expand entity, likes and comments for recordId, then the record row matching
     * both loginuid and recordId. The result is true only when that last delete removed a row; an
     * exception gives false.
     */
    @Override
    public boolean deleteOneGrowthRecord(String loginuid,String recordId){
        try {
            new ExpandDao(mDBAdapter).deleteExpandEntity(recordId);
            new ZanDao(mDBAdapter).deleteZanListByRecordId(recordId);
            new CommonDao(mDBAdapter).deleteCommentListByRecordId(recordId);
            return mDb.delete(StringSQL.GROWTH_RECORD_TABLE_NAME,
                    "loginuid=? and nid=?",
                    new String[]{loginuid,recordId}) > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Deletes all records of loginuid with their child rows. Each row is read back first so its
     * nid can key the expand, like and comment deletes; then the record rows go in one delete. Any
     * delete reporting failure makes the result false, as does a user with no rows, since the main
     * delete then removes nothing.
     */
    @Override
    public boolean deleteGrowthRecordListByLoginuid(String loginuid) {
        boolean isSuccess = true;
        Cursor cursor = null;
        try {
            cursor = mDb.query(StringSQL.GROWTH_RECORD_TABLE_NAME, null, "loginuid=?", new String[]{loginuid}, null, null,
                    null);
            if(cursor!=null && cursor.getCount()>0){
                while(cursor.moveToNext()) {
                    GrowthRecordEntity entity = new GrowthRecordDatabaseBuilder().build(cursor);
                    boolean b = new ExpandDao(mDBAdapter).deleteExpandEntity(entity.getNid() + "");
                    isSuccess = isSuccess && b;

                    boolean b1 = new ZanDao(mDBAdapter).deleteZanListByRecordId(entity.getNid() + "");
                    isSuccess = isSuccess && b1;

                    boolean b2 = new CommonDao(mDBAdapter).deleteCommentListByRecordId(entity.getNid() + "");
                    isSuccess = isSuccess && b2;
                }
            }
            boolean deleted = mDb.delete(StringSQL.GROWTH_RECORD_TABLE_NAME,
                    "loginuid=?", new String[]{loginuid}) > 0;
            isSuccess = isSuccess && deleted;
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            mDBAdapter.closeCursor(cursor);
        }
        return isSuccess;
    }

}
