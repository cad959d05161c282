/*
 * Shows the kindergarten's menu entries in a list and its advert images in an auto-playing banner,
 * both filled from one server request. onCreate sets up the pull-to-refresh view, the banner and
 * the list, and getMyMenu runs on start and on each pull-down. The reply refills the shared list
 * and images, restarts the banner and notifies the adapter. Tapping an entry opens the screen that
 * AppConfig maps to the entry's name.
 */
package net.calririo.student;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;

import com.andview.refreshview.XRefreshView;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.Vector;

import net.calririo.adapter.GardenHouseAdapter;
import net.calririo.common.AppConfig;
import net.calririo.common.GlideImageLoader;
import net.calririo.common.TipView;
import net.calririo.entities.GardenHouseData;
import net.calririo.http.HttpConstants;
import net.calririo.http.HttpHelper;

import org.apache.http.Header;

public class KindergartenActivity extends BaseActivity {
    private TipView tipView;
    /**
     * The adapter is built on this same instance, so it must be refilled in place, never
     * reassigned, for notifyDataSetChanged to show new items.
     */
    private ArrayList<GardenHouseData.QueryBean.MenuBean> list = new ArrayList<>();
    private GardenHouseAdapter adapter;
    private ListView appListView;
    Banner banner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kindergarten);
        refreshView = (XRefreshView) findViewById(R.id.custom_view);
        // Load-more stays off and only pull-down refresh is used, which calls getMyMenu.
        refreshView.setPullLoadEnable(false);
        refreshView.setPullRefreshEnable(false);
        refreshView.setAutoRefresh(true);//第一次加载立马刷新
        refreshView.setPullRefreshEnable(true);
        // lastRefreshTime is static, so the value outlives any single instance of this activity.
        refreshView.restoreLastRefreshTime(lastRefreshTime);
        refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                getMyMenu();
            }

        });
        banner = (Banner) findViewById(R.id.banner);
        //设置图片加载器
        banner.setImageLoader(new GlideImageLoader());
        //设置banner动画效果
        banner.setBannerAnimation(Transformer.DepthPage);

        //设置是否自动轮播
        banner.isAutoPlay(true);
        //设置轮播时间
        banner.setDelayTime(5000);
        //设置指示器位置
        banner.setIndicatorGravity(4);
        // Banner clicks do nothing.
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
            }
        });
        // The request goes out before the adapter is created; its reply is handled later on the
        // main thread, after onCreate has assigned adapter.
        getMyMenu();
        tipView = (TipView) findViewById(R.id.tip_view);

        appListView = (ListView) findViewById(R.id.appList);

        adapter = new GardenHouseAdapter(KindergartenActivity.this, list, R.layout.item_app);
        appListView.addFooterView(new ViewStub(this));
        appListView.setAdapter(adapter);
        appListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has no header view, so position indexes the adapter's data directly.
                GardenHouseData.QueryBean.MenuBean data = adapter.getItem(position);
                AppConfig.startActivity(KindergartenActivity.this, data.getName());
            }
        });
    }

    private XRefreshView refreshView;
    public static long lastRefreshTime;
    /**
     * Holds the banner's image URLs, cleared and refilled on each accepted reply.
     */
    Vector<String> images = new Vector<String>();

    private void getMyMenu() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("Token", AbaobaoApplication.token);
        params.put("type", 2);
        // The returned params are the ones sent, so the result must be kept.
        params = HttpHelper.addCommParams(HttpConstants.GET_MY_MENUS, params);
        client.post(HttpConstants.GET_API + HttpConstants.GET_MY_MENUS, params, new TextHttpResponseHandler() {
            @Override
            public void onFinish() {
                // onFinish follows both success and failure, so a failure calls stopRefresh twice.
                refreshView.stopRefresh();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                refreshView.stopRefresh();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.e("weixx", "我的里面应用信息:" + responseString);
                GardenHouseData data = null;
                try {
                    // A malformed body throws JsonParseException, which is caught and leaves data
                    // null, so the lists keep their old contents.
                    data = new Gson().fromJson(responseString, GardenHouseData.class);
                } catch (JsonParseException e) {
                    Log.e("weixx", "parse menu failed", e);
                }
                // Menu and banner data replace the old lists rather than adding to them; a reply
                // lacking query, menu or advinfo leaves the lists as they are.
                if (data != null && data.getQuery() != null && data.getQuery().getMenu() != null
                        && data.getQuery().getAdvinfo() != null) {
                    list.clear();
                    images.clear();
                    list.addAll(data.getQuery().getMenu());
                    //获取图片数据
                    images.addAll(data.getQuery().getAdvinfo().getImgUrl());
                    // The banner restarts with the new list. For example, a reply with three image
                    // URLs gives a banner cycling three images, 5000 ms each.
                    banner.setImages(images);
                    banner.start();
                }
                // Called even when the reply was rejected, which just redraws the unchanged list.
                adapter.notifyDataSetChanged();
            }
        });
    }

}
