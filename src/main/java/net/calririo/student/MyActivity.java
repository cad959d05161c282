/*
 * Profile tab. onCreate wires up the header and the menu list and sends one asynchronous menu
 * request; onResume shows the name and avatar from preferences each time the page appears. The
 * menu rows live in list, which the adapter shows; the response callback replaces its contents and
 * notifies the adapter. A tap passes that row's name to AppConfig.startActivity, which picks the
 * target screen, and tapping the user header opens SettingActivity.
 */
package net.calririo.student;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import net.calririo.adapter.MyAppAdapter;
import net.calririo.common.AppConfig;
import net.calririo.entities.MyData;
import net.calririo.http.HttpConstants;
import net.calririo.http.HttpHelper;

import org.apache.http.Header;

/**
 * "我的"页(MainActivity 的第五个标签): 显示用户头像和名字, 以及从服务器取得的"我的"应用菜单,
 * 点击菜单按名称经 AppConfig 打开对应页面; 点击头像区进入设置.
 */
public class MyActivity extends BaseActivity {
	private ImageView ivHead;
	private TextView tvName;
	private ListView appListView;
	private MyAppAdapter adapter;
	/**
	 * Handed to MyAppAdapter at construction; the response handler changes this same list in place
	 * and then notifies the adapter.
	 */
	private List<MyData.QueryBean> list = new ArrayList<MyData.QueryBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my);
		ivHead = (ImageView) findViewById(R.id.my_head);
		tvName = (TextView) findViewById(R.id.my_name);
		((LinearLayout) findViewById(R.id.my_user_layout)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MyActivity.this, SettingActivity.class));
			}
		});
		appListView = (ListView) findViewById(R.id.appList);
		adapter = new MyAppAdapter(this, list, R.layout.item_app);
		// An empty ViewStub footer. Footer positions come after the data rows, which is why the
		// click handler checks the position against list.size().
		appListView.addFooterView(new ViewStub(this));
		appListView.setAdapter(adapter);
		appListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Ignores the footer row, whose position equals list.size().
				if (position < list.size()) {
					AppConfig.startActivity(MyActivity.this, list.get(position).getName());
				}
			}
		});
		getMyMenu();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 名字和头像可能在设置页被修改, 每次回到本页重新显示
		String name = preferences.getString("Nname", "");
		// Prefers the nickname; when it is empty or absent, falls back to the account name, and to
		// empty text if neither is stored.
		tvName.setText("".equals(name) ? preferences.getString("accountName", "") : name);
		// Empty string when no avatar is stored; what is shown then is left to headDisplayOptions.
		imageLoader.displayImage(preferences.getString("login_user_head", ""), ivHead, headDisplayOptions);
	}

	/** "我的"菜单: 与园所页同一接口, type 1 为"我的"页(园所页为 2). */
	private void getMyMenu() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("Token", AbaobaoApplication.token);
		params.put("type", 1);
		// The params returned by HttpHelper.addCommParams for this API replace the local ones
		// before posting.
		params = HttpHelper.addCommParams(HttpConstants.GET_MY_MENUS, params);
		// TextHttpResponseHandler delivers these callbacks on the thread that created it, here the
		// UI thread, so list and adapter can be touched directly.
		client.post(HttpConstants.GET_API + HttpConstants.GET_MY_MENUS, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				MyData data;
				// A malformed body is treated like no reply: nothing changes and no message is
				// shown.
				try {
					data = new Gson().fromJson(responseString, MyData.class);
				} catch (Exception e) {
					data = null;
				}
				if (data == null) {
					return;
				}
				// Result 0 with a query list replaces the menu. -2 only sets the app-wide
				// bBadToken flag. Any other result shows the server's message when there is one.
				if (data.getResult() == 0 && data.getQuery() != null) {
					list.clear();
					list.addAll(data.getQuery());
					adapter.notifyDataSetChanged();
				} else if (data.getResult() == -2) {
					AbaobaoApplication.bBadToken = true;
				} else if (data.getMessage() != null) {
					AbaobaoApplication.showShortToast(data.getMessage());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// Network or HTTP failure; the menu keeps whatever it showed before.
				AbaobaoApplication.showShortToast(R.string.data_loading_fail);
			}
		});
	}
}
