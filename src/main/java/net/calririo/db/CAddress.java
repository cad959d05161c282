/*
 * Reads and writes address entries, each a Cid, a Name and a parent PCid, so entries form a tree.
 * One lookup returns an entry's children by PCid, another the entry itself by Cid. Saving inserts
 * one row in its own transaction, and exits reports whether the table holds any row.
 */
package net.calririo.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import net.calririo.entities.Join_CAddressEntity;

public class CAddress implements ICAddressDao {
	private DBAdapter mDBAdapter;
	private SQLiteDatabase mDb;
	
	public CAddress(DBAdapter mDBAdapter) {
		super();
		this.mDBAdapter = mDBAdapter;
		this.mDb = DBAdapter.db;
	}
	
	@Override
	public ArrayList<Join_CAddressEntity> getAddressList(String cid) {
		ArrayList<Join_CAddressEntity> list = new ArrayList<Join_CAddressEntity>();
		Cursor cursor =mDb.rawQuery("SELECT * FROM  "+ StringSQL.ADDRESS_TABLE_NAME + " where PCid=?", new String[] { cid });
		while(cursor.moveToNext())
		{
			Join_CAddressEntity entity = new Join_CAddressEntity();
			entity.Cid=cursor.getString(cursor.getColumnIndex("Cid"));
			entity.Name=cursor.getString(cursor.getColumnIndex("Name"));
			entity.PCid=cursor.getString(cursor.getColumnIndex("PCid"));
			list.add(entity);
		}
		cursor.close();
		return list;
	}

	@Override
	public ArrayList<Join_CAddressEntity> getAddress(String cid) {
		ArrayList<Join_CAddressEntity> list = new ArrayList<Join_CAddressEntity>();
		//打开数据库，通过执行sql语句查询后保存到cursor中
		Cursor cursor =mDb.rawQuery("SELECT * FROM  "+ StringSQL.ADDRESS_TABLE_NAME + " where Cid=?", new String[] { cid });
		//开辟一个迭代器
		while(cursor.moveToNext())
		{
			//新建一个对象
			Join_CAddressEntity entity = new Join_CAddressEntity();
			//逐步获取数据
			entity.Cid=cursor.getString(cursor.getColumnIndex("Cid"));
			entity.Name=cursor.getString(cursor.getColumnIndex("Name"));
			entity.PCid=cursor.getString(cursor.getColumnIndex("PCid"));
			//向链表添加Join_CAddressEntity类型数据
			list.add(entity);
		}
		//调用cursor的close方法
		cursor.close();
		return list;
	}

	
	@Override
	public void saveCaddress(Join_CAddressEntity mCAddressEntity) {
		mDb.beginTransaction();
		try {
				// Values are positional: NULL first, then Cid, Name and PCid, so the table's
				// column order must match. An exception skips setTransactionSuccessful, so
				// endTransaction rolls the insert back and the exception reaches the caller.
				mDb.execSQL("INSERT INTO " + StringSQL.ADDRESS_TABLE_NAME + " VALUES (NULL, ?, ?,?)",
						new Object[] { mCAddressEntity.Cid,mCAddressEntity.Name,mCAddressEntity.PCid });
			mDb.setTransactionSuccessful();
		}
		finally {
			mDb.endTransaction();
		}	
	}

	//判断地址表是否有数据
	public boolean exits() {
		Cursor cursor =mDb.rawQuery("SELECT * FROM  "+ StringSQL.ADDRESS_TABLE_NAME, null);
		//如果该记录有数据，则为true
		 boolean result = (cursor.getCount() != 0);
		cursor.close();
		return result;
	}
}
