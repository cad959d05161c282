/*
 * Converts between FamilyMemberEntity and a family member row field by field, with all nine
 * columns treated as text. build reads the cursor's current row, and deconstruct writes every
 * field, nulls included. deconstruct ignores its flags and uId parameters.
 */
package net.calririo.db;

import android.content.ContentValues;
import android.database.Cursor;

import net.calririo.entities.FamilyMemberEntity;

public class FamilyMemberDatabaseBuilder extends DatabaseBuilder<FamilyMemberEntity> {

	@Override
	public FamilyMemberEntity build(Cursor cursor) {
		// These names must match the keys deconstruct writes exactly, including headurl and
		// backgroud.
		int idIndex = cursor.getColumnIndex("id");
		int uidIndex = cursor.getColumnIndex("uid");
		int typeIndex = cursor.getColumnIndex("type");
		int nameIndex = cursor.getColumnIndex("name");
		int sexIndex = cursor.getColumnIndex("sex");
		int headUrlIndex = cursor.getColumnIndex("headurl");
		int backgroudIndex = cursor.getColumnIndex("backgroud");
		int birthdayIndex = cursor.getColumnIndex("birthday");
		int createdateIndex = cursor.getColumnIndex("createdate");

		FamilyMemberEntity entity = new FamilyMemberEntity();

		// Every column is read with getString, so each value reaches the entity as a string.
		entity.setId(cursor.getString(idIndex));
		entity.setUid(cursor.getString(uidIndex));
		entity.setType(cursor.getString(typeIndex));
		entity.setName(cursor.getString(nameIndex));
		entity.setSex(cursor.getString(sexIndex));
		entity.setHeadUrl(cursor.getString(headUrlIndex));
		entity.setBackgroud(cursor.getString(backgroudIndex));
		entity.setBirthday(cursor.getString(birthdayIndex));
		entity.setCreatedate(cursor.getString(createdateIndex));
		return entity;
	}

	@Override
	public ContentValues deconstruct(FamilyMemberEntity entity, int flags, String uId) {
		ContentValues values = new ContentValues();
		// All nine columns are put even when null, so an update through addOneFamilyMember sets
		// any unset field's column to NULL. It also writes id back with its own value.
		values.put("id", entity.getId());
		values.put("uid", entity.getUid());
		values.put("type", entity.getType());
		values.put("name", entity.getName());
		values.put("sex", entity.getSex());
		values.put("headurl", entity.getHeadUrl());
		values.put("backgroud", entity.getBackgroud());
		values.put("birthday", entity.getBirthday());
		values.put("createdate", entity.getCreatedate());
		return values;
	}

}
