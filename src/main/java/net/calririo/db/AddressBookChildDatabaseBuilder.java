/*
 * Converts between child-table cursor rows and AddressBookEntity objects in both directions, using
 * the same eight column names for reading and writing so a saved entity reads back with the same
 * fields.
 */
package net.calririo.db;

import android.content.ContentValues;
import android.database.Cursor;

import net.calririo.entities.AddressBookEntity;

public class AddressBookChildDatabaseBuilder extends DatabaseBuilder<AddressBookEntity>
{

	/**
	 * Reads the current cursor row only and does not move the cursor; it expects all eight
	 * columns, which the DAO's null-projection queries supply.
	 */
	@Override
	public AddressBookEntity build(Cursor cursor)
	{
		//根据内部表字段名查询内部表字段信息
		int idColumn = cursor.getColumnIndex("id");
		int nameColumn = cursor.getColumnIndex("name");
		int userIDColumn = cursor.getColumnIndex("userType");
		int positionColumn = cursor.getColumnIndex("position");
		int urlColumn = cursor.getColumnIndex("url");
		int cidColumn = cursor.getColumnIndex("cid");
		int uidColumn = cursor.getColumnIndex("uid");
		int flagColumn = cursor.getColumnIndex("flag");
		
		//根据数据库内部表字段, 构建联系人人会员子组实体表并设置相应的内部表实体信息
		AddressBookEntity addressbookEntity = new AddressBookEntity();
		addressbookEntity.setId(cursor.getInt(idColumn));
		addressbookEntity.setName(cursor.getString(nameColumn));
		addressbookEntity.setUserType(cursor.getInt(userIDColumn));
		addressbookEntity.setPosition(cursor.getInt(positionColumn));
		addressbookEntity.setUrl(cursor.getString(urlColumn));
		addressbookEntity.setCid(cursor.getInt(cidColumn));
		addressbookEntity.setUid(cursor.getString(uidColumn));
		addressbookEntity.setFlag(cursor.getInt(flagColumn));
		//返回联系人人会员子组Entity实体
		return addressbookEntity;
	}

	/**
	 * version and prev are not used. id is written too, so an inserted row keeps the entity's own
	 * id value.
	 */
	@Override
	public ContentValues deconstruct(AddressBookEntity entity, int version, String prev)
	{
		ContentValues cvValues = new ContentValues();
		
		cvValues.put("id", entity.getId());
		cvValues.put("name", entity.getName());
		cvValues.put("userType", entity.getUserType());
		cvValues.put("position", entity.getPosition());
		cvValues.put("url", entity.getUrl());
		cvValues.put("cid", entity.getCid());
		cvValues.put("uid", entity.getUid());
		cvValues.put("flag", entity.getFlag());
		
		return cvValues;
	}

}
