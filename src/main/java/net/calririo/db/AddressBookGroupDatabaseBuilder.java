/*
 * Maps group-table rows to AddressBookGroupEntity and back using six columns: cid, cname, sid,
 * gtype, uid and flag. The child list is neither read nor written here; AddressBookGroupDao loads
 * and saves it through the child table.
 */
package net.calririo.db;

import android.content.ContentValues;
import android.database.Cursor;

import net.calririo.entities.AddressBookGroupEntity;

public class AddressBookGroupDatabaseBuilder extends DatabaseBuilder<AddressBookGroupEntity>
{

	/**
	 * Reads only the current row and expects all six columns in the cursor.
	 */
	@Override
	public AddressBookGroupEntity build(Cursor cursor)
	{
		//根据内部表的字段来获取字段信息
		int cidColumn = cursor.getColumnIndex("cid");
		int cnameColumn = cursor.getColumnIndex("cname");
		int sidColumn = cursor.getColumnIndex("sid");
		int gtypeColumn = cursor.getColumnIndex("gtype");
		int uidColumn = cursor.getColumnIndex("uid");
		int flagColumn = cursor.getColumnIndex("flag");
		
		//新举联系人会员组实体表
		AddressBookGroupEntity addressBookGroupEntity = new AddressBookGroupEntity();
		//设置内部表实体表相应字段的信息
		addressBookGroupEntity.setCid(cursor.getInt(cidColumn));
		addressBookGroupEntity.setCname(cursor.getString(cnameColumn));
		addressBookGroupEntity.setSid(cursor.getInt(sidColumn));
		addressBookGroupEntity.setGtype(cursor.getInt(gtypeColumn));
		addressBookGroupEntity.setUid(cursor.getString(uidColumn));
		addressBookGroupEntity.setFlag(cursor.getInt(flagColumn));
		//返回联系人会员组Entity实体
		return addressBookGroupEntity;
	}

	/**
	 * version and prev are ignored. The keys match the column names build reads, so a saved group
	 * reads back with the same fields.
	 */
	@Override
	public ContentValues deconstruct(AddressBookGroupEntity entity, int version, String prev)
	{
		ContentValues cvalues = new ContentValues();
		//根据内部表字段名, 将内部表实体表信息保存给相应的字段
		cvalues.put("cid", entity.getCid());
		cvalues.put("cname", entity.getCname());
		cvalues.put("sid", entity.getSid());
		cvalues.put("gtype", entity.getGtype());
		cvalues.put("uid", entity.getUid());
		cvalues.put("flag", entity.getFlag());

		
		return cvalues;
	}

}
