/*
 * Stores member groups keyed by user id and flag, with each group's subgroups kept in the child
 * table under its cid. Reading a group list runs one child query per group and attaches the
 * result. Saving replaces all groups and their children for a uid and flag inside one transaction,
 * and deleting removes children group by group before the group rows.
 */
package net.calririo.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.calririo.entities.AddressBookEntity;
import net.calririo.entities.AddressBookGroupEntity;

/**
  * @Description: 会员组表。用来封装会员组类表信息
  */
public class AddressBookGroupDao implements IAddressBookGroupDao
{
	private DBAdapter mDBAdapter = null;
	/**
	 * Both this DAO and the child DAOs it creates read the same static DBAdapter.db, so child
	 * writes go through this handle.
	 */
	private SQLiteDatabase mDb = null;
	
	public AddressBookGroupDao(DBAdapter mDBAdapter)
	{
		super();
		this.mDBAdapter = mDBAdapter;
		this.mDb = DBAdapter.db;
	}

	/**
	 * Returns null when the user has no groups for this flag. A group without children gets a null
	 * child list, because the child query returns null then; that query runs while this cursor is
	 * still open.
	 */
	@Override
	public synchronized ArrayList<AddressBookGroupEntity> getAddressBookGroupList(String uid, int flag)
	{
		ArrayList<AddressBookGroupEntity> listGroup = null;
		Cursor cursor = null;
		
		try
		{
			//根据用户id获取所有联系人会员组
			cursor = mDb.query(StringSQL.ADDRESS_BOOK_GROUP_TABLENAME, null, "uid=? and flag="+flag, new String[] { uid }, null, null, null);
			
			if (cursor != null && cursor.getCount() > 0)
			{
				listGroup = new ArrayList<AddressBookGroupEntity>();
				
				while (cursor.moveToNext())
				{
					//构建用户会员组列表
					AddressBookGroupEntity bookGroupEntity = new AddressBookGroupDatabaseBuilder().build(cursor);
					//获取用户以及其对应的会员组列表
					ArrayList<AddressBookEntity> list = new AddressBookChildDao(mDBAdapter).getAddressBookChildList(uid,
							bookGroupEntity.getCid(),flag);
					bookGroupEntity.setChildList(list);
					listGroup.add(bookGroupEntity);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			mDBAdapter.closeCursor(cursor);
		}
		
		return listGroup;
	}
	
	/**
	 * Returns an empty entity, never null, when nothing matches or the query fails. Only the first
	 * matching row is used, and no child list is attached.
	 */
	@Override
	public AddressBookGroupEntity getAddressBookGroupEntity(String uid, int cid, int flag)
	{
		AddressBookGroupEntity bookGroupEntity = new AddressBookGroupEntity();
		Cursor cursor = null;
		
		try
		{
			//根据用户id、会员组id和flag获取联系人会员组
			cursor = mDb.query(StringSQL.ADDRESS_BOOK_GROUP_TABLENAME, null,
					" uid =? and cid="+cid+" and flag="+flag, new String[] { uid }, null, null, null);
			
			if (cursor != null && cursor.getCount() > 0)
			{
				cursor.moveToNext();
				//构建用户会员组
				bookGroupEntity = new AddressBookGroupDatabaseBuilder().build(cursor);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			mDBAdapter.closeCursor(cursor);
		}
		
		return bookGroupEntity;
	}

	@Override
	public synchronized boolean saveAddressBookGroupList(String uid, List<AddressBookGroupEntity> listGroup, int flag)
	{
		try
		{
			Iterator<AddressBookGroupEntity> iterator = listGroup.iterator();
			// The iterator is taken before the transaction begins, so a null list throws before
			// beginTransaction and the finally block's null check skips endTransaction.
			mDb.beginTransaction();
			// Old groups and their children for this uid and flag are removed first, inside the
			// transaction, so a save replaces rather than appends.
			deleteAddressBookGroupListByUid(uid, flag);
			while (iterator.hasNext())
			{
				ContentValues cvalues = new ContentValues();
				
				//获取会员组Group实体信息并设置用户ID和会员组Flag
				AddressBookGroupEntity bookGroupEntity = iterator.next();
				bookGroupEntity.setUid(uid);
				bookGroupEntity.setFlag(flag);
				
				//将实体信息转换为ContentValues
				cvalues = new AddressBookGroupDatabaseBuilder().deconstruct(bookGroupEntity, 0, "");
				//送入数据库进行保存
				mDb.insert(StringSQL.ADDRESS_BOOK_GROUP_TABLENAME, null, cvalues);
				// Children are saved under the group's own cid. The child save catches its own
				// exceptions and its result is not checked, so only an exception thrown here skips
				// setTransactionSuccessful and rolls the save back at endTransaction.
				if(bookGroupEntity.getChildList() != null && bookGroupEntity.getChildList().size() > 0)
				  {
					new AddressBookChildDao(mDBAdapter).saveAddressBookChildList(uid, bookGroupEntity.getCid(),
							bookGroupEntity.getChildList(),flag);
				  }
			}
			mDb.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		finally
		{
			mDBAdapter.closeCursor(null);
			
			//列表不为空时事务已开启, 需要结束
			if(listGroup != null){
				mDb.endTransaction();
			}
		}
		return true;
	}

	/**
	 * Matches groups by uid and flag, and deletes their child rows before the group
	 * rows. Returns false if any child delete reports false, which the shown child delete never
	 * does. Exceptions are swallowed.
	 */
	@Override
	public boolean deleteAddressBookGroupListByUid(String uid, int flag)
	{
		boolean flag_delete = true;
		Cursor cursor = null;
		
		try
		{
			//获取联系人用户会员组以及会员子组
			cursor = mDb.query(StringSQL.ADDRESS_BOOK_GROUP_TABLENAME, null, "uid=? and flag="+flag, new String[] { uid }, null, null, null);
			
			if(cursor != null && cursor.getCount() > 0)
			{
				// Because && short-circuits, once a child delete returns false the later groups'
				// child deletes are skipped, while the group rows are still deleted below.
				while(cursor.moveToNext())
				{
					AddressBookGroupEntity bookGroupEntity = new AddressBookGroupDatabaseBuilder().build(cursor);
					AddressBookChildDao mAddressBookChildDao = new AddressBookChildDao(mDBAdapter);
					//根据会员组id和flag删除数据库已经保存的子组记录

					flag_delete =  flag_delete && mAddressBookChildDao.
							deleteAddressBookChildListByGroupIdUid(uid,
									bookGroupEntity.getCid(),flag);
				}
			}
			//根据用户id和flag删除数据库已经保存的会员组记录
			mDb.execSQL("DELETE FROM "+StringSQL.ADDRESS_BOOK_GROUP_TABLENAME+" WHERE uid = ? AND FLAG = "+flag, new Object[] { uid });
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			mDBAdapter.closeCursor(cursor);
		}
		
		return flag_delete;
	}	
}
