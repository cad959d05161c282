/*
 * New comments and likes on growth records, loaded once per screen. loadNewMessages shows the
 * loading dialog and fetches on a plain thread, then posts the result as MSG_LOADED. The handler,
 * on the UI thread, either shows an error or swaps the result into mList and refreshes the
 * adapter. Tapping a row opens CommentDetailActivity with the nid and uid of the record that the
 * message refers to.
 */
package net.calririo.student;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.calririo.adapter.GrowupNewMessageAdapter;
import net.calririo.entities.GrowthNewCommentZanMessageEntity;

/**
 * 成长记录的新消息: 别人对我的记录的新评论和新点赞, 由 GrowupActivity 的新消息提示打开.
 */
public class NewMesViewActivity extends BaseActivity {
	private static final int MSG_LOADED = 1;
	private final List<GrowthNewCommentZanMessageEntity> mList = new ArrayList<GrowthNewCommentZanMessageEntity>();
	private GrowupNewMessageAdapter mAdapter;

	/**
	 * Created on the UI thread, so handleMessage runs there and may touch views.
	 */
	private final Handler handler = new Handler() {
		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			if (msg.what != MSG_LOADED) {
				return;
			}
			dismissLoadingDialog();
			List<GrowthNewCommentZanMessageEntity> loaded = (List<GrowthNewCommentZanMessageEntity>) msg.obj;
			// A null list means the fetch failed; the server's error message is preferred, with
			// the generic load-failure text as fallback.
			if (loaded == null) {
				String error = abaobao.getErrorMessage();
				AbaobaoApplication.showShortToast(error != null ? error : getString(R.string.data_loading_fail));
				return;
			}
			// Replaces rather than appends, so loading again would not double the rows.
			mList.clear();
			mList.addAll(loaded);
			mAdapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_mes_view);
		((TextView) findViewById(R.id.tvTitle)).setText("新消息");
		((ImageView) findViewById(R.id.ivBack)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ListView listView = (ListView) findViewById(R.id.new_message_list);
		listView.setEmptyView((RelativeLayout) findViewById(R.id.empty_relat));
		mAdapter = new GrowupNewMessageAdapter(this, mList);
		listView.setAdapter(mAdapter);
		// 点一条消息打开它所说的记录
		listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
				GrowthNewCommentZanMessageEntity m = mList.get(position);
				// For type 2 the record is taken from getFromfeedidComment(); for any other type
				// the message entity itself carries nid and uid. A null record ignores the tap.
				GrowthNewCommentZanMessageEntity record = m.getType() == 2 ? m.getFromfeedidComment() : m;
				if (record == null) {
					return;
				}
				android.content.Intent intent = new android.content.Intent(NewMesViewActivity.this, CommentDetailActivity.class);
				intent.putExtra("nid", record.getNid());
				// uid is held as a String on the entity and converted here so that the extra is an
				// int.
				intent.putExtra("uid", Integer.parseInt(record.getUid()));
				startActivity(intent);
			}
		});
		loadNewMessages();
	}

	private void loadNewMessages() {
		showLoadingDialog("");
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs off the UI thread because abaobao fetches from the network; a null result
				// tells handleMessage that the fetch failed.
				List<GrowthNewCommentZanMessageEntity> list = abaobao.getCommenZanNewMessageList(getInstanceParamsByToken());
				handler.obtainMessage(MSG_LOADED, list).sendToTarget();
			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		// Removes a MSG_LOADED that is already queued and closes the dialog before the window goes
		// away.
		handler.removeCallbacksAndMessages(null);
		dismissLoadingDialog();
		super.onDestroy();
	}
}
