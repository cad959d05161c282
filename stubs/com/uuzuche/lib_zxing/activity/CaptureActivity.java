// Stand-in for the lib_zxing scanner screen (com.uuzuche.lib_zxing.activity.CaptureActivity). The camera is a
// device and is not rebuilt: the screen answers RESULT_OK with result_type 1 and result_string only when it is
// given an already decoded text in the intent extra EXTRA_DECODED_TEXT; otherwise it cancels.
package com.uuzuche.lib_zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

public class CaptureActivity extends Activity {

	/** Intent extra holding a text that stands in for what the camera would have decoded. */
	public static final String EXTRA_DECODED_TEXT = "decoded_text";
	static final String RESULT_TYPE = "result_type";
	static final String RESULT_STRING = "result_string";
	static final int RESULT_SUCCESS = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String text = getIntent().getStringExtra(EXTRA_DECODED_TEXT);
		if (TextUtils.isEmpty(text)) {
			Log.i("CaptureActivity", "no camera in this build; scan cancelled");
			setResult(RESULT_CANCELED);
		} else {
			Bundle bundle = new Bundle();
			bundle.putInt(RESULT_TYPE, RESULT_SUCCESS);
			bundle.putString(RESULT_STRING, text);
			setResult(RESULT_OK, new Intent().putExtras(bundle));
		}
		finish();
	}
}
