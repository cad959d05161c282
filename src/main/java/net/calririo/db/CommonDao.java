/*
 * Loads and saves the comments of one record, keyed by recordid, pairing each comment with a user
 * row handled by UserDao. Saving replaces a record's comments: it deletes the old rows, then
 * inserts each comment and adds its user.
 */
package net.calririo.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.calririo.entities.CommentEntity;

/**
 * 
* @Description: 评论表DAO
*
 */
public class CommonDao implements ICommentDao
{
	private DBAdapter mDBAdapter = null;
	private SQLiteDatabase mDb = null;
	
	public CommonDao(DBAdapter mDBAdapter)
	{
		super();
		this.mDBAdapter = mDBAdapter;
		this.mDb = DBAdapter.db;
	}

	/**
	 * Always returns a list, empty when none match. Each comment gets its user by uid and ptype,
	 * with the ptype number turned into text, e.g. 2 becomes "2".
	 */
	public ArrayList<CommentEntity> getCommentList(String recordID)
	{
		ArrayList<CommentEntity> listComment = new ArrayList<CommentEntity>();
		Cursor cursor = null;
		
		try
		{
			cursor = mDb.query(StringSQL.COMMENT_TABLE_NAME, null, "recordid = ?", new String[] { recordID }, null, null, null);
			
			if (cursor != null && cursor.getCount() > 0)
			{
				while (cursor.moveToNext())
				{
					CommentEntity commentEntity = new CommentDatabaseBuilder().build(cursor);
					commentEntity.setUser(new UserDao(mDBAdapter).getUserEntityByUidPtype(commentEntity.getUid(),commentEntity.getPtype()+""));
					listComment.add(commentEntity);
				}
			}
		}
		catch (Exception e)
		{
			//查询出错时返回已读取的评论
			return listComment;
		}
		finally
		{
			mDBAdapter.closeCursor(cursor);
		}
		
		return listComment;
	}

	@Override
	public boolean saveCommentList(String recordID, List<CommentEntity> listComment)
	{
		try
		{
			// The iterator is taken before the delete, so a null list fails here and returns false
			// with the old comments kept. No transaction is used, so rows written before a later
			// exception stay.
			Iterator<CommentEntity> it = listComment.iterator();
			
			deleteCommentListByRecordId(recordID);
			while(it.hasNext())
			{
				ContentValues cvalues = new ContentValues();
				CommentEntity bean = it.next();
				cvalues = new CommentDatabaseBuilder().deconstruct(bean, 0, "");
				
				mDb.insert(StringSQL.COMMENT_TABLE_NAME, null, cvalues);
				
				new UserDao(mDBAdapter).addUserEntity(bean.getUser());	
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		finally
		{
			mDBAdapter.closeCursor(null);
			
			if(listComment!=null){
				@SuppressWarnings("unused")
				int temp = listComment.size();
			}
		}

		return true;
	}

	/**
	 * True only when at least one row was removed, so a record with no saved comments gives false;
	 * saveCommentList ignores this result.
	 */
	@Override
	public boolean deleteCommentListByRecordId(String recordID)
	{
		//根据记录ID清空数据库已保存的纪录
		return (mDb.delete(StringSQL.COMMENT_TABLE_NAME, "recordid=?", new String[] { recordID }) > 0)
				? true : false;
	}

}
