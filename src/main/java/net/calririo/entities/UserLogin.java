/*
 * Parses a login reply into the session token, profile fields, a nested user-info object and the
 * role and credentials of the first "uinfo.hx" entry. constructJson proceeds when "result" is 0 or
 * absent, requires "token", and copies the profile keys only when they are present. It reads
 * "uinfo" twice: as text for Login_User_Info and as an object for the hx list. A JSONException
 * stops parsing at that point and is printed, so later fields keep their defaults. getQuery and
 * setQuery are a second name for the token.
 */
package net.calririo.entities;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserLogin implements Serializable {
    /**
     * Fixed, so serialized instances can still be read while the fields stay compatible.
     */
    private static final long serialVersionUID = 2209966187960629431L;
    private String h5url;
    private String nname;
    
    private String token;
    private String account;
    private long userid;
    private String name;
    private String head;
    private String tp;
    private int sex;
    private int usermold;
    public Login_User_Info userinfo;


    public String getH5url() {
        return h5url;
    }


    public void setH5url(String h5url) {
        this.h5url = h5url;
    }


    public String getNname() {
        return nname;
    }


    public void setNname(String nname) {
        this.nname = nname;
    }


    public UserLogin() {


    }

    public UserLogin(JSONObject obj) {
        constructJson(obj);
    }


    public UserLogin(String struct) {
        try {
            // Invalid JSON text is printed and leaves every field at its default.
            constructJson(new JSONObject(struct));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    private void constructJson(JSONObject obj) {
        try {
            // optInt returns 0 for a missing "result", so a reply without that key is treated as
            // success.
            if (obj.optInt("result") == 0) {
                token =obj.getString("token");
                // The has() guards keep the current value when a key is absent, instead of
                // overwriting it with an opt default.
                if(obj.has("usermold")){
                    usermold = obj.optInt("usermold");
                }
                if(obj.has("account")){
                    account = obj.optString("account");
                }
                if(obj.has("userid")){
                    userid = obj.optLong("userid");
                }
                if(obj.has("name")){
                    name = obj.optString("name");
                }
                if(obj.has("nname")){
                    nname = obj.optString("nname");
                }
                if(obj.has("sex")){
                    sex = obj.optInt("sex");
                }
                if(obj.has("head")){
                    head = obj.optString("head");
                }
                if(obj.has("tp")){
                    tp = obj.optString("tp");
                }

                if(obj.has("h5url")){
                    h5url = obj.optString("h5url");
                }
                // optString gives "" when "uinfo" is absent. A failure building Login_User_Info is
                // caught here so the hx parsing below still runs.
                String jsonObjectEntity = obj.optString("uinfo");
                try {
                    userinfo = new Login_User_Info(jsonObjectEntity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                JSONObject entity = obj.getJSONObject("uinfo");
                JSONArray jsonArray=entity.getJSONArray("hx");
                // Only the first hx entry is used; an empty array throws and leaves all four hx
                // fields unset.
                JSONObject jsonObject=jsonArray.getJSONObject(0);
                hx_role=jsonObject.optInt("role");
                hx_uuid=jsonObject.optString("uuid");
                hx_user=jsonObject.optString("user");
                hx_pwd=jsonObject.optString("pwd");
            }

            } catch (JSONException e) {
                e.printStackTrace();
            }

    }


    public String getQuery() {
        return token;
    }

    public int getUsermold() {
        return usermold;
    }


    public void setUsermold(int usermold) {
        this.usermold = usermold;
    }


    public String getName() {
        return name;
    }


    public void setName(String name) {
        this.name = name;
    }


    public int getSex() {
        return sex;
    }


    public String getHead() {
        return head;
    }


    public void setHead(String head) {
        this.head = head;
    }


    public String getTp() {
        return tp;
    }


    public void setTp(String tp) {
        this.tp = tp;
    }


    public Login_User_Info getUserinfo() {
        return userinfo;
    }


    public void setUserinfo(Login_User_Info userinfo) {
        this.userinfo = userinfo;
    }


    public void setQuery(String query) {
        this.token = query;
    }


    public long getUserid() {
        return userid;
    }


    public void setUserid(long userid) {
        this.userid = userid;
    }


    public String getToken() {
        return token;
    }


    public void setToken(String token) {
        this.token = token;
    }


    public String getAccount() {
        return account;
    }


    public void setAccount(String account) {
        this.account = account;
    }


    private int hx_role;
	public int getHXRole(){
		return this.hx_role;
	}
	private String hx_uuid;
	public String getHXUuid(){
		return this.hx_uuid;
	}
	
	private String hx_user;
	public String getHXUser(){
		return this.hx_user;
	}
	
	private String hx_pwd;
	public String getHXPwd(){
		return this.hx_pwd;
	}


}
