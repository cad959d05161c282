/*
 * Stores and reads member subgroup rows in the child table, keyed by a user id, a group id (cid)
 * and a flag. Queries build entities through AddressBookChildDatabaseBuilder.build, and saving
 * turns entities into rows through its deconstruct. AddressBookGroupDao drives this class: it
 * loads children per group, saves them after each group insert, and deletes them per group before
 * removing the groups.
 */
package net.calririo.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.calririo.entities.AddressBookEntity;

/**
  * @Description: 会员子组表。用来封装会员子组类表信息
  */
public class AddressBookChildDao implements IAddressBookChildDao
{
	private DBAdapter mDBAdapter = null;
	/**
	 * Read from the static DBAdapter.db when the DAO is built; mDBAdapter is kept only to close
	 * cursors.
	 */
	private SQLiteDatabase mDb = null;
	
	public AddressBookChildDao(DBAdapter mDBAdapter)
	{
		super();
		this.mDBAdapter = mDBAdapter;
		this.mDb = DBAdapter.db;
	}

	/**
	 * Returns null, not an empty list, when no row matches or the query throws. cid and flag go
	 * into the where text as numbers and only uid is bound, e.g. cid 3 and flag 1 give "uid=? and
	 * cid =3 and flag=1".
	 */
	@Override
	public ArrayList<AddressBookEntity> getAddressBookChildList(String uid, int cid, int flag)
	{
		ArrayList<AddressBookEntity> listChild = null;
		Cursor cursor = null;
		
		try
		{
			//根据用户id、会员组id和flag获取联系人会员子组
			cursor = mDb.query(StringSQL.ADDRESS_BOOK_CHILD_TABLENAME, null, "uid=? and cid ="
					+ cid +" and flag="+flag, new String[] { uid }, null, null, null);
			
			if(cursor != null && cursor.getCount() > 0)
			{
				listChild = new ArrayList<AddressBookEntity>();
				
				while (cursor.moveToNext())
				{
					AddressBookEntity bookChildEntity = new AddressBookChildDatabaseBuilder().build(cursor);
					listChild.add(bookChildEntity);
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
		
		return listChild;
	}

	/**
	 * Writes uid, cid and flag into each passed entity, so the caller's objects change, then
	 * inserts one row per entity without removing earlier rows. True means no exception was
	 * thrown, since insert's row-id result is not examined; a null list fails at iterator() and
	 * returns false.
	 */
	@Override
	public synchronized boolean saveAddressBookChildList(String uid, int cid, List<AddressBookEntity> listChild, int flag)
	{
		try
		{
			Iterator<AddressBookEntity> iterator = listChild.iterator();
			
			while (iterator.hasNext())
			{
				ContentValues cvalues = new ContentValues();
				
				//获取会员子组实体信息并设置用户id、会员组id和flag
				AddressBookEntity bookChildEntity = iterator.next();
				bookChildEntity.setUid(uid);
				bookChildEntity.setCid(cid);
				bookChildEntity.setFlag(flag);
				
				//将实体信息转换为ContentValues
				cvalues = new AddressBookChildDatabaseBuilder().deconstruct(bookChildEntity, 0, "");
				//送入数据库保存
				mDb.insert(StringSQL.ADDRESS_BOOK_CHILD_TABLENAME, null, cvalues);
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
			
			if(listChild != null)
			{
				@SuppressWarnings("unused")
				int temp = listChild.size();
			}
		}

		return true;
	}

	/**
	 * Deletes by uid, cid and flag. Always returns true.
	 */
	@Override
	public boolean deleteAddressBookChildListByGroupIdUid(String uid,  int cid, int flag)
	{
		//根据用户id、会员组id和flag删除数据库已经保存的会员子组记录
		mDb.execSQL("DELETE FROM "+StringSQL.ADDRESS_BOOK_CHILD_TABLENAME+" WHERE uid = ? AND CID ="+cid +" AND FLAG = "+flag, new Object[] { uid });
		
		return true;
	}
	
	/**
	 * Matches names containing searchName anywhere, e.g. "ab" becomes "%ab%". Grouping by name
	 * keeps one row per distinct name, ordered by id, and the result is null when nothing matches.
	 */
	@Override
	public ArrayList<AddressBookEntity> getAddressBookChildList(String uid, String searchName,int flag)
	{
		ArrayList<AddressBookEntity> listChild = null;
		Cursor cursor = null;
		
		try
		{
			//根据用户id、flag和名称关键字查询联系人会员子组
			cursor = mDb.query(StringSQL.ADDRESS_BOOK_CHILD_TABLENAME, null, "uid=? and flag ="
							+ flag + " and name like ?", new String[] { uid, "%" + searchName + "%" }, "name", null, "id");
			
			if (cursor != null && cursor.getCount() > 0)
			{
				listChild = new ArrayList<AddressBookEntity>();
				
				while (cursor.moveToNext())
				{
					AddressBookEntity bookChildEntity = new AddressBookChildDatabaseBuilder().build(cursor);
					listChild.add(bookChildEntity);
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
		
		return listChild;
	}

}
