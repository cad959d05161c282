/*
 * Demo CommonAdapter subclass that binds a Model's name and info to two text views of the row.
 */
package com.net.abblibrary.test;

import android.content.Context;

import com.net.abblibrary.adapter.CommonAdapter;
import com.net.abblibrary.adapter.ViewHolder;

import java.util.List;

import net.calririo.student.R;

/**
 * 演示 CommonAdapter 的用法：每行显示名称和说明。
 */
public class TestAdapter extends CommonAdapter<Model> {

	public TestAdapter(Context context, List<Model> datas, int itemLayoutId) {
		super(context, datas, itemLayoutId);
	}

	@Override
	public void convert(ViewHolder holder, Model item) {
		// The row layout given to the constructor must contain both ids; otherwise getView returns
		// null and setText throws.
		holder.setText(R.id.tv_test_name, item.getName())
				.setText(R.id.tv_test_info, item.getInfo());
	}
}
