/*
 * Collects a leave request and posts it to the server. The user picks a leave type from a
 * three-item dialog, whose chosen index is kept in mLeaveType, and picks start and end dates
 * through a date picker that writes the formatted date into the matching text view. On submit,
 * requestLeave checks the type, start date, day count and end date fields in that order, then
 * posts them with the token and reason. A result of 0 shows a success toast and closes the screen,
 * and any other result shows the server's message. The loading dialog shown before the post is
 * dismissed in onFinish, whether the request succeeded or failed.
 */
package net.calririo.student;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.Calendar;

import net.calririo.http.HttpConstants;
import net.calririo.http.HttpHelper;

import org.apache.http.Header;
import org.json.JSONObject;

public class BabyNoteActivity extends BaseActivity implements View.OnClickListener{

    private RelativeLayout mTypeRelat;
    private RelativeLayout mStartTimeRelat;
    private RelativeLayout mEndTimeRelat;
    private TextView mTypeText;
    private TextView mStratTimeText;
    private TextView mEndTimeText;
    private TextView mLeaveDays;
    private TextView mLeaveContent;
    private Button mSubmitBtn;
    private ImageView back;
    /**
     * Index of the chosen item in the type dialog (0, 1 or 2), sent as leaveType; it stays 0 until
     * a type is picked.
     */
    private int mLeaveType = 0;
    /**
     * Date fields used both to open the picker and to hold the picked date; mMonth is zero-based
     * as in Calendar, so formatDate receives it plus one.
     */
    private int mYear;
    private int mMonth;
    private int mDay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baby_note);
        initView();
    }

    /**
     * Looks up the form views and routes clicks on the three picker rows, the submit button and
     * the back image to onClick; it must run after setContentView, since findViewById searches the
     * layout set there.
     */
    private void initView() {
        mTypeRelat = (RelativeLayout)findViewById(R.id.leave_type_relat);
        mStartTimeRelat = (RelativeLayout)findViewById(R.id.leave_start_time_relat);
        mEndTimeRelat = (RelativeLayout)findViewById(R.id.leave_end_time_relat);
        mTypeText = (TextView)findViewById(R.id.leave_type);
        mStratTimeText = (TextView)findViewById(R.id.leave_start_time);
        mEndTimeText = (TextView)findViewById(R.id.leave_end_time);
        mLeaveDays = (TextView)findViewById(R.id.leave_days);
        mLeaveContent = (TextView)findViewById(R.id.leave_content);
        mSubmitBtn = (Button)findViewById(R.id.my_leave_btn);
        back = (ImageView)findViewById(R.id.leave_back);

        mTypeRelat.setOnClickListener(this);
        mStartTimeRelat.setOnClickListener(this);
        mEndTimeRelat.setOnClickListener(this);
        mSubmitBtn.setOnClickListener(this);
        back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The start and end rows share pickDate; the argument tells the picker which text view
        // receives the chosen date.
        switch (v.getId()) {
        case R.id.leave_type_relat:
           showTypeDialog();
            break;
        case R.id.leave_start_time_relat:
            pickDate(1);
            break;
        case R.id.leave_end_time_relat:
            pickDate(2);
            break;
        case R.id.my_leave_btn:
            requestLeave();
            break;
        case R.id.leave_back:
            finish();
            break;

        default:
            break;
        }
    }

   //假条类型
    private void showTypeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(null);
        builder.setTitle("选择请假类型");
        final String[] leaveType = {"事假", "病假", "其他"};
        // The tapped item's index doubles as the type code: the text shows the label while
        // mLeaveType keeps which, so the code sent matches the position in leaveType.
        builder.setItems(leaveType, new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int which) {
               mTypeText.setText(leaveType[which]);
               mLeaveType = which;
               }
           });
        builder.show();
    }

    //请假申请
    private void requestLeave() {
        // The checks are joined with ||, so evaluation stops at the first call that returns true
        // and later fields are not checked; the end date is checked after the day count.
        if (invalidateText(mTypeText, R.string.please_input_type) 
                || invalidateText(mStratTimeText, R.string.please_input_start_time) 
                || invalidateText(mLeaveDays, R.string.please_input_leave_days) 
                || invalidateText(mEndTimeText, R.string.please_input_end_time)) {
            return;
        }
        // Shown before the post and dismissed in onFinish, which the handler runs after either
        // onSuccess or onFailure.
        showLoadingDialog("");
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("Token", AbaobaoApplication.token);
        // The type index is sent as its decimal string, so picking the second item sends "1".
        params.put("leaveType", mLeaveType + "");
        params.put("beginTime", getText(mStratTimeText));
        params.put("endTime", getText(mEndTimeText));
        params.put("day", getText(mLeaveDays));
        // The reason comes from mLeaveContent; an empty reason is sent as a single space.
        String reason = mLeaveContent.getText().toString();
        params.put("reason", reason.length() > 0 ? reason : " ");
        // addCommParams gets the endpoint name along with the params, and its returned object
        // replaces params, so the post carries whatever it adds.
        params = HttpHelper.addCommParams(HttpConstants.TO_LEAVE, params);
        client.post(HttpConstants.GET_API + HttpConstants.TO_LEAVE, params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int arg0, Header[] arg1, String arg2) {
                try {
                    JSONObject object = new JSONObject(arg2);
                    // Only a result of 0 counts as success and closes the form; otherwise the
                    // server's message is shown and the form stays open for another try. A
                    // response that is not JSON or lacks these keys lands in the catch and is only
                    // logged.
                    if (object.getInt("result") == 0) {
                        AbaobaoApplication.showShortToast(R.string.leave_success);
                        finish();
                    } else {
                        AbaobaoApplication.showShortToast(object.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, String arg2,
                    Throwable arg3) {
                // arg2 is the response text of the failed request, shown directly as the toast.
                AbaobaoApplication.showShortToast(arg2);
            }

            @Override
            public void onFinish() {
                dismissLoadingDialog();
                super.onFinish();
            }

        });
    }
    
    //时间选择
    private void pickDate(final int type) {
        // Resets the fields to today so the picker opens on the current date, not on the
        // previously picked one.
        getDisplayData();
        DatePickerDialog dDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                    int dayOfMonth) {
                Calendar dCalendar = Calendar.getInstance();
                // Today at 00:00:00 by the device clock; the picked date is compared against this
                // value.
                dCalendar.set(dCalendar.get(Calendar.YEAR), dCalendar.get(Calendar.MONTH), dCalendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
                long dCurrentTime = dCalendar.getTimeInMillis();
                view.setMinDate(dCurrentTime);

                Calendar pCalendar = Calendar.getInstance();
                // The picked day at midnight, built the same way as dCurrentTime so the two can be
                // compared.
                pCalendar.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
                long pCurrentTime = pCalendar.getTimeInMillis();

                // On API 11 and up, any day before today is replaced by today as a whole date and
                // any other day is kept; for example, picking yesterday yields today's year, month
                // and day.
                if (Build.VERSION.SDK_INT >= 11) {
                    if (pCurrentTime < dCurrentTime) {
                        mYear = dCalendar.get(Calendar.YEAR);
                        mMonth = dCalendar.get(Calendar.MONTH);
                        mDay = dCalendar.get(Calendar.DAY_OF_MONTH);
                    } else {
                        mYear = year;
                        mMonth = monthOfYear;
                        mDay = dayOfMonth;
                    }
                } else {
                    // Below API 11 each part is capped separately against today: a later year
                    // becomes this year, a later month in this or a later year becomes this month,
                    // and a later day becomes today's day when neither year nor month is earlier.
                    if (year > dCalendar.get(Calendar.YEAR)) {
                        mYear = dCalendar.get(Calendar.YEAR);
                    } else {
                        mYear = year;
                    }
                    if (year >= dCalendar.get(Calendar.YEAR) && monthOfYear > dCalendar.get(Calendar.MONTH))
                        mMonth = dCalendar.get(Calendar.MONTH);
                    else
                        mMonth = monthOfYear;
                    if (year >= dCalendar.get(Calendar.YEAR) && monthOfYear >= dCalendar.get(Calendar.MONTH)
                            && dayOfMonth > dCalendar.get(Calendar.DAY_OF_MONTH))
                        mDay = dCalendar.get(Calendar.DAY_OF_MONTH);
                    else
                        mDay = dayOfMonth;
                }

                // mMonth is zero-based, so one is added before formatting; month index 0 is shown
                // as 01.
                String displayDate = formatDate(mYear, mMonth + 1, mDay);
                // type 1 fills the start date; every other value fills the end date.
                if (type == 1) {
                    mStratTimeText.setText(displayDate);
                } else {
                    mEndTimeText.setText(displayDate);
                }
            }
            
        }, mYear, mMonth, mDay);
        dDialog.show();
    }
    
    private void getDisplayData() {
        Calendar calendar = Calendar.getInstance();
        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH);
        mDay = calendar.get(Calendar.DAY_OF_MONTH);
    }
    
    /**
     * Joins year, month and day with slashes, padding month and day below 10 with one leading
     * zero, so month 3 and day 12 give "03" and "12"; the year is appended unpadded.
     */
    private String formatDate(int year, int month, int day) {
        StringBuilder sb = new StringBuilder();
        sb.append(year).append("/");
        if (month < 10) {
            sb.append("0");
        }
        sb.append(month).append("/");
        if (day < 10) {
            sb.append("0");
        }
        sb.append(day);
        return sb.toString();
    }
}
