/*
 * Maps comment-table rows to CommentEntity and back using eight columns: nid, tid, recordid,
 * content, ct, uid, sname and ptype. The comment's user is not stored here; CommonDao looks it up
 * by uid and ptype after build and saves it separately.
 */
package net.calririo.db;

import android.content.ContentValues;
import android.database.Cursor;

import net.calririo.entities.CommentEntity;

/**
 * 
* @Description: 阅读ID评论表DB
*
 */
public class CommentDatabaseBuilder extends DatabaseBuilder<CommentEntity>
{

	@Override
	public CommentEntity build(Cursor cursor)
	{
		int nidColumn = cursor.getColumnIndex("nid");
		int tidColumn = cursor.getColumnIndex("tid");
		int recordidColumn = cursor.getColumnIndex("recordid");
		int contentColumn = cursor.getColumnIndex("content");
		int ctColumn = cursor.getColumnIndex("ct");
		int uidColumn = cursor.getColumnIndex("uid");
		int snameColumn = cursor.getColumnIndex("sname");
		int ptypeColumn = cursor.getColumnIndex("ptype");
		
		CommentEntity commentEntity = new CommentEntity();
		commentEntity.setNid(cursor.getInt(nidColumn));
		commentEntity.setTid(cursor.getInt(tidColumn));
		commentEntity.setCt(cursor.getString(ctColumn));
		commentEntity.setUid(cursor.getString(uidColumn));
		commentEntity.setSname(cursor.getString(snameColumn));
		commentEntity.setContent(cursor.getString(contentColumn));
		commentEntity.setRecordid(cursor.getInt(recordidColumn));
		commentEntity.setPtype(cursor.getInt(ptypeColumn));
		
		return commentEntity;
	}

	@Override
	public ContentValues deconstruct(CommentEntity entity, int version, String prev)
	{
		ContentValues cvValues = new ContentValues();
		
		cvValues.put("nid", entity.getNid());
		cvValues.put("tid", entity.getTid());
		cvValues.put("ct", entity.getCt());
		cvValues.put("content", entity.getContent());
		cvValues.put("uid", entity.getUid());
		cvValues.put("sname", entity.getSname());
		cvValues.put("ptype", entity.getPtype());
		cvValues.put("recordid", entity.getRecordid());
		
		return cvValues;
	}

}
