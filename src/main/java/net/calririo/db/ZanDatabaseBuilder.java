/*
 * Converts between a zan table row and ZanEntity. build reads the cursor's current row, and
 * deconstruct produces the values to insert.
 */
package net.calririo.db;

import android.content.ContentValues;
import android.database.Cursor;

import net.calririo.entities.ZanEntity;

public class ZanDatabaseBuilder extends DatabaseBuilder<ZanEntity> {

    @Override
    public ZanEntity build(Cursor c) {
        int recordid_Index = c.getColumnIndex("recordid");
        // Columns are found by name. The numeric recordid and uid come back through getInt, and
        // the text columns through getString.
        int id_Index = c.getColumnIndex("uid");
        int sname_Index = c.getColumnIndex("sname");
        int desc_Index = c.getColumnIndex("desc");
        int hurl_Index = c.getColumnIndex("hurl");
        int fans_Index = c.getColumnIndex("fans");
        int follows_Index = c.getColumnIndex("follows");
        int ptype_Index = c.getColumnIndex("ptype");
        ZanEntity cus = new ZanEntity();
        cus.setRecordid(c.getInt(recordid_Index));
        cus.setUid(c.getInt(id_Index));
        cus.setSname(c.getString(sname_Index));
        cus.setDesc(c.getString(desc_Index));
        cus.setHurl(c.getString(hurl_Index));
        cus.setFans(c.getInt(fans_Index));
        cus.setFollows(c.getInt(follows_Index));
        cus.setPtype(c.getInt(ptype_Index));

        return cus;
    }

    @Override
    public ContentValues deconstruct(ZanEntity model, int networkCode, String network) {
        // networkCode and network are not used, and the zan table has no network column to receive
        // them. uid is converted to a Long so it is stored as an integer value, matching the
        // column's INTEGER type.
        ContentValues cv = new ContentValues();
        cv.put("recordid", model.getRecordid());
        cv.put("uid", Long.valueOf(model.getUid()));
        cv.put("sname", model.getSname());
        cv.put("desc", model.getDesc());
        cv.put("hurl", model.getHurl());
        cv.put("fans", model.getFans());
        cv.put("follows", model.getFollows());
        cv.put("ptype", model.getPtype());

        return cv;
    }
}
