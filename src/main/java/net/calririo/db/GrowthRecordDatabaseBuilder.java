/*
 * Maps growth record rows to GrowthRecordEntity objects and back. build reads the current cursor
 * row by column name, and deconstruct writes ContentValues with the same eighteen columns, so a
 * stored entity reads back with the same scalar fields. The attached user, sender list, expand
 * entity, likes and comments are not part of the row; other DAOs store them.
 */
package net.calririo.db;

import android.content.ContentValues;
import android.database.Cursor;

import net.calririo.entities.GrowthRecordEntity;

public class GrowthRecordDatabaseBuilder extends DatabaseBuilder<GrowthRecordEntity> {

    @Override
    public GrowthRecordEntity build(Cursor cursor) {
        // Indexes are looked up by name, so the cursor must come from a query that returns all
        // these columns, as the null-projection queries in GrowthRecordDao do.
        int nidCI = cursor.getColumnIndex("nid");
        int tidCI = cursor.getColumnIndex("tid");
        int ctCI = cursor.getColumnIndex("ct");
        int cnumCI = cursor.getColumnIndex("cnum");
        int znumCI = cursor.getColumnIndex("znum");
        int typeCI = cursor.getColumnIndex("type");
        int ptypeCI = cursor.getColumnIndex("ptype");
        int contentCI = cursor.getColumnIndex("content");
        int fromfeedidCI = cursor.getColumnIndex("fromfeedid");
        int iszanCI = cursor.getColumnIndex("iszan");
        int uidCI = cursor.getColumnIndex("uid");
        int fromuidsCI = cursor.getColumnIndex("fromuids");
        int commentIdsCI = cursor.getColumnIndex("commentids");
        int zanIdsCI = cursor.getColumnIndex("zanids");
        int loginuidCI = cursor.getColumnIndex("loginuid");

        int person_nameCI = cursor.getColumnIndex("person_name");
        // The schoolid column maps to the entity field schoold.
        int schooldCI = cursor.getColumnIndex("schoolid");
        int classidCI = cursor.getColumnIndex("classid");

        GrowthRecordEntity entity = new GrowthRecordEntity();
        // Reads the row the cursor currently points at; the caller moves the cursor, as the
        // moveToNext loops in GrowthRecordDao do.
        entity.setNid(cursor.getInt(nidCI));
        entity.setTid(cursor.getInt(tidCI));
        entity.setCt(cursor.getString(ctCI));
        entity.setCnum(cursor.getInt(cnumCI));
        entity.setZnum(cursor.getInt(znumCI));
        entity.setType(cursor.getInt(typeCI));
        entity.setPtype(cursor.getInt(ptypeCI));
        entity.setContent(cursor.getString(contentCI));
        entity.setFromfeedid(cursor.getInt(fromfeedidCI));
        entity.setIszan(cursor.getInt(iszanCI));
        entity.setUid(cursor.getString(uidCI));
        entity.setFromuids(cursor.getString(fromuidsCI));
        entity.setCommentids(cursor.getString(commentIdsCI));
        entity.setZanids(cursor.getString(zanIdsCI));
        entity.setLoginuid(cursor.getString(loginuidCI));

        entity.person_name = cursor.getString(person_nameCI);
        entity.schoold = cursor.getString(schooldCI);
        entity.classid = cursor.getString(classidCI);
        return entity;
    }

    /**
     * Column names match those read by build, so the inserts and updates in GrowthRecordDao write
     * exactly the columns that build reads back.
     */
    @Override
    public ContentValues deconstruct(GrowthRecordEntity entity, int _id, String selection) {
        ContentValues values = new ContentValues();
        values.put("nid", entity.getNid());
        values.put("tid", entity.getTid());
        values.put("ct", entity.getCt());
        values.put("cnum", entity.getCnum());
        values.put("znum", entity.getZnum());
        values.put("type", entity.getType());
        values.put("ptype", entity.getPtype());
        values.put("content", entity.getContent());
        values.put("fromfeedid", entity.getFromfeedid());
        values.put("iszan", entity.getIszan());
        values.put("fromuids", entity.getFromuids());
        values.put("commentids", entity.getCommentids());
        values.put("zanids", entity.getZanids());
        values.put("uid", entity.getUid());
        values.put("loginuid", entity.getLoginuid());

        values.put("person_name", entity.person_name);
        // Written under schoolid, the column getGrowthRecordList filters on.
        values.put("schoolid", entity.schoold);
        values.put("classid", entity.classid);

        return values;
    }
}
