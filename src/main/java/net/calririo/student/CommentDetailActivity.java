/*
 * Shows one growth record and lets the user like it and comment on it. The record is chosen by the
 * nid and uid extras of the starting intent. onCreate only binds the fixed widgets and starts
 * getDetailInfo; the response is parsed into mGrowthRecord, and only then does setView fill in the
 * author, text, likes, comments and media. Likes and comments each go out as their own POST with
 * the same nid, uid and application token. A successful reply updates mGrowthRecord in memory and
 * refreshes the like text or rebuilds the comment list, without fetching the record again.
 */
package net.calririo.student;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.calririo.adapter.GrowupCommentsAdatpter;
import net.calririo.adapter.GrowupPicsGridAdapter;
import net.calririo.entities.CommentEntity;
import net.calririo.entities.ExpandEntity;
import net.calririo.entities.GrowthRecordEntity;
import net.calririo.entities.UserEntity;
import net.calririo.entities.VideoAttachoEntity;
import net.calririo.entities.ZanEntity;
import net.calririo.http.AbaobaoGet2ApiImpl;
import net.calririo.http.HttpConstants;
import net.calririo.http.HttpHelper;
import net.calririo.utils.DebugLog;
import net.calririo.utils.Utils;
import net.calririo.view.utils.MyListView;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clicks on back, the content area, send and the full-text link all come through onClick; every
 * other listener is an anonymous class set up in setView.
 */
public class CommentDetailActivity extends BaseActivity implements OnClickListener{
	
	private GrowupCommentsAdatpter adapter;
	private ImageView iBack;
	private MyListView lv_comments;
	private ScrollView iv_scrollview;
	private TextView allcontent;
	private EditText et_textmessage;
	private ImageView btn_send;
	private RelativeLayout rl_input_mode;
	private LinearLayout ll_receiver,layout_content;
	private TextView tv_label;
	private ImageLoader imageLoader; 
	/**
	 * Stays null until the detail request returns a record that parses; setView, doSendComments
	 * and both like paths read it.
	 */
	private GrowthRecordEntity mGrowthRecord;
	private ImageView mLiskeImage;
	private TextView txt_like_a;
	private ImageView like_icon;
	
	SharedPreferences sharedPreferences;
	
	/**
	 * Both ids come from the intent with a default of 0, and all three requests send them
	 * unchanged.
	 */
	private int nid = 0;
	private int uid = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_comment_detail);
		iBack = (ImageView)findViewById(R.id.ivBack);
		iBack.setOnClickListener(this);
		imageLoader = ImageLoader.getInstance();
		TextView tvTitle = (TextView)findViewById(R.id.tvTitle);
		tvTitle.setText(getString(R.string.detail));
		
		// Loads the account name into the shared user_name, which is then shown as the author of
		// comments and likes added locally; it is "" when nothing is stored.
		sharedPreferences = this.getSharedPreferences("abaobao", Context.MODE_PRIVATE);
		AbaobaoApplication.user_name = sharedPreferences.getString("accountName", "");
		
		iv_scrollview = (ScrollView)findViewById(R.id.iv_scrollview);
		rl_input_mode = (RelativeLayout)findViewById(R.id.rl_input_mode);
		layout_content = (LinearLayout)findViewById(R.id.layout_content);
		layout_content.setOnClickListener(this);
		tv_label = (TextView)findViewById(R.id.tv_label);
		ll_receiver = (LinearLayout)findViewById(R.id.ll_receiver);
		btn_send = (ImageView) findViewById(R.id.btn_send);
		btn_send.setOnClickListener(this);
		et_textmessage = (EditText)findViewById(R.id.et_textmessage);
		mLiskeImage = (ImageView)findViewById(R.id.iv_like_o);
		
		Intent mintent  = getIntent();
		nid = mintent.getIntExtra("nid", 0);
		uid = mintent.getIntExtra("uid", 0);
		// Nothing record-specific is drawn here; setView runs only after this request succeeds and
		// the response parses to a non-null record.
		getDetailInfo(nid,uid);
	}

	/**
	 * Used when the receiver text cannot be set: the label and the receiver row are removed
	 * together, so neither is left without the other.
	 */
	private void setHideView(){
		tv_label.setVisibility(View.GONE);
		ll_receiver.setVisibility(View.GONE);
	}
	
	private void setView() {
		ImageView head = (ImageView)findViewById(R.id.iv_head);
		imageLoader.displayImage(mGrowthRecord.getUser().getHurl(), head);
		
		TextView tv_name = (TextView)findViewById(R.id.tv_name);
		allcontent = (TextView)findViewById(R.id.allcontent);
		allcontent.setOnClickListener(this);
		
		tv_name.setText(mGrowthRecord.getUser().getSname());
		ll_receiver.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(CommentDetailActivity.this,GrowupReceivedActivity.class);
				intent.putExtra("nid", nid);
				startActivity(intent);
			}
		});
		TextView tvReceiver = (TextView) findViewById(R.id.tv_receiver);
		// If reading the send user throws, the receiver text falls back to "全部" and the receiver
		// row is hidden.
		try {
			tvReceiver.setText(mGrowthRecord.getSendUser());
		} catch (Exception e) {
			tvReceiver.setText("全部");
			setHideView();
		}
		
		
		TextView tv_info_content = (TextView)findViewById(R.id.tv_info_content);
		// Long text is cut: content of 100 or more characters shows only characters 0–69 plus the
		// allcontent link, so 120 characters show 70, while 99 characters show in full. Tapping
		// the cut text or the link opens CommentTextDetailActivity with the whole content.
		if(mGrowthRecord.getContent().length() >= 100){
			allcontent.setVisibility(View.VISIBLE);
			tv_info_content.setText(mGrowthRecord.getContent().subSequence(0, 70));
			tv_info_content.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(CommentDetailActivity.this, CommentTextDetailActivity.class);
					intent.putExtra("commentStr", mGrowthRecord.getContent());
					startActivity(intent);
				}
			});
		}else{
			allcontent.setVisibility(View.GONE);
			tv_info_content.setText(mGrowthRecord.getContent());
		}
		
		TextView tv_time = (TextView)findViewById(R.id.tv_time);
		tv_time.setText(mGrowthRecord.getCt()); 
		
		lv_comments = (MyListView)findViewById(R.id.lv_comments);
		// Ties the list to the outer scroll view and gives it a height limit of 20000.
		lv_comments.setParentScrollView(iv_scrollview);
		lv_comments.setMaxHeight(20000);
		
		setCommentListView(mGrowthRecord.getCommentList());
		// Tapping a comment only toggles the keyboard; no reply target is recorded, so a sent
		// comment is never tied to the tapped item.
		lv_comments.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				showInputManager(et_textmessage);
			}
		});
		LinearLayout mLinearlayout = (LinearLayout) findViewById(R.id.option_layout);
		// option_layout is always hidden on this screen.
		mLinearlayout.setVisibility(View.GONE);

		//点赞区域
		txt_like_a = (TextView)findViewById(R.id.txt_like_a);
		like_icon = (ImageView)findViewById(R.id.like_icon);
		String zanNames = mGrowthRecord.getDianZanUserName();

		// An iszan of 0 shows the plain like icon; any other value shows like_down.
		if(mGrowthRecord.getIszan() == 0){
			mLiskeImage.setImageResource(R.drawable.like);
		}else{
			mLiskeImage.setImageResource(R.drawable.like_down);
		}

		// A null name string means no likes: the icon is hidden and the text cleared. Any non-null
		// string, even an empty one, is shown.
		if(zanNames == null){
			like_icon.setVisibility(View.GONE);
			txt_like_a.setText("");
		}else{
			like_icon.setVisibility(View.VISIBLE);
			txt_like_a.setText(zanNames);
		}
		LinearLayout like_layout = (LinearLayout)findViewById(R.id.like_layout);
		like_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				doWithClickZan(mGrowthRecord);
			}
		});

		LinearLayout comments_layout = (LinearLayout)findViewById(R.id.comments_layout);
		comments_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				rl_input_mode.setVisibility(View.VISIBLE);
				et_textmessage.requestFocus();
				showInputManager(et_textmessage);
			}
		});

		RelativeLayout only_record_play_layout = (RelativeLayout)findViewById(R.id.only_record_play_layout);
		RelativeLayout rl_info_pictures = (RelativeLayout)findViewById(R.id.rl_info_pictures);
		GridView gv_info_pictures = (GridView)findViewById(R.id.gv_info_pictures);
		final ImageView imageView = (ImageView)findViewById(R.id.iv_info_picture);

		// setView relies on getExpandEntity being non-null, since videoEntity is read without a
		// check; when a video is present it takes priority over any pictures.
		ExpandEntity expentity = mGrowthRecord.getExpandEntity();
		VideoAttachoEntity entity = expentity.videoEntity;

		if (entity != null) {
			rl_info_pictures.setVisibility(View.VISIBLE);
			gv_info_pictures.setVisibility(View.GONE);
			imageView.setVisibility(View.VISIBLE);
			CommentDetailActivity.this.findViewById(R.id.img_video_play).setVisibility(View.VISIBLE);
			imageLoader.displayImage(entity.video_pic, imageView);
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					doOnClickOnPic(mGrowthRecord);
				}
			});
		} else {
			// More than one picture uses the grid adapter, exactly one uses the single image view,
			// and zero hides the picture and record layouts. A negative count leaves the layouts
			// as inflated.
			int pictureSum = expentity.getPicNum();
			if (pictureSum > 1) {
				rl_info_pictures.setVisibility(View.VISIBLE);
				gv_info_pictures.setAdapter(new GrowupPicsGridAdapter(CommentDetailActivity.this, expentity, mGrowthRecord));
			} else if (pictureSum == 1) {
				rl_info_pictures.setVisibility(View.VISIBLE);
				gv_info_pictures.setVisibility(View.GONE);
				imageView.setVisibility(View.VISIBLE);
				imageLoader.displayImage(expentity.getOnlyOneImage(), imageView);
				imageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						doOnClickOnPic(mGrowthRecord);
					}
				});
			} else if (pictureSum == 0) {
				rl_info_pictures.setVisibility(View.GONE);
				only_record_play_layout.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * A null list leaves the current adapter in place; otherwise a new adapter is built from the
	 * record's own comment list every time, and this is how the list refreshes after a send.
	 */
	private void setCommentListView(List<CommentEntity> list) {
		if(list != null){
			adapter = new GrowupCommentsAdatpter(mGrowthRecord.getCommentList(),this);
			lv_comments.setAdapter(adapter);
			lv_comments.setSelection(lv_comments.getBottom());
		}
	}
	
	@Override
	public void onClick(View v) {
		// Views are matched by identity against the stored fields, so only those four views do
		// anything here.
		if(v == iBack){
			finish();
		}else if(v == layout_content){
			// Tapping the content area hides the keyboard only while the input row is visible.
			if(rl_input_mode.getVisibility() == View.VISIBLE){
				hideInputManager(CommentDetailActivity.this);
			}
		}else if(v == btn_send){
			String content = et_textmessage.getText().toString().trim();
			// The keyboard is hidden even when the trimmed text is empty, but empty or
			// whitespace-only text is never sent. The field is cleared right after the request
			// starts, and onFailure may put the text back.
			hideInputManager(CommentDetailActivity.this);
			if(!TextUtils.isEmpty(content)){
				doSendComments(content);
				et_textmessage.setText("");
			}
		}else if(v == allcontent){
			Intent intent = new Intent(CommentDetailActivity.this, CommentTextDetailActivity.class);
			intent.putExtra("commentStr", mGrowthRecord.getContent());
			startActivity(intent);
		}
	}
	
	private void doSendComments(final String content){
		 AsyncHttpClient client = new AsyncHttpClient();
		 RequestParams params = new RequestParams();
		 params.put("Token",AbaobaoApplication.token);
		 params.put("nid",nid);
		 params.put("uid",uid);
		 // ptype: with UserMold 2, a get_role of "0" gives "1" and any other role gives "0"; any
		 // other UserMold gives "1".
		 params.put("ptype", (AbaobaoApplication.UserMold == 2) ? 
				 (("0".equals(AbaobaoApplication.get_role)) ? "1" : "0") : "1");
		 params.put("content",content);
		 // Recipients are the record owner followed by the receiver list, e.g. owner 12 and
		 // receivers "34,56" give "12,34,56".
		 params.put("uids",mGrowthRecord.getUid() + "," + mGrowthRecord.getReceiveruids());
		 // addCommParams takes the endpoint path and the base params, and its result is what is
		 // actually posted.
		 RequestParams params2 = HttpHelper.addCommParams(HttpConstants.GROWUP_SEND_COMMENTS_URL_POST, params);
		 client.post(HttpConstants.GET_API+HttpConstants.GROWUP_SEND_COMMENTS_URL_POST, params2,new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, String responseString) {
				// Only a reply with result 0 adds the comment locally; other results, an empty
				// body or bad JSON change nothing and show no message.
				if(responseString != null && !responseString.equals("")){
					JSONObject returnJs;
					try {
						returnJs = new JSONObject(responseString);
						if(returnJs.has("result")){
							int result = returnJs.getInt("result");
							if(result == 0){
								//添加评论
								CommentEntity commentEntity = new CommentEntity();
								commentEntity.setContent(content);
								
								//从sharedpreference中拿到用户昵称,放到评论中去显示
								UserEntity userEntity = new UserEntity();
								userEntity.setSname(AbaobaoApplication.user_name);
								commentEntity.setUser(userEntity);

								//设置Tid ID
								if(returnJs.has("query")){
									JSONObject queryJs = returnJs.getJSONObject("query");
									if(queryJs.has("nid")){
										commentEntity.setNid(queryJs.getInt("nid"));
									}
									if(queryJs.has("tid")){
										commentEntity.setTid(queryJs.getInt("tid"));
									}
								}

								mGrowthRecord.addCommentEntity(commentEntity);
								setCommentListView(mGrowthRecord.getCommentList());
							}
						}  
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2,
					Throwable arg3) {
				// The text is restored only if the field is still empty, so anything typed after
				// tapping send is not overwritten.
				if(et_textmessage.getText().length() == 0){
					et_textmessage.setText(content);
				}
				Toast.makeText(CommentDetailActivity.this, "评论发送失败，请重试", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFinish() {
			}
		});
	}

	/**
	 * 给表扬点赞
	 * @param entity
	 */
	private void doWithClickZan(final GrowthRecordEntity entity){
		// The request carries no wanted like state; the state afterwards is read from the "query"
		// field of the reply.
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("Token", AbaobaoApplication.token);
		params.put("nid", nid);
		params.put("uid", uid);
		// ptype is always 0 for likes, unlike the role-based value used for comments.
		params.put("ptype",0);
		Log.d("requestUrl", HttpConstants.GET_API + HttpConstants.ZANOPERATE_URL_POST);
		RequestParams params2 = HttpHelper.addCommParams(HttpConstants.ZANOPERATE_URL_POST, params);
		client.post(HttpConstants.GET_API+HttpConstants.ZANOPERATE_URL_POST, params2,new TextHttpResponseHandler() {
			@Override
			public void onFailure(int arg0, Header[] arg1, String responseString,
								  Throwable arg3) {
				Log.e("weixx_failure", "" + responseString);
			}
			@Override
			public void onSuccess(int arg0, Header[] arg1, String responseString) {
				Log.e("weixx_onSuccess", "" + responseString);
				if(responseString != null && !responseString.equals("")){
					JSONObject returnJs;
					try {
						returnJs = new JSONObject(responseString);
						// If "query" is absent the flag stays 0, so a result of 0 without it is
						// treated as unliked and removes the current uid's like. Flags other than
						// 0 or 1 leave the like list and icon alone, but the name text is still
						// refreshed.
						int dianzan_flag = 0;
						if(returnJs.has("query")){
							dianzan_flag = returnJs.getInt("query");
						}
						if(returnJs.has("result")){
							int result = returnJs.getInt("result");
							if(result == 0){
								if(dianzan_flag == 0){
									entity.removeZanEntity(AbaobaoApplication.uid);
									mLiskeImage.setImageResource(R.drawable.like);
								}else if(dianzan_flag == 1){
									ZanEntity zanEntity = new ZanEntity();
									zanEntity.setSname(AbaobaoApplication.user_name);
									zanEntity.setUid(AbaobaoApplication.uid);
									entity.addZanEntity(zanEntity);
									mLiskeImage.setImageResource(R.drawable.like_down);
								}
								// Same display rule as in setView: a null name string hides the
								// icon and clears the text.
								String zanNames = entity.getDianZanUserName();
								if(zanNames == null){
									like_icon.setVisibility(View.GONE);
									txt_like_a.setText("");
								}else{
									like_icon.setVisibility(View.VISIBLE);
									txt_like_a.setText(zanNames);
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			@Override
			public void onFinish() {
			}
		});
	}
	
	/**
	 * 点击图片或者视频播放视频
	 * @param item
	 */
	private void doOnClickOnPic(final GrowthRecordEntity item){
		// A video is played only when videoEntity exists and its url is not empty. If
		// isHaveLocalPlayVideo is true, the url goes to an ACTION_VIEW intent typed video/mp4;
		// otherwise it opens VitamioPlayActivity with see_local_video set to true.
		try {
			if (item.getExpandEntity().videoEntity != null 
					&& ! Utils.isEmptyString(item.getExpandEntity().videoEntity.video_url)) {
				if (Utils.isHaveLocalPlayVideo(CommentDetailActivity.this)) {
					Uri uri = Uri.parse(item.getExpandEntity().videoEntity.video_url);
					Intent mintent = new Intent(Intent.ACTION_VIEW);
					mintent.setDataAndType(uri, "video/mp4");
					startActivity(mintent);
				} else {
					DebugLog.d("Video","2." + item.getExpandEntity().videoEntity.video_url);
					Intent mIntent = new Intent(CommentDetailActivity.this,VitamioPlayActivity.class);
					mIntent.putExtra("url",item.getExpandEntity().videoEntity.video_url);
					mIntent.putExtra("see_local_video", true);
					startActivity(mIntent);
				}
			} else{
				// Without a playable video, only the first picture is opened, as a single picture
				// at position 0; if there is no url array, the imageUrls extra is null.
				Intent photoIntent = new Intent(CommentDetailActivity.this,PhotoViewActivity.class);
				photoIntent.putExtra("is_single_picture", true);
				photoIntent.putExtra("position", 0);
				String[] urls =null;
				if(item != null && item.getExpandEntity() != null && item.getExpandEntity().getUrlArr() != null){
					String pictureUrl = "";
					if(item.getExpandEntity().getUrlArr()[0].startsWith("http")){
						pictureUrl = item.getExpandEntity().getUrlArr()[0].replace("/600/","/source/");
					} else {
						pictureUrl = item.getExpandEntity().getUrlArr()[0];
						if(! pictureUrl.startsWith("http") 
								&& ! pictureUrl.startsWith("assets"))
							pictureUrl = "file://" + pictureUrl;
					}
					urls = new String[] {pictureUrl};
				} 
				photoIntent.putExtra("imageUrls", urls);
				startActivity(photoIntent);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, getResources().getString(R.string.loading_picture_please_wait), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 获取评论详情
	 * @param nid 成长档案ID
	 * @param uid 用户ID
	 */
	private void getDetailInfo(int nid,int uid){
		// The loading dialog is dismissed in onFinish, which runs after either success or failure.
		showLoadingDialog("");
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("Token",AbaobaoApplication.token);
		params.put("nid", nid);
		params.put("uid", uid);
		// type is "1" when get_role is "0" and "0" otherwise; get_role must not be null here.
		params.put("type", (AbaobaoApplication.get_role.equals("0")) ? "1" : "0");
		RequestParams params2 = HttpHelper.addCommParams(HttpConstants.GROWUP_DETAIL_URL_POST, params);
		client.post(HttpConstants.GET_API+HttpConstants.GROWUP_DETAIL_URL_POST, params2,new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, String responseString) {
				Log.e("weixx", responseString);
				// If parsing yields null, setView is skipped and only the title bar and bound
				// widgets stay usable.
				mGrowthRecord = new AbaobaoGet2ApiImpl().getGrowupRecordDetail(responseString);
				if(mGrowthRecord != null){
					setView();
				}
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, String responseString,
								  Throwable throwable) {
				Log.e("weixx_failure", "" + responseString);
			}

			@Override
			public void onFinish() {
				dismissLoadingDialog();
			}
		});
	}
	
	@Override
	public void showInputManager(final View v) {
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			Log.e("KDActivity", "showInputManager Catch error,skip it!", e);
		}
	}
	
	@Override
	public void hideInputManager(Context context) {
		try {
			InputMethodManager immStatus = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			if (!immStatus.isActive()) {
				return;
			}
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			if (imm != null) {
				if (((Activity) context).getCurrentFocus() != null) {
					((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(((Activity) context)
									.getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		} catch (Exception e) {
			Log.e("KDActivity", "hideInputManager Catch error,skip it!", e);
		}
	}
}
