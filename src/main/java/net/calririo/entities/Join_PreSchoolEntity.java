/*
 * Turns a server reply whose "query" member holds a JSON array of preschools into a list of these
 * entries. Each entry gets an id from "sid" and a name from "sname". When the caller asks for full
 * detail, it also gets the province, city and region values from "pid", "cid" and "aid". The
 * static constructJson is the only parser, and the getters and setters only hold its results.
 */
package net.calririo.entities;

import java.util.ArrayList;

import net.calririo.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请加入幼儿园
 *
 *
 */
public class Join_PreSchoolEntity {
    // 幼儿园ID
    private String PreSchoolId;
    // 幼儿园name
    private String PreSchoolName;
    // 幼儿园所在省
    private String PreSchoolAddress_Provincial;
    // 幼儿园所在市
    private String PreSchoolAddress_City;
    // 幼儿园所在区
    private String PreSchoolAddress_Region;

    public String getPreSchoolId() {
        return PreSchoolId;
    }

    public void setPreSchoolId(String preSchoolId) {
        PreSchoolId = preSchoolId;
    }

    public String getPreSchoolName() {
        return PreSchoolName;
    }

    public void setPreSchoolName(String preSchoolName) {
        PreSchoolName = preSchoolName;
    }

    public String getPreSchoolAddress_Provincial() {
        return PreSchoolAddress_Provincial;
    }

    public void setPreSchoolAddress_Provincial(String preSchoolAddress_Provincial) {
        PreSchoolAddress_Provincial = preSchoolAddress_Provincial;
    }

    public String getPreSchoolAddress_City() {
        return PreSchoolAddress_City;
    }

    public void setPreSchoolAddress_City(String preSchoolAddress_City) {
        PreSchoolAddress_City = preSchoolAddress_City;
    }

    public String getPreSchoolAddress_Region() {
        return PreSchoolAddress_Region;
    }

    public void setPreSchoolAddress_Region(String preSchoolAddress_Region) {
        PreSchoolAddress_Region = preSchoolAddress_Region;
    }


    /**
     * Returns null instead of a list when "query" is missing, empty or not valid JSON. It also
     * returns null when any single item lacks a required key, because the exception is thrown
     * mid-loop and the partly built list is dropped. A null isAll fails on unboxing, is caught by
     * the generic handler, and also gives null.
     */
    public static ArrayList<Join_PreSchoolEntity> constructJson(JSONObject jsonObject,Boolean isAll) {
        String jsonArray = null;
        try {
            jsonArray = jsonObject.getString("query");
            if (!Utils.isEmptyString(jsonArray)) {
                JSONArray array = new JSONArray(jsonArray);
                ArrayList<Join_PreSchoolEntity> result =
                        new ArrayList<Join_PreSchoolEntity>(array.length());
                for (int i = 0, j = array.length(); i < j; i++) {

                    // Each element is re-parsed from its string form, so every element must be a
                    // JSON object. A plain string or number element throws and makes the whole
                    // call return null.
                    JSONObject itemJson = new JSONObject(array.get(i).toString());
                    Join_PreSchoolEntity entity = new Join_PreSchoolEntity();
                    entity.setPreSchoolId(itemJson.getString("sid"));
                    entity.setPreSchoolName(itemJson.getString("sname"));
                    // With isAll false, the three address fields stay null. Callers needing them
                    // must pass true.
                    if (isAll){
                        entity.setPreSchoolAddress_Provincial(itemJson.getString("pid"));
                        entity.setPreSchoolAddress_City(itemJson.getString("cid"));
                        entity.setPreSchoolAddress_Region(itemJson.getString("aid"));
                    }
                    result.add(entity);
                }
                return result;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
