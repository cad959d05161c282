/*
 * Lets the user choose father or mother and stores the choice as int "familyRole" in the "abaobao"
 * preferences, 0 for father and 1 for mother. It then opens MainActivity and closes itself. One
 * shared listener dispatches the two choice views and the back button by view id.
 */
package net.calririo.student;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * 身份选择
 * 
 */
public class IdentitySelectActivity extends BaseActivity {
	/** 返回按钮 **/
	private ImageView t_Back;
	/** 妈妈 **/
	private LinearLayout t_identity_mother;
	/** 爸爸 **/
	private LinearLayout t_identity_father;

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int viewId = v.getId();
			switch (viewId) {
			case R.id.t_identity_father:// 爸爸
				saveInformation(R.id.t_identity_father);
				break;
			case R.id.t_identity_mother:// 妈妈
				saveInformation(R.id.t_identity_mother);
				break;
			case R.id.ivBack:// 返回按钮
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_identity_select);
		init();
	}

	/**
	 * 初始化信息
	 */
	private void init() {
		t_identity_father = (LinearLayout) findViewById(R.id.t_identity_father);
		t_identity_father.setOnClickListener(clickListener);
		t_identity_mother = (LinearLayout) findViewById(R.id.t_identity_mother);
		t_identity_mother.setOnClickListener(clickListener);
		t_Back = (ImageView) findViewById(R.id.ivBack);
		t_Back.setOnClickListener(clickListener);
	}

	/**
	 * 保存资料
	 */
	private void saveInformation(int caseInt) {
		// commit writes synchronously, so the role is stored before MainActivity starts. An
		// unknown id stores nothing but still navigates.
		SharedPreferences.Editor mEditor = getSharedPreferences("abaobao", Context.MODE_PRIVATE).edit();
		switch (caseInt) {
		case R.id.t_identity_father:// 爸爸
			mEditor.putInt("familyRole", 0);
			break;
		case R.id.t_identity_mother:// 妈妈
			mEditor.putInt("familyRole", 1);
			break;
		default:
			break;
		}
		mEditor.commit();
		startOtherActivity(MainActivity.class);
	}

	/**
	 * 公共跳转
	 */
	private void startOtherActivity(Class<?> cls) {
		Intent mIntent = new Intent(this, cls);
		startActivity(mIntent);
		// Finishing removes this screen, so going back from the next screen does not return here.
		finish();
	}

}
