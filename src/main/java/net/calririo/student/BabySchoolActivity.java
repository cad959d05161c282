/*
 * Loads a list of categories from the server and shows each one's background image and name in a
 * pull-to-refresh grid. After setContentView, FinalActivity injects the annotated views. intiView
 * then wires the adapter and listeners, and getBabyCategroyList posts the token with the common
 * parameters, parses the reply with Gson and hands the list to the adapter. Pulling down repeats
 * the same request. Tapping a cell opens BabyVideoListActivity with that category's name and cid.
 */
package net.calririo.student;

import android.content.Context;
import android.content.Intent;
import android.graphics.Picture;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.net.tsz.afinal.FinalActivity;
import com.net.tsz.afinal.annotation.view.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

import net.calririo.adapter.AbsViewHolderAdapter;
import net.calririo.entities.BabySchoolCategory;
import net.calririo.http.HttpConstants;
import net.calririo.http.HttpHelper;

import org.apache.http.Header;
import org.json.JSONObject;

public class BabySchoolActivity extends BaseActivity implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<GridView> {

    /**
     * Bound by FinalActivity.initInjectedView, which also routes this view's clicks to onClick by
     * name; the injected fields are null until that call.
     */
    @ViewInject(click = "onClick", id = R.id.baby_back)
    ImageView mBack;
    @ViewInject(id = R.id.empty_relat)
    RelativeLayout mEmptyRelat;
    @ViewInject(id = R.id.baby_school_grid)
    PullToRefreshGridView mBabyGridView;
    private BabySchoolAdapter mAdapter;
    /**
     * Replaced by each successful reply; rows and onItemClick read from the adapter's own data
     * instead.
     */
    private List<BabySchoolCategory> mList = new ArrayList<BabySchoolCategory>();

    private PauseOnScrollListener pauseOnScrollListener;
    private List<Picture> listPictures;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baby_school);
        FinalActivity.initInjectedView(this);
        // Image loading goes on during slow scrolling and pauses only while the grid is flung.
        pauseOnScrollListener = new PauseOnScrollListener(imageLoader, false, true);

        intiView();
        getBabyCategroyList(true);
    }

    private void intiView() {
        mAdapter = new BabySchoolAdapter(this, R.layout.item_baby_categroy);
        mBabyGridView.setEmptyView(mEmptyRelat);
        mBabyGridView.getRefreshableView().setSelection(0);
        // Only pulling from the top is enabled, which is why onPullUpToRefresh can stay empty.
        mBabyGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mBabyGridView.setAdapter(mAdapter);
        mBabyGridView.getRefreshableView().setOnItemClickListener(this);
        mBabyGridView.setOnRefreshListener(this);
        mBabyGridView.getRefreshableView().setOnScrollListener(pauseOnScrollListener);
    }

    public class BabySchoolAdapter extends AbsViewHolderAdapter<BabySchoolCategory> {

        public BabySchoolAdapter( Context context, int res ) {
            super(context, res);
        }

        @Override
        protected void bindData( int position, BabySchoolCategory value ) {
            ImageView imageIcon = (ImageView) getViewFromHolder(R.id.baby_categroy_icon);
            ImageView imageBg = (ImageView) getViewFromHolder(R.id.baby_categroy_bg);
            TextView mTextTitle = (TextView) getViewFromHolder(R.id.baby_categroy_text);

            // Only the background image and the name are filled in, through the shared loader with
            // its default options.
            ImageLoader.getInstance().displayImage(value.getBgimg(), imageBg);
            mTextTitle.setText(value.getName());
        }

    }

    public void onClick( View v ) {
        if (v == mBack) {
            finish();
        }
    }


    /**
     * 此方法描述的是：获取亲子宝贝表的类目列表
     *
     * @param loadCache
     */
    private void getBabyCategroyList( boolean loadCache ) {
        showLoadingDialog("");
        AsyncHttpClient httpClient = new AsyncHttpClient();
        com.loopj.android.http.RequestParams para = new com.loopj.android.http.RequestParams();
        para.put("Token", AbaobaoApplication.token);

        // HttpHelper.addCommParams merges the common request parameters for this endpoint with the
        // token before the post.
        com.loopj.android.http.RequestParams params = HttpHelper.addCommParams(HttpConstants.GET_BABY_CATEGROY_LIST, para);
        httpClient.post(HttpConstants.GET_API + HttpConstants.GET_BABY_CATEGROY_LIST, params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess( int arg0, Header[] arg1, String arg2 ) {
                // Both callbacks close the loading dialog and end the refresh animation before
                // anything else, so a pull-down never stays spinning.
                dismissLoadingDialog();
                mBabyGridView.onRefreshComplete();
                try {
                    JSONObject json = new JSONObject(arg2);
                    int result = json.getInt("result");
                    // Result 0 carries the categories in the query array; every other result, -11
                    // included, only shows the server's message and leaves the grid as it was.
                    if (result == 0) { // success
                        Gson gson = new Gson();
                        mList = gson.fromJson(json.getJSONArray("query").toString(), new TypeToken<List<BabySchoolCategory>>() {
                        }.getType());

                        mAdapter.update(mList);

                    } else if (result == -11) { // 路径文件错误

                        AbaobaoApplication.showShortToast(json.getString("message"));

                    } else {

                        AbaobaoApplication.showShortToast(json.getString("message"));
                    }
                } catch (Exception e2) {
                    // Malformed JSON or a missing field is only printed, and the grid keeps its
                    // current rows.
                    e2.printStackTrace();
                }
            }

            @Override
            public void onFailure( int arg0, Header[] arg1, String arg2, Throwable arg3 ) {
                dismissLoadingDialog();
                mBabyGridView.onRefreshComplete();
                AbaobaoApplication.showShortToast(R.string.data_loading_fail);
            }
        });
    }


    @Override
    public void onPullUpToRefresh( PullToRefreshBase<GridView> refreshView ) {

    }

    @Override
    public void onPullDownToRefresh( PullToRefreshBase<GridView> refreshView ) {
        getBabyCategroyList(true);

    }

    @Override
    public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
        Intent intent = new Intent(this, BabyVideoListActivity.class);
        // The first cell opens in local mode and every other cell in network mode, whichever
        // category it is.
        if(position == 0){
            intent.putExtra("type","local");
        }else {
            intent.putExtra("type","network");
        }
        intent.putExtra("title",mAdapter.getData().get(position).getName());
        intent.putExtra("cid",mAdapter.getData().get(position).getCid());
        startActivity(intent);
    }


}
