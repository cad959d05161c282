// Stand-in for the lib_zxing scanner library (com.uuzuche.lib_zxing.activity.ZXingLibrary): keeps the screen
// metrics the scanner screen is laid out from.
package com.uuzuche.lib_zxing.activity;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;

public class ZXingLibrary {

	static float density = 1f;

	public static void initDisplayOpinion(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		density = dm.density;
		Log.i("ZXingLibrary", "display " + dm.widthPixels + "x" + dm.heightPixels + " density " + dm.density);
	}
}
