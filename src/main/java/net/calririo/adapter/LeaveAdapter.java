/*
 * Binds leave records (LeaveList) into list rows through the holder lookups of
 * AbsViewHolderAdapter. bindData fills one row per call: the name comes from shared preferences,
 * and the type, time range, day count and state come from the record. getTypeStr turns the numeric
 * leave type into its label.
 */
package net.calririo.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.widget.TextView;

import net.calririo.entities.LeaveList;
import net.calririo.student.AbaobaoApplication;
import net.calririo.student.R;
import net.calririo.utils.DateUtils;

public class LeaveAdapter extends AbsViewHolderAdapter<LeaveList> {
    /**
     * Opened once in the constructor from the "abaobao" file and read on every bind, so every row
     * shows the same stored name.
     */
    public SharedPreferences preferences;
    public LeaveAdapter(Context context, int layoutID) {
        super(context, layoutID);
        preferences = context.getSharedPreferences(
                "abaobao", Context.MODE_PRIVATE);
    }

    @Override
    protected void bindData(int position, LeaveList data) {
        TextView tv_name = getViewFromHolder(R.id.item_leave_name);
        TextView tv_leavetype = getViewFromHolder(R.id.item_leave_type);
        TextView tv_leavetime = getViewFromHolder(R.id.item_leave_time);
        TextView tv_leaveday = getViewFromHolder(R.id.item_leave_days);
        TextView tv_state = getViewFromHolder(R.id.tv_status);
        // A UserMold of 2 reads "accountName" and any other value reads "Nname"; a missing key
        // gives empty text.
        if(AbaobaoApplication.UserMold==2){
            tv_name.setText(preferences.getString("accountName",""));
        }else{
            tv_name.setText(preferences.getString("Nname",""));
        }
        tv_leavetype.setText(getTypeStr(data.getLeavetype()));
        // Record times are in seconds. The L suffix does the multiplication in long, so
        // 1,500,000,000 s becomes 1,500,000,000,000 ms without int overflow.
        String begintime = DateUtils.getDateTime(data.getBegintime() * 1000L);
        String endtime = DateUtils.getDateTime(data.getEndtime() * 1000L);
        tv_leavetime.setText(begintime + "-" + endtime);
        tv_leaveday.setText(data.getDays() + "天");
        // Any state other than 1, 2 or 3 sets neither the text nor the colour.
        switch (data.getState()) {
            case 1:
                tv_state.setText("待确认");
                tv_state.setTextColor(Color.parseColor("#2dafa3"));
                break;
            case 2:
                tv_state.setText("已确认");
                tv_state.setTextColor(Color.parseColor("#2dafa3"));
                break;
            case 3:
                tv_state.setText("已拒绝");
                tv_state.setTextColor(Color.parseColor("#FF4081"));
                break;
        }
    }

    /**
     * Type numbers other than 0, 1 or 2 return an empty string, so the type field is blank.
     */
    private String getTypeStr(int TypeNum){
        String TypeStr="";
        switch (TypeNum) {
            case 0:
                TypeStr = "事假";
                break;
            case 1:
                TypeStr = "病假";
                break;
            case 2:
                TypeStr = "其他";
                break;
        }
        return TypeStr;
    }
}
