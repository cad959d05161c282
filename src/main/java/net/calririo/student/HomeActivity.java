/*
 * Shows the home screen: a news headline, a notice list, a pickup list and a horizontal cookbook
 * strip, all filled from one POST to the homepage endpoint and reloaded by pulling down.
 * getHomeData parses the JSON reply into HomeData and clears and refills three static lists in
 * place, so the adapters built in initView keep pointing at the same list objects. Its onFinish
 * callback then switches each section between its list and its "no data" view. The QR button opens
 * a two-item popup; a scan result comes back through onActivityResult to doWithQRString, which
 * routes the text by its content, and matching activity links are posted by doWithQRCode.
 */
package net.calririo.student;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.andview.refreshview.XRefreshView;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.uuzuche.lib_zxing.activity.CaptureActivity;
import com.xyzlf.poplib.PopCommon;
import com.xyzlf.poplib.PopModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.calririo.adapter.CookbookAdapter;
import net.calririo.adapter.HomeMessageAdapter;
import net.calririo.adapter.NoticeAdapter;
import net.calririo.common.OnItemClickListener;
import net.calririo.entities.HomeData;
import net.calririo.http.HttpConstants;
import net.calririo.http.HttpHelper;

import org.apache.http.Header;

/**
 * 首页
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener {

    private ListView listNotify;
    private ListView listAttend;
    private NoticeAdapter noticeAdapter;
    private HomeMessageAdapter adapterAttend;
    private RecyclerView mRecyclerView;
    private CookbookAdapter cookbookAdapter;
    private TextView tvNews;
    private ImageView btn_qr_code;
    /**
     * The layoutViewNews and viewNoNews pair, and the three pairs after it, are toggled as
     * opposites by the isShow/ifShow methods.
     */
    private View layoutViewNews;//新闻
    private View viewNoNewsData;
    private View viewNoNotifyData;//通知
    private View viewNoAttendData;//考勤列表显示
    private View viewNoCookBookData;//菜谱显示

    /**
     * These lists are static, so they outlive the activity and a new instance starts with the last
     * loaded contents. The adapters hold these exact objects, which is why each load clears and
     * refills them instead of assigning new lists.
     */
    private static List<HomeData.QueryBean.NoticeBean> list = new ArrayList<>();
    /**
     * Shuttle entries are kept as the Long values returned by getShuttle.
     */
    private static List<Long> listDataAttend = new ArrayList<>();
    private static List<HomeData.QueryBean.RetBean> mDatas = new ArrayList<>();
    /**
     * Headline from the last reply; null or empty hides the news block and shows its placeholder.
     */
    private String newsTitle;
    /**
     * Passed to the scan activity and checked in onActivityResult to recognise that activity's
     * result.
     */
    private int REQUEST_CODE = 1;
    /**
     * Payment switch from the server. Only "1" opens online payment; any other value shows the
     * not-open toast, including null before the first reply arrives.
     */
    private String ifpay;
    private XRefreshView refreshView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        refreshView=(XRefreshView)findViewById(R.id.custom_view);
        // Pull-up loading stays off. Pull refresh is switched off and then on again, so it ends
        // enabled, and auto refresh is requested, which reaches onRefresh.
        refreshView.setPullLoadEnable(false);
        refreshView.setPullRefreshEnable(false);
        refreshView.setAutoRefresh(true);
        refreshView.setPullRefreshEnable(true);
        // Restores the refresh time that getHomeData saved in the static field, so it carries over
        // from an earlier instance of this screen.
        refreshView.restoreLastRefreshTime(lastRefreshTime);
        refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {

            @Override
            public void onRefresh(boolean isPullDown) {
                // Every pull-down reruns the full homepage request.
                getHomeData();
            }
        });
        tvNews = (TextView) findViewById(R.id.tv_news_content);
        btn_qr_code = (ImageView) findViewById(R.id.btn_qr_code);
        btn_qr_code.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showMenuPop(btn_qr_code);
            }
        });
        findViewById(R.id.btn_class_notify).setOnClickListener(this);
        findViewById(R.id.btn_grow_up_record).setOnClickListener(this);
        findViewById(R.id.btn_ask_for_leave).setOnClickListener(this);
        findViewById(R.id.btn_pay).setOnClickListener(this);

        // Must run before getHomeData, because the response callbacks use the adapters and views
        // assigned here.
        initView();

        getHomeData();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_class_notify:
                startActivity(new Intent(this, NotifyActivity.class));
                break;
            case R.id.btn_grow_up_record:
                startActivity(new Intent(this, GrowupActivity.class));
                break;
            case R.id.btn_ask_for_leave:
                startActivity(new Intent(this, BabyNoteListActivity.class));
                break;
            case R.id.btn_pay:// 在线付款
                //<1是关闭 1是开启>
                if (ifpay != null && ifpay.equals("1")) {
                    startActivity(new Intent(this, OnlinePayAcitivity.class));
                } else {
                    Toast.makeText(this, "幼儿园尚未开通，请耐心等待", Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
    }

    private void initView() {
        // The four sections reuse one header layout. Title and "more" views are therefore looked
        // up inside each section's root; a search of the whole window would return the first
        // section's views every time.
        View layoutNotify = findViewById(R.id.layout_notify);
        TextView tvTipsTitle = (TextView) layoutNotify.findViewById(R.id.tv_tips_title);
        tvTipsTitle.setText("班级通知");
        View tvViewMore = layoutNotify.findViewById(R.id.tv_tips_more);
        tvViewMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this, NotifyActivity.class);
                startActivity(intent);
            }
        });
        View layoutAttend = findViewById(R.id.layout_attend);
        tvTipsTitle = (TextView) layoutAttend.findViewById(R.id.tv_tips_title);
        tvTipsTitle.setText("接送信息");
        tvViewMore = layoutAttend.findViewById(R.id.tv_tips_more);
        tvViewMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this, PickupActivity.class);
                startActivity(intent);
            }
        });
        View layoutCookbook = findViewById(R.id.layout_cookbook);
        tvTipsTitle = (TextView) layoutCookbook.findViewById(R.id.tv_tips_title);
        tvTipsTitle.setText("菜谱");
        tvViewMore = layoutCookbook.findViewById(R.id.tv_tips_more);
        tvViewMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this, CourseActivity.class);
                startActivity(intent);
            }
        });
        View layoutNews = findViewById(R.id.layout_news);
        tvTipsTitle = (TextView) layoutNews.findViewById(R.id.tv_tips_title);
        tvTipsTitle.setText("园所新闻");
        tvViewMore = layoutNews.findViewById(R.id.tv_tips_more);
        tvViewMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this, SpecialColumnActivity.class);
                startActivity(intent);
            }
        });

        viewNoNewsData = findViewById(R.id.tips_no_news_data);
        layoutViewNews = findViewById(R.id.layout_view_news);

        listNotify = (ListView) findViewById(R.id.list_notify);
        viewNoNotifyData = findViewById(R.id.tips_no_notify_data);
        listAttend = (ListView) findViewById(R.id.list_attend);// 接送
        viewNoAttendData = findViewById(R.id.tips_no_attend_data);
        // Adapters receive the static lists themselves, so later clear/addAll plus
        // notifyDataSetChanged update the rows without replacing the adapters.
        adapterAttend = new HomeMessageAdapter(this, listDataAttend, R.layout.item_home_info);
        listAttend.setAdapter(adapterAttend);

        noticeAdapter = new NoticeAdapter(this, list, R.layout.item_home_info);
        listNotify.setAdapter(noticeAdapter);

        mRecyclerView = (RecyclerView) findViewById(R.id.rv_cookbook);
        viewNoCookBookData = findViewById(R.id.tips_no_cook_data);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        // Horizontal orientation lays the cookbook items out as a sideways-scrolling strip.
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        cookbookAdapter = new CookbookAdapter(this, mDatas);
        cookbookAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                cookbookAdapter.getItemObject(position);
            }
        });
        mRecyclerView.setAdapter(cookbookAdapter);
    }

    /**
     * Called from onFinish, so it reflects the list after either outcome. After a failed request
     * the list still holds the previous contents.
     */
    private void ifShowTipsNotify() {
        if (list.size() > 0) {
            listNotify.setVisibility(View.VISIBLE);
            viewNoNotifyData.setVisibility(View.GONE);
        } else {
            viewNoNotifyData.setVisibility(View.VISIBLE);
            listNotify.setVisibility(View.GONE);
        }
    }

    private void isShowTipsAttend() { // is点名
        if (listDataAttend.size() > 0) {
            listAttend.setVisibility(View.VISIBLE);
            viewNoAttendData.setVisibility(View.GONE);
        } else {
            listAttend.setVisibility(View.GONE);
            viewNoAttendData.setVisibility(View.VISIBLE);
        }
    }

    private void isShowTipsCookInfo() { // 菜谱信息
        if (mDatas.size() > 0) {
            mRecyclerView.setVisibility(View.VISIBLE);
            viewNoCookBookData.setVisibility(View.GONE);
        } else {
            mRecyclerView.setVisibility(View.GONE);
            viewNoCookBookData.setVisibility(View.VISIBLE);
        }
    }

    private void isShowTipsNewsInfo() {
        // A null title is written to the text view as the text "null", but this check hides that
        // layout in that case.
        if (newsTitle == null || newsTitle.equals("")) {
            layoutViewNews.setVisibility(View.GONE);
            viewNoNewsData.setVisibility(View.VISIBLE);
        } else {
            layoutViewNews.setVisibility(View.VISIBLE);
            viewNoNewsData.setVisibility(View.GONE);
        }
    }

    /**
     * 二维码扫码回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes are ignored. result_type 1 carries a decoded string and
        // 2 means decoding failed; any other type, or a missing bundle, is dropped silently.
        if (requestCode == REQUEST_CODE) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle == null) {
                    return;
                }
                if (bundle.getInt("result_type") == 1) {
                    doWithQRString(bundle.getString("result_string"));
                } else if (bundle.getInt("result_type") == 2) {
                    Toast.makeText(this, "解析二维码失败", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    private void doWithQRString(String str) {
        // The tests run in order and the first match wins: the user-id marker, then an http(s)
        // link on the activity host, then any text containing the meeting domain. Anything else is
        // shown raw in a toast.
        if (str.contains("qpeduid://qrcodeid")) {
            Toast.makeText(this, "E宝宝学生端暂不支持用户信息查看", Toast.LENGTH_LONG).show();
        } else if (isActivityUrl(str)) {
            doWithQRCode(str);
        } else if (str.contains(".qpedu.cn")) {
            Toast.makeText(this, "会议签到暂未开放", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, "二维码信息：" + str, Toast.LENGTH_LONG).show();
        }
    }

    private static boolean isActivityUrl(String str) {
        // Trims before parsing, so surrounding spaces do not make the scheme or host unreadable. A
        // relative string or one without a host returns false.
        Uri uri = Uri.parse(str.trim());
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (scheme == null || host == null) {
            return false;
        }
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
            return false;
        }
        // Lowercasing with a fixed locale keeps host comparison free of locale-specific case
        // rules. A mixed-case host still matches, and a host that merely ends with the domain text
        // without a preceding dot does not.
        host = host.toLowerCase(Locale.US);
        return host.equals("qpebaobao.com") || host.endsWith(".qpebaobao.com");
    }

    private void doWithQRCode(String str) {
        AsyncHttpClient httpClient = new AsyncHttpClient();
        String actId;
        try {
            // Takes everything after the last "=". For "…/join?id=42" that gives "42"; with no
            // "=", lastIndexOf returns -1 and the whole string is used.
            actId = str.substring(str.lastIndexOf("=") + 1);
        } catch (Exception e) {
            actId = null;
            e.printStackTrace();
        }
        RequestParams params = new RequestParams();
        params.put("Token", AbaobaoApplication.token);
        params.put("id", actId);
        // The POST target is the URL without its query; a URL with no "?" is used as it is.
        int queryStart = str.lastIndexOf("?");
        String url = queryStart >= 0 ? str.substring(0, queryStart) : str;
        // The common parameters are built against the same stripped URL that is posted to. Both
        // callbacks only show a toast, and the reply body is only logged.
        httpClient.post(url, HttpHelper.addCommParams(url, params), new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.e("calririo", "扫码: " + responseString);
                AbaobaoApplication.showShortToast(R.string.join_activity_succeed);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                AbaobaoApplication.showShortToast(R.string.join_activity_fail);
            }
        });
    }


    /**
     * Written at the start of every load and read back in onCreate, so the refresh time survives
     * recreation of the activity.
     */
    public static long lastRefreshTime;
    /**
     * 获取园所首页
     */
    private void getHomeData() {
        // Captured before the request starts, so the saved value is the refresh time shown up to
        // this load.
        lastRefreshTime=refreshView.getLastRefreshTime();
        AsyncHttpClient httpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("Token", AbaobaoApplication.token);
        RequestParams mParams = HttpHelper.addCommParams(HttpConstants.GET_PARENT_HOMEPAGE, params);
        httpClient.post(HttpConstants.GET_API + HttpConstants.GET_PARENT_HOMEPAGE, mParams, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.e("首页信息：", "" + responseString);
                try {
                    // Gson returns null for an empty body, which skips the update. A malformed
                    // body, or a null query, news or list, throws and is caught. In that case the
                    // update stops partway: fields already handled keep their new values and later
                    // ones keep their old ones. A list cleared just before the failing addAll is
                    // left empty.
                    HomeData data = new Gson().fromJson(responseString, HomeData.class);
                    if (data != null) {
                        newsTitle = data.getQuery().getNews().getTitle();
                        tvNews.setText("" + newsTitle);
                        list.clear();
                        list.addAll(data.getQuery().getNotice());
                        noticeAdapter.notifyDataSetChanged();

                        listDataAttend.clear();
                        listDataAttend.addAll(data.getQuery().getShuttle());
                        adapterAttend.notifyDataSetChanged();

                        mDatas.clear();
                        mDatas.addAll(data.getQuery().getRet());
                        cookbookAdapter.notifyDataSetChanged();

                        ifpay = data.getQuery().getIfpay();
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // onFinish also stops the refresh; both callbacks call it on failure.
                refreshView.stopRefresh();
            }

            @Override
            public void onFinish() {
                // onFinish runs after both success and failure, so each section's visibility
                // matches its list once every request ends.
                refreshView.stopRefresh();
                ifShowTipsNotify();
                isShowTipsAttend();
                isShowTipsCookInfo();
                isShowTipsNewsInfo();
            }
        });
    }

    /**
     * Popup position 0 starts the scanner for a result handled in onActivityResult, and position 1
     * opens the user's own QR screen.
     */
    private void showMenuPop(View targetView) {

        PopModel scanModel = new PopModel();
        scanModel.setDrawableId(R.drawable.icon_scan);
        scanModel.setItemDesc("扫一扫");
        PopModel qrModel = new PopModel();
        qrModel.setDrawableId(R.drawable.icon_qr);
        qrModel.setItemDesc("二维码");
        List<PopModel> popModels = new ArrayList<PopModel>();
        popModels.add(scanModel);
        popModels.add(qrModel);
        PopCommon pop = new PopCommon(this, popModels, new PopCommon.OnPopCommonListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 1) {
                    Intent intent = new Intent(HomeActivity.this, QRCodeActivity.class);
                    startActivity(intent);
                } else if (position == 0) {
                    Intent intent = new Intent(HomeActivity.this, CaptureActivity.class);
                    startActivityForResult(intent, REQUEST_CODE);
                }
            }

            @Override
            public void onDismiss() {

            }
        });
        //透明指示箭头
        pop.setShowAplhaWindow(true);
        //预留距离屏幕边界距离dp
        pop.showPop(targetView, dp2px(getApplicationContext(), 5), targetView.getHeight() / 4 * 5 + 12 * 3);
    }

    /**
     * dp转像素
     */
    private static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel. At density 1.5, 5 dp gives
        // 7.5 + 0.5 = 8; at density 3.0 it gives 15.5, which truncates to 15.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
}
