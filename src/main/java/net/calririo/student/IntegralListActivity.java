/*
 * Shows a pull-to-refresh list of points entries for the user. FinalActivity.initInjectedView
 * binds the annotated fields and routes clicks on the back and rules images to onClick. Pulling
 * down requests page 1 and pulling up requests the next page. Both outcomes of a request only end
 * the refresh indicator, and the empty view stands in while the adapter has no rows.
 */
package net.calririo.student;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.net.tsz.afinal.FinalActivity;
import com.net.tsz.afinal.annotation.view.ViewInject;

import net.calririo.adapter.AbsViewHolderAdapter;
import net.calririo.http.HttpHelper;

import org.apache.http.Header;

/**
 * 积分列表界面
 */
public class IntegralListActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {
    @ViewInject(id = R.id.empty_relat)
    RelativeLayout mEmptyRelat;
    @ViewInject(click = "onClick", id = R.id.integral_list_instructions)
    ImageView mIntegralDetailImg;
    @ViewInject(click = "onClick", id = R.id.integral_list_back)
    ImageView mBackImg;
    @ViewInject(id = R.id.integral_list)
    PullToRefreshListView mPullToRefreshlistView;
    private IntegralListAdapter mAdapter;

    /**
     * Reset to 1 on pull-down and increased before each pull-up request, so the first pull-up
     * after a reset asks for page 2.
     */
    private int nowPage = 1; // 获取当前页码，默认初始值是1

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_integral_list);
        // Must follow setContentView, since injection looks up ids in the inflated layout. It must
        // also come before init, which uses the injected fields.
        FinalActivity.initInjectedView(this);
        init();
    }

    private void init() {
        mAdapter = new IntegralListAdapter(this, R.layout.item_integral_list);
        mPullToRefreshlistView.setEmptyView(mEmptyRelat);
        mPullToRefreshlistView.setAdapter(mAdapter);
        mPullToRefreshlistView.setOnRefreshListener(this);
        // 延迟进行刷新操作
        mPullToRefreshlistView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPullToRefreshlistView.setRefreshing(true);
            }
        }, 200);
        registerForContextMenu(mPullToRefreshlistView.getRefreshableView());
    }

    /**
     * The two checks compare by reference against the injected views and run independently of each
     * other.
     */
    public void onClick(View v) {
        if (v == mBackImg)
            finish();
        if (v == mIntegralDetailImg)
            startActivity(new Intent(this, IntegralRuleDescriptionActivity.class));
    }

    /**
     * 积分列表适配器
     */
    public class IntegralListAdapter extends AbsViewHolderAdapter<String> {

        public IntegralListAdapter(Context context, int layoutResId) {
            super(context, layoutResId);
        }

        @Override
        protected void bindData(int position, String item) {
            // Every row gets the same fixed texts, whatever the position or item.
            TextView contentTxt = (TextView) getViewFromHolder(R.id.item_integral_content);
            TextView contentTimeTxt = (TextView) getViewFromHolder(R.id.item_integral_content_time);
            TextView integralNumTxt = (TextView) getViewFromHolder(R.id.item_integral_num);
            contentTxt.setText("每日签到");
            contentTimeTxt.setText("2015年7月20日");
            integralNumTxt.setText("+5");
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        nowPage = 1;
        getIntegralList(nowPage, true); //初始刷新列表
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        nowPage++;
        getIntegralList(nowPage, true);  //上翻刷新列表
    }

    /**
     * 获取个人积分列表
     */
    private void getIntegralList(int page, boolean isRefresh) {
        AsyncHttpClient httpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("Token", AbaobaoApplication.token);
        params.put("page", page);
        // The common parameters are built against the same target string given to post. Success
        // and failure both call onRefreshComplete, so the indicator stops either way.
        httpClient.post("", HttpHelper.addCommParams("", params), new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                mPullToRefreshlistView.onRefreshComplete();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                mPullToRefreshlistView.onRefreshComplete();
            }

        });
    }

}
