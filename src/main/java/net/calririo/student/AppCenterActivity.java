/*
 * Shows app-center entries that are fetched once in onCreate with a POST request. The response
 * fills the ArrayList that is shared with the adapter, and the list view refreshes when the JSON
 * parses. Because the adapter holds that same list, clear and addAll only appear on screen after
 * notifyDataSetChanged.
 */
package net.calririo.student;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;

import net.calririo.adapter.AppCenterAdapter;
import net.calririo.entities.AppCenterData;
import net.calririo.http.HttpConstants;
import net.calririo.http.HttpHelper;

import org.apache.http.Header;

public class AppCenterActivity extends BaseActivity {
    AppCenterAdapter adapter;
    ListView listView;
    private ArrayList<AppCenterData.QueryBean.DataBean> data = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_center);
        listView = (ListView) findViewById(R.id.listview);
        adapter = new AppCenterAdapter(this, data, R.layout.item_app_center);
        listView.setAdapter(adapter);
        getData();
    }

    /**
     * Handles clicks by view id; only ivBack has a case, which closes the screen.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                finish();
                break;
        }
    }

    private void getData() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // Requests page 1 with these parameters plus HttpHelper's common parameters, posted to
        // GET_API joined with APP_CENTER.
        params.put("Token", AbaobaoApplication.token);
        params.put("page", 1);
        params.put("lenght\u00a0", 100);
        RequestParams params1 = HttpHelper.addCommParams(HttpConstants.APP_CENTER, params);
        client.post(HttpConstants.GET_API + HttpConstants.APP_CENTER, params1, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.e("AppCenter：", "" + responseString);
                try {
                    AppCenterData appCenterData = new Gson().fromJson(responseString, AppCenterData.class);
                    // A null parse result leaves the list untouched. Other parse exceptions, a
                    // null query, and request failures are all ignored silently, so the previous
                    // contents stay shown.
                    if (appCenterData != null) {
                        data.clear();
                        data.addAll(appCenterData.getQuery().getData());
                        // Entries whose app name equals the literal below are taken out before the
                        // adapter refreshes.
                        for (int i = 0; i < data.size(); i++) {
                            AppCenterData.QueryBean.DataBean dataBean = data.get(i);
                            if ("E宝宝".equals(dataBean.getAppName())) {
                                data.remove(dataBean);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            }

            @Override
            public void onFinish() {
            }
        });
    }
}
