/*
 * Shows the student's leave history as a paged, pull-to-refresh list and opens the leave form from
 * the leave image. Each time the screen resumes, and on each pull-down, page 1 is requested and
 * replaces the adapter's content; each pull-up asks for the next page and appends it. getLeaveList
 * posts the page with the token and parses the query array from a result-0 response into LeaveList
 * items. In onFinish it dismisses the loading dialog and ends the list's refresh state. Returning
 * from the form resumes this screen and so reloads page 1.
 */
package net.calririo.student;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import net.calririo.adapter.LeaveAdapter;
import net.calririo.entities.LeaveList;
import net.calririo.http.HttpConstants;
import net.calririo.http.HttpHelper;

import org.apache.http.Header;
import org.json.JSONObject;

public class BabyNoteListActivity extends BaseActivity implements View.OnClickListener,
        PullToRefreshBase.OnRefreshListener2<ListView> {

    private ImageView mLeaveImage;
    private ImageView mBackImage;
    private PullToRefreshListView mPlv = null;
    private RelativeLayout mEmptyRelat;
    private TextView mEmptyText;
    /**
     * Last page requested; onResume and pull-down set it to 1 before loading, so its starting 0 is
     * replaced before any pull-up can use it.
     */
    private int pageNum = 0;
    private LeaveAdapter mAdapter;
    /**
     * Replaced by each successful parse, so it holds only the last page received, not the whole
     * list shown by the adapter.
     */
    private List<LeaveList> mLists = new ArrayList<LeaveList>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baby_note_list);
        initView();
    }

    private void initView() {
        mLeaveImage = (ImageView) findViewById(R.id.leave_image);
        mBackImage = (ImageView) findViewById(R.id.leave_list_back);
        mPlv = (PullToRefreshListView) findViewById(R.id.leave_list);
        mEmptyRelat = (RelativeLayout) findViewById(R.id.empty_relat);
        mEmptyText = (TextView) findViewById(R.id.empty_text);
        // The list shows mEmptyRelat, with the no-records text, whenever the adapter has no rows.
        mPlv.setEmptyView(mEmptyRelat);
        mEmptyText.setText(R.string.have_not_leave_records);
        mAdapter = new LeaveAdapter(BabyNoteListActivity.this, R.layout.item_leave_list);
        mPlv.setAdapter(mAdapter);
        mPlv.setOnRefreshListener(this);
        mBackImage.setOnClickListener(this);
        mLeaveImage.setOnClickListener(this);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        pageNum = 1;
        getLeaveList(pageNum, true);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The page count moves on before the request and is moved back if it fails, but not if it
        // returns nothing, so a retry after an empty page asks for the page after.
        pageNum++;
        getLeaveList(pageNum, false);
    }

    @Override
    protected void onResume() {
        // Reloading page 1 on every resume keeps the list current after returning from the leave
        // form and resets paging to the start.
        pageNum = 1;
        getLeaveList(pageNum, true);
        super.onResume();
    }

    private void getLeaveList(final int page, final boolean isRefresh) {
        showLoadingDialog("");
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("Token", AbaobaoApplication.token);
        params.put("page", page);
        params = HttpHelper.addCommParams(HttpConstants.GET_LEAVE_HISTORY, params);
        client.post(HttpConstants.GET_API + HttpConstants.GET_LEAVE_HISTORY, params,
                new TextHttpResponseHandler() {

                    @Override
                    public void onSuccess(int arg0, Header[] arg1, String arg2) {
                        try {
                            JSONObject object = new JSONObject(arg2);
                            // Result 0 carries the page in the query array, which Gson turns into
                            // LeaveList objects.
                            if (object.getInt("result") == 0) {
                                Gson gson = new Gson();
                                mLists = gson.fromJson(object.getJSONArray(
                                        "query").toString(),
                                        new TypeToken<List<LeaveList>>() {
                                        }.getType());
                                // A refresh replaces the adapter's rows with this page; a
                                // load-more appends it and, when the page is empty, tells the user
                                // there is no more data while appending nothing.
                                if (isRefresh) {
                                    mAdapter.update(mLists);
                                } else {
                                    if (mLists.size() == 0) {
                                        AbaobaoApplication
                                                .showShortToast(R.string.there_is_no_data);
                                    }
                                    mAdapter.append(mLists);
                                }
                            } else {
                                // The rollback applies only to load-more and only when no newer
                                // page was requested in the meantime, so an older reply cannot
                                // undo a later page number: with pageNum 3 and a failing reply for
                                // page 2, pageNum stays 3.
                                if (!isRefresh && pageNum == page) {
                                    pageNum--;
                                }
                                AbaobaoApplication.showShortToast(object
                                        .getString("message"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int arg0, Header[] arg1, String arg2,
                            Throwable arg3) {
                        // Same rollback as for a non-zero result; a failed request for page 4
                        // while pageNum is 4 sets it back to 3, so the next pull-up asks for page
                        // 4 again.
                        if (!isRefresh && pageNum == page) {
                            pageNum--;
                        }
                        AbaobaoApplication.showShortToast(arg2);
                    }

                    @Override
                    public void onFinish() {
                        dismissLoadingDialog();
                        // Ends the pull animation after pull-down, pull-up and the onResume load
                        // alike, whatever the outcome.
                        mPlv.onRefreshComplete();
                        super.onFinish();
                    }

                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.leave_image:
            // Opens the leave form; coming back resumes this screen, which reloads the list.
            startActivity(new Intent(BabyNoteListActivity.this, BabyNoteActivity.class));
            break;
        case R.id.leave_list_back:
            finish();
            break;
        default:
            break;
        }
    }
}
