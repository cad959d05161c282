/*
 * Maps between a user table row and UserEntity. build reads the cursor's current row, and
 * deconstruct produces the ContentValues that UserDao inserts or updates.
 */
package net.calririo.db;

import android.content.ContentValues;
import android.database.Cursor;

import net.calririo.entities.UserEntity;

public class UserDatabaseBuilder extends DatabaseBuilder<UserEntity> {

    @Override
    public UserEntity build(Cursor c) {
        // Reads whatever row the cursor is on, so the caller must move it onto a row first.
        // Indexes are looked up by column name, so the column order of the query does not matter.
        int id_Index = c.getColumnIndex("id");
        int sname_Index = c.getColumnIndex("sname");
        int desc_Index = c.getColumnIndex("desc");
        int hurl_Index = c.getColumnIndex("hurl");
        int fans_Index = c.getColumnIndex("fans");
        int follows_Index = c.getColumnIndex("follows");
        int feeds_Index = c.getColumnIndex("feeds");
        int ptype_Index = c.getColumnIndex("ptype");
        UserEntity cus = new UserEntity();
        cus.setUid(c.getString(id_Index));
        cus.setSname(c.getString(sname_Index));
        cus.setDesc(c.getString(desc_Index));
        cus.setHurl(c.getString(hurl_Index));
        cus.setFans(c.getInt(fans_Index));
        cus.setFollows(c.getInt(follows_Index));
        cus.setFeeds(c.getInt(feeds_Index));
        cus.setPtype(c.getInt(ptype_Index));
        return cus;
    }

    @Override
    public ContentValues deconstruct(UserEntity model, int networkCode, String network) {
        // networkCode and network are ignored and no network value is put. An update therefore
        // leaves that column as it was, and an insert leaves it null.
        ContentValues cv = new ContentValues();
        cv.put("id", model.getUid());
        cv.put("sname", model.getSname());
        cv.put("desc", model.getDesc());
        cv.put("hurl", model.getHurl());
        cv.put("fans", model.getFans());
        cv.put("follows", model.getFollows());
        cv.put("feeds", model.getFeeds());
        cv.put("ptype", model.getPtype());
        return cv;
    }
}
