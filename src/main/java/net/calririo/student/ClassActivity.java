/*
 * Shows the class apps returned by the server in a pull-to-refresh list. Tapping an entry opens
 * the activity that AppConfig.startActivity chooses for that entry's title. Both the first load
 * and every pull-down call getClassMenu. That method POSTs the token plus common parameters,
 * parses the JSON reply into ClassData with Gson, and refills the shared list in place.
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

import java.util.ArrayList;

import net.calririo.adapter.ClassAppAdapter;
import net.calririo.common.AppConfig;
import net.calririo.entities.ClassData;
import net.calririo.http.HttpConstants;
import net.calririo.http.HttpHelper;

import org.apache.http.Header;

public class ClassActivity extends BaseActivity {
    private XRefreshView refreshView;
    private ListView appListView;
    /**
     * The adapter holds this same list, so changing it and calling notifyDataSetChanged is enough
     * to refresh the view.
     */
    private ArrayList<ClassData.QueryBean.MsgBean.AppBean>list =new ArrayList<>();
    private ClassAppAdapter adapter;
    /**
     * Static, so its value is shared by every instance of this activity in the process. It is
     * passed to restoreLastRefreshTime.
     */
    public static long lastRefreshTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activiity_class);

        refreshView = (XRefreshView) findViewById(R.id.custom_view);
        // Loading more is disabled. Pull-refresh is turned off here and on again below, and the
        // later call wins, so only pull-down refresh stays enabled.
        refreshView.setPullLoadEnable(false);
        refreshView.setPullRefreshEnable(false);
        refreshView.setAutoRefresh(true);
        refreshView.setPullRefreshEnable(true);
        refreshView.restoreLastRefreshTime(lastRefreshTime);
        refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                getClassMenu();
            }
        });

        appListView = (ListView) findViewById(R.id.appList);
        adapter =new ClassAppAdapter(ClassActivity.this,list,R.layout.item_app);
        // An empty ViewStub is used as a footer. It is added before setAdapter because older
        // ListView versions reject footers added afterwards.
        appListView.addFooterView(new ViewStub(this));
        appListView.setAdapter(adapter);
        appListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ClassData.QueryBean.MsgBean.AppBean appBean= adapter.getItem(position);
                AppConfig.startActivity(ClassActivity.this,appBean.getTitle());
            }
        });
        getClassMenu();
    }

    private void getClassMenu(){
        // A new client is created on each call, so overlapping refreshes run independently.
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params=new RequestParams();
        params.put("Token",AbaobaoApplication.token);
        params = HttpHelper.addCommParams(HttpConstants.GET_CLASS_MENUS,params);
        client.post(HttpConstants.GET_API+HttpConstants.GET_CLASS_MENUS, params, new TextHttpResponseHandler() {

            @Override
            public void onFinish() {
                // Both onFinish and onFailure stop the refresh indicator, so it also stops after a
                // failed request.
                refreshView.stopRefresh();
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                refreshView.stopRefresh();
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                Log.e("班级信息：",""+s);
                ClassData data;
                // Malformed JSON (JsonSyntaxException is a subclass) ends the callback quietly and
                // keeps the previous items.
                try {
                    data =new Gson().fromJson(s,ClassData.class);
                } catch (JsonParseException e) {
                    return;
                }
                // The list is replaced only when the whole path down to getShowApp is present. An
                // empty ShowApp list clears the view, while a missing level leaves the old items
                // shown.
                if(data!=null && data.getQuery()!=null && data.getQuery().getMsg()!=null
                        && data.getQuery().getMsg().getShowApp()!=null){
                    list.clear();
                    list.addAll(data.getQuery().getMsg().getShowApp());
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }
}
