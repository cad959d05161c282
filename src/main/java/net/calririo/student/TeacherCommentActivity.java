/*
 * Lists comments in a pull-to-refresh list backed by one shared ArrayList that the adapter reads.
 * getCommentData posts the token and the from and to paging values. On success it parses the JSON
 * with Gson and either replaces the list, when from is 0, or appends to it. Pulling down resets
 * from to 0, and pulling up adds one, before calling getCommentData again.
 */
package net.calririo.student;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;

import net.calririo.adapter.CommentsAdapter;
import net.calririo.entities.CommentData;
import net.calririo.entities.CommentData.QueryBean;
import net.calririo.http.HttpConstants;
import net.calririo.http.HttpHelper;

import org.apache.http.Header;

public class TeacherCommentActivity extends BaseActivity implements OnClickListener,OnRefreshListener2<ListView>{

	CommentsAdapter adapter;
	PullToRefreshListView listView;
	private RelativeLayout mEmptyRelat;
	private TextView mEmptyText;
	private ArrayList<QueryBean> data = new ArrayList<QueryBean>();
	/**
	 * Paging cursor sent as "from". It steps by one per pull-up, while pagsize is sent unchanged
	 * as "to".
	 */
	int from = 0;
	int pagsize =20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacher_comment);
		
		listView = (PullToRefreshListView) findViewById(R.id.comment_list);
		
		mEmptyRelat = (RelativeLayout) findViewById(R.id.empty_relat);
		mEmptyText = (TextView) findViewById(R.id.empty_text);
		mEmptyText.setText("暂无老师评语");
		listView.setEmptyView(mEmptyRelat);
		// The list shows the empty view whenever the adapter has no rows. This string, set last,
		// is the text it ends with.
		mEmptyText.setText(R.string.have_not_leave_records);
		
		adapter = new CommentsAdapter(TeacherCommentActivity.this, data, R.layout.item_teacher_comment);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(this);
		getCommentData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;

		default:
			break;
		}
	}
	
	private void getCommentData(){
		showLoadingDialog("");
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("Token", AbaobaoApplication.token);
		params.put("from", from);
		params.put("to", pagsize);
		params = HttpHelper.addCommParams(HttpConstants.GET_COMMENT, params);
		client.post(HttpConstants.GET_API + HttpConstants.GET_COMMENT, params, 
				new TextHttpResponseHandler() {
					@Override
					public void onFinish() {
						// onFinish runs after success or failure, so the loading dialog and the
						// refresh spinner are always cleared.
						dismissLoadingDialog();
						listView.onRefreshComplete();
						super.onFinish();
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// The raw response body is shown as the toast text.
						AbaobaoApplication.showShortToast(responseString);
					}
					
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						Log.e("Comment信息：", responseString+"");
						// A response that fails to parse, or has no query list, leaves the shown
						// data unchanged.
						try {
							CommentData commentData = new Gson().fromJson(responseString, CommentData.class);
							if(commentData != null && commentData.getQuery() != null){
								if (from == 0) {
									data.clear();
								}
								data.addAll(commentData.getQuery());
								adapter.notifyDataSetChanged();
							}
						} catch (Exception e) {
						}
					}
				});
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// from is reset before the request, and the list is cleared when the first page arrives,
		// so it replaces the old data instead of being appended.
		from = 0;
		getCommentData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		from++;
		getCommentData();
	}
}
