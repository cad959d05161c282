/*
 * Inflates a status overlay with a spinner and a message, and switches it among loading, failure
 * and empty states. Each state method makes the whole view visible and sets the spinner and text.
 * setLoadingSuccess instead hides only the inner rlLoading panel.
 */
package net.calririo.common;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.calririo.student.R;

public class LoadingView extends RelativeLayout {

	private Context context;
	private RelativeLayout rlLoading;
	private ProgressBar progressBar;
	private TextView tvLoadingInfo;

	public LoadingView(Context context) {
		super(context);
		this.context = context;
		initLoadingView();
	}

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initLoadingView();
	}

	public LoadingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initLoadingView();
	}

	private void initLoadingView() {
		// Attaches the layout to this view itself, so the lookups below search the inflated
		// children.
		LayoutInflater.from(context).inflate(R.layout.view_loading, this, true);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		rlLoading = (RelativeLayout) findViewById(R.id.rlLoading);
		tvLoadingInfo = (TextView) findViewById(R.id.tvInfo);
		tvLoadingInfo.setText(context.getString(R.string.loading));
	}

	public void setLoadingSuccess() {
		// Hides only the inner panel, not this view; none of the other methods here make rlLoading
		// visible again.
		rlLoading.setVisibility(View.GONE);
	}

	/**
	 * Failure and empty states share this shape: the spinner is gone and the text is replaced by a
	 * fixed string resource or the given message.
	 */
	public void setLoadingFailure() {
		setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		tvLoadingInfo.setText(R.string.common_loading_fail);
	}
	
	public void setLoadingFailure(String message) {
		setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		tvLoadingInfo.setText(message);
	}
	

	public void setLoadingGoing() {
		setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		tvLoadingInfo.setText(R.string.loading);
	}
	
	public void setLoadingGoing(String message) {
		setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		tvLoadingInfo.setText(message);
	}

	public void setEmptyData() {
		setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		tvLoadingInfo.setText(R.string.no_data);
	}
	
	public void setEmptyData(String message) {
		setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		tvLoadingInfo.setText(message);
	}

	public void setTextSize(DisplayMetrics metrics, int dimen) {
		// COMPLEX_UNIT_PX returns dimen unchanged, and the single-argument setTextSize reads the
		// value as sp, so 14 gives 14 sp.
		tvLoadingInfo.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, dimen, metrics));
	}
}
