/*
 * Lets the user rate and comment on a coupon order, or edit an existing comment. When the intent's
 * isComment is UPDATECOMMENT, the existing comment is loaded on a worker thread and shown through
 * the handler as message 37. Pressing send posts the text and score on another thread, and message
 * 33 shows a success or failure toast and closes the screen. The server score is twice the star
 * rating.
 */
package net.calririo.o2o;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import net.calririo.o2o.entities.O2OComment;
import net.calririo.o2o.utils.Display;
import net.calririo.o2o.utils.O2OBizImpl;
import net.calririo.student.R;

public class O2OCommentActivity extends Activity {

	private TextView tvTitle, comment, showcomment;
	private ImageView ivBack, btn_send;
	private O2OComment objComent;
	private Intent intent;

	private O2OBizImpl o2oBizImpl;
	private RatingBar rating_bar;

	/**
	 * The counter below the input shows MAX_LENGTH minus the current text length, e.g. 280 - 30 =
	 * 250 characters left.
	 */
	private final int MAX_LENGTH = 280;
	private int Rest_Length = MAX_LENGTH;
	private int ADDCOMMENT = 0;
	private int UPDATECOMMENT = 1;
	/**
	 * Score in the server's scale, twice the star rating. It starts at 2.0, which is one star.
	 */
	private float socre = 2.0f;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.o2ocomment);
		
		initViews();
	}

	/**
	 * 初始化界面
	 */
	private void initViews() {

		o2oBizImpl = O2OBizImpl.getO2OBizImpl();

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		ivBack = (ImageView) findViewById(R.id.ivBack);
		btn_send = (ImageView) findViewById(R.id.btn_send);
		rating_bar = (RatingBar) findViewById(R.id.rating_bar);
		rating_bar.setOnRatingBarChangeListener(barChangeListener);
		btn_send.setOnClickListener(clickListener);
		comment = (TextView) findViewById(R.id.comment);
		comment.addTextChangedListener(textWatcher);
		showcomment = (TextView) findViewById(R.id.showcomment);
		showcomment.setText(getString(R.string.inputstring) + Rest_Length
				+ getString(R.string.singleword));
		ivBack.setOnClickListener(clickListener);
		tvTitle.setText(getResources().getString(R.string.o2o_comment));
		
		intent = getIntent();
		getComment(intent);
	}

	// 发表评论
	private void sendCommentOrUpdateComment(Intent intent) {
		if (intent != null) {
			String couponID = intent.getStringExtra("couponID");
			int IsComment = intent.getIntExtra("isComment", -1);
			// Any isComment other than 0, including the -1 default, is treated as an update.
			int commentid = IsComment == ADDCOMMENT ? ADDCOMMENT : UPDATECOMMENT;
			if (couponID.length() != 0) {
				String commentContent = comment.getText().toString();
				// A score of 0, e.g. from clearing the rating bar, is replaced by the 2.0 default
				// before sending.
				if (socre == 0.0f) {
					socre = 2.0f;
				}
				// serviceType is always ADDCOMMENT here; the add-or-update choice travels in
				// commentid.
				addOrUpdateComment(ADDCOMMENT, couponID, commentContent, socre,
						commentid);
			}
		}

	}
	/**
	 * 添加或修改评论
	 * @param serviceType
	 * @param couponId
	 * @param content
	 * @param score
	 * @param commentid
	 */
	private void addOrUpdateComment(final int serviceType,
			final String couponId, final String content, final float score,final int commentid) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// objComent is written on the worker thread and read on the main thread once the
				// handler message arrives.
				objComent = o2oBizImpl.addO2OComment(serviceType, couponId,
						content, score, commentid);
				handler.sendEmptyMessage(33);
			}
		}).start();
	}
	/**
	 * 获得评论信息，如果有
	 * @param intent
	 */
	private void getComment(Intent intent) {

		if (intent != null) {
			int IsComment = intent.getIntExtra("isComment", -1);
			int orderID = intent.getIntExtra("orderID", -1);
			// Only an update loads an existing comment; adding starts with an empty form.
			if (IsComment != -1 && IsComment == UPDATECOMMENT) {
				initComment(orderID);
			}
		}

	}
 
	/**
	 * 初始化评论信息
	 * @param orderID
	 */
	private void initComment(final int orderID) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				objComent = o2oBizImpl.getSingleComment(orderID);
				handler.sendEmptyMessage(37);
			}
		}).start();
	}

	/**
	 * 根据评价结果，显示成功失败
	 */
	private void showSuccessOrFail() {
		String message = null;
		// With a null result the message stays null, and the screen closes in every case.
		if (objComent != null) {
			if (objComent.getIsSuccess() == 1) {
				message = getString(R.string.sendmsgcomment);

			} else {
				// Falls back to the stored server error, then to a generic failure text when that
				// is empty.
				message = o2oBizImpl.o2oDao.getErrorMessage();
				if (TextUtils.isEmpty(message))
					message = getString(R.string.failcomment);
			}

		}
		Display.showToast(getApplicationContext(), message);

		finish();
	}

	/**
	 * 设置评论
	 */
	private void setCommentValue() {
		if (objComent != null) {
			float commentscore = objComent.getScore();
			if (commentscore != 0.0f) {
				// Converts back from the server scale: a score of 7.0 shows as 3.5 stars.
				rating_bar.setRating(commentscore / 2);
			}
			String commentcontent = objComent.getContent();
			if (commentcontent.length() != 0) {
				comment.setText(commentcontent);
			}
		}
	}
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {

			case R.id.btn_send:
				sendCommentOrUpdateComment(intent);
				break;
			case R.id.ivBack:
				finish();
				break;

			default:
				break;
			}
		}
	};

	RatingBar.OnRatingBarChangeListener barChangeListener = new RatingBar.OnRatingBarChangeListener() {

		@Override
		public void onRatingChanged(RatingBar arg0, float rating, boolean arg2) {
			// Doubles stars into the server scale, e.g. 4.5 stars becomes a score of 9.0.
			socre = rating * 2;
		}
	};

	TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			Rest_Length = MAX_LENGTH - comment.getText().length();

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

			showcomment.setText(getString(R.string.inputstring) + Rest_Length
					+ getString(R.string.singleword));

		}

		@Override
		public void afterTextChanged(Editable s) {

			showcomment.setText(getString(R.string.inputstring) + Rest_Length
					+ getString(R.string.singleword));

		}
	};

	/**
	 * Bound to the thread that created the activity, so the UI updates in this handler run on the
	 * main thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 33:
				showSuccessOrFail();
				break;
			case 37:
				setCommentValue();
				break;

			default:
				break;
			}
		};
	};

}
