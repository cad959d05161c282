/*
 * Shows the signed-in account's name and avatar from the abaobao preferences, and a QR code image
 * whose address is fetched from the server. getPic posts the token and uid, parses the reply with
 * Gson into QRCodeData, and when the result is 0 displays the image at the address in query;
 * otherwise the server message is shown. The refresh button repeats the same request.
 */
package net.calririo.student;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import net.calririo.entities.QRCodeData;
import net.calririo.http.HttpConstants;
import net.calririo.http.HttpHelper;

import org.apache.http.Header;

public class QRCodeActivity extends BaseActivity {
	ImageView qrImage;
	public SharedPreferences preferences;
	ImageView ivTx;
	TextView tvName;
	private String mAvaterImgString;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qr_code);
		
		qrImage = (ImageView) findViewById(R.id.iv_qr);

		// Name and avatar address come from private preferences, and missing keys give empty
		// strings.
		preferences=this.getSharedPreferences("abaobao", MODE_PRIVATE);

		ivTx=(ImageView) findViewById(R.id.iv_tx);
		tvName=(TextView) findViewById(R.id.iv_name);
		tvName.setText(preferences.getString("accountName",""));
		// 获取当前登录账号的头像
		mAvaterImgString = preferences.getString("login_user_head", "");	
		ImageLoader.getInstance().displayImage(mAvaterImgString,ivTx);
		getPic();
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ivBack:
			finish();
			break;
		case R.id.btn_refresh:
			// 刷新二维码图片
			Toast.makeText(this, "获取中...", Toast.LENGTH_SHORT).show();
			// Each press sends a fresh request after the toast.
			getPic();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 获取二维码图片URL
	 */
	private void getPic() {

		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("Token", AbaobaoApplication.token);
		params.put("uid", AbaobaoApplication.uid);
		Log.e("devtag", "uid:" + uid);

		// 添加一些公共参数
		params = HttpHelper.addCommParams(HttpConstants.GET_QR_IMAGE, params);
		// The endpoint name serves both as the path suffix and as the key given to addCommParams.
		client.post(HttpConstants.GET_API + HttpConstants.GET_QR_IMAGE,
				params, new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, String arg2) {
						Log.e("devtag", "我的二维码：" + arg2);
						Gson gson = new Gson();
						try {
							QRCodeData tempData = gson.fromJson(arg2,
									QRCodeData.class);
							// Gson yields null for an empty body, which leaves the screen
							// unchanged, and parse errors are caught with the same outcome.
							if (tempData == null) {

							} else {
								// 解析到数据
								if (tempData.getResult() == 0) {
									// 获取到了地址
									ImageLoader.getInstance().displayImage(tempData.getQuery(), qrImage);
								} else {
									// 获取QR图片失败
									Toast.makeText(QRCodeActivity.this,
											"" + tempData.getMessage(),
											Toast.LENGTH_LONG).show();
								}
							}
						} catch (Exception e) {
							// 解析失败
						}
					}

					@Override
					public void onFinish() {
					}

					// Network failures leave the current image and name as they are.
					@Override
					public void onFailure(int arg0, Header[] arg1, String arg2,
							Throwable arg3) {
					}
				});

	}

	
}
