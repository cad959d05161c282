/*
 * Snapshot of the newest class notice, recipe, pickup event and news item, with a read flag for
 * the first three. It is built either from explicit values or from one JSON object holding "note",
 * "cook", "shuttle" and "news" sections plus a top-level "is_indiana". The JSON path converts
 * every second-based timestamp to milliseconds. It never touches the read flags, which keep their
 * true default until a setter or the all-values constructor changes them.
 */
package net.calririo.entities;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class LatestNotifyMsg {
    private String notifContent;    // 本班通知内容
    private long notifTime;    // 本班通知创建时间
    /**
     * The read flags start as true, so an object built from JSON counts as fully read until the
     * caller marks otherwise.
     */
    private boolean isNotifRead = true;
    private String cookContent;        //食谱内容
    private long cookTime;        //食谱创建时间
    private boolean isCookRead = true;
    private long pickTime;        //接送
    private boolean isPickRead = true;

    private String title;
    private long publish_time;
    private int is_indiana; // 0是否，1是是

    public LatestNotifyMsg() {
    }

    /**
     * Takes times exactly as given, with no seconds-to-milliseconds scaling, unlike the JSON
     * constructor.
     */
    public LatestNotifyMsg(String notifContent, long notifTime, boolean isNotifRead, String cookContent, long cookTime, boolean isCookRead, long pickTime, boolean isPickRead, String title, long publish_time, int is_indiana) {
        this.notifContent = notifContent;
        this.notifTime = notifTime;
        this.isNotifRead = isNotifRead;
        this.cookContent = cookContent;
        this.cookTime = cookTime;

        this.isCookRead = isCookRead;
        this.pickTime = pickTime;
        this.isPickRead = isPickRead;
        this.title = title;
        this.publish_time = publish_time;
        this.is_indiana = is_indiana;
    }

    public LatestNotifyMsg(JSONObject result) {
        constructJson(result);
    }

    /**
     * Fills the fields from the "note", "cook", "shuttle" and "news" sections. A missing section
     * is skipped and only its own fields keep their defaults.
     */
    private void constructJson(JSONObject jsonObject) {
        // Logs the whole payload at error level on every parse.
        Log.e("809接口数据",jsonObject.toString());
        try {
            JSONObject note = jsonObject.optJSONObject("note");
            if (note != null) {
                // The notice text is set only when both the sender name and the content are
                // non-empty, e.g. "A" and "hi" become "A:hi". Otherwise notifContent stays null
                // while notifTime is still filled.
                if (!TextUtils.isEmpty(note.optString("sname")) && !TextUtils.isEmpty(note.optString("content")))
                    notifContent = note.optString("sname") + ":" + note.optString("content");
                // Seconds become milliseconds, e.g. ct 1500000000 gives 1500000000000. A missing
                // ct gives 0.
                notifTime = note.optLong("ct") * 1000L;
            }
            JSONObject cook = jsonObject.optJSONObject("cook");

            if (cook != null) {
                cookContent = cook.optString("content");
                cookTime = cook.optLong("ct") * 1000L;
            }

            JSONObject shuttle = jsonObject.optJSONObject("shuttle");
            if (shuttle != null) {

                // The pickup time comes from "touchtime", not "ct" like the other sections.
                pickTime = shuttle.optLong("touchtime") * 1000L;
            }

            JSONObject news = jsonObject.optJSONObject("news");
            if (news != null) {
                title = news.optString("title");
                publish_time = news.optLong("ct") * 1000L;

            }
            // A missing is_indiana leaves it at 0.
            is_indiana = jsonObject.getInt("is_indiana");

        } catch (JSONException e) {
            // Only the getInt on "is_indiana" can throw here, since every earlier read uses opt
            // methods. All section fields are therefore already filled when this is reached.
            e.printStackTrace();
        }
    }

    public String getNotifContent() {
        return this.notifContent;
    }

    public long getNotifTime() {
        return this.notifTime;
    }

    public String getCookContent() {
        return this.cookContent;
    }

    public long getCookTime() {
        return cookTime;
    }

    public long getPickTime() {
        return pickTime;
    }

    public void setPickTime(long pickTime) {
        this.pickTime = pickTime;
    }

    public void setNotifContent(String notifContent) {
        this.notifContent = notifContent;
    }

    public void setNotifTime(long notifTime) {
        this.notifTime = notifTime;
    }

    public void setCookContent(String cookContent) {
        this.cookContent = cookContent;
    }

    public void setCookTime(long cookTime) {
        this.cookTime = cookTime;
    }

    public boolean isNotifRead() {
        return isNotifRead;
    }

    public void setNotifRead(boolean notifRead) {
        isNotifRead = notifRead;
    }

    public boolean isCookRead() {
        return isCookRead;
    }

    public void setCookRead(boolean cookRead) {
        isCookRead = cookRead;
    }

    public boolean isPickRead() {
        return isPickRead;
    }

    public void setPickRead(boolean pickRead) {
        isPickRead = pickRead;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Already in milliseconds, scaled during parsing.
     */
    public long getPublish_time() {
        return publish_time;
    }

    public int getIs_indiana() {
        return is_indiana;
    }

    public void setIs_indiana(int is_indiana) {
        this.is_indiana = is_indiana;
    }
}
