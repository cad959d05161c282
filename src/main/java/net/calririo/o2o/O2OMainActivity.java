/*
 * Builds a three-tab screen whose tabs show the service, search and person fragments in
 * R.id.container. The three arrays are parallel: index i supplies the fragment class, icon
 * selector and label, so they must keep equal length and the same order.
 */
package net.calririo.o2o;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import net.calririo.student.R;

public class O2OMainActivity extends FragmentActivity {

	private LayoutInflater layoutInflater;

	private FragmentTabHost mTabHost;
	private Class<?> fragmentArray[] = {O2OServiceFragment.class, O2OSearchFragment.class, O2OPersonFragment.class};
	private int mImageViewArray[] = {R.drawable.o2otab_service_selector, R.drawable.o2otab_search_selector, R.drawable.o2otab_person_selector};
	private int mTextviewArray[] = {R.string.o2o_tabservice, R.string.o2o_tabsearch, R.string.o2o_tabperson};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.o2omain);

		initView();
	}

	/**
	 * 初始化组件
	 */
	@SuppressLint("NewApi")
	private void initView() {
		//实例化布局对象
		layoutInflater = LayoutInflater.from(this);
		//实例化TabHost对象，得到TabHost
		mTabHost = (FragmentTabHost)findViewById(android.R.id.tabhost);
		// setup must run before any addTab; it binds the host to this activity's fragment manager
		// and the container view.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.container);

		//得到fragment的个数
		int count = fragmentArray.length;
		TabWidget widget = (TabWidget) findViewById(android.R.id.tabs);
		widget.setBackgroundColor(Color.WHITE);

		// setShowDividers exists only from API 11, hence the version check; older devices keep the
		// default dividers.
		if (Build.VERSION.SDK_INT > 10) {
			widget.setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
		}

		widget.setGravity(Gravity.CENTER_VERTICAL);

		// Each label string also serves as the tab's tag, so two tabs with the same text would
		// share a tag.
		for(int i = 0; i < count; i++){
			//为每一个Tab按钮设置图标、文字和内容
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(getString(mTextviewArray[i])).setIndicator(getTabItemView(i));
			//将Tab按钮添加进Tab选项卡中
			mTabHost.addTab(tabSpec, fragmentArray[i], null);
		}
	}

	/**
	 * 给Tab按钮设置图标和文字
	 */
	private View getTabItemView(int index){
		// Inflates a fresh indicator view for each tab with no parent, and fills its icon and
		// label from the arrays at index.
		View view = layoutInflater.inflate(R.layout.o2otab_item_view, null);

		ImageView imageView = (ImageView) view.findViewById(R.id.tabimageview);
		imageView.setImageResource(mImageViewArray[index]);

		TextView textView = (TextView) view.findViewById(R.id.tabtextview);
		textView.setText(getString(mTextviewArray[index]));

		return view;
	}
}
