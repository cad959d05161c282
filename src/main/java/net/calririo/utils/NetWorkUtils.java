/*
 * Reports whether there is an active, available network. It returns false when the connectivity
 * service is missing, and true when the check itself throws.
 */
package net.calririo.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import net.calririo.student.R;

public class NetWorkUtils {
	public static boolean isNetConnect(Context context) {
		try {
			ConnectivityManager mgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (mgr == null) {
				return false;
			}
			NetworkInfo activeInfo = mgr.getActiveNetworkInfo();
			if (activeInfo != null && activeInfo.isAvailable()) {
				// The check_CMWAP toast shows only when all three conditions hold. It never
				// changes the true result, and toast failures are only logged.
				if (activeInfo.getTypeName().equalsIgnoreCase("MOBILE")
						&& Utils
								.isEmptyString(activeInfo.getExtraInfo())
						&& activeInfo.getExtraInfo().equalsIgnoreCase("cmwap")) {
					try {
						Toast.makeText(context, R.string.check_CMWAP,
								Toast.LENGTH_SHORT).show();
					} catch (Exception ex) {
						Log.e("", "", ex);
					}
				}
				return true;
			}
		} catch (Exception e) {
			Log.w("", "Skip it!", e);
			return true;
		}
		return false;
	}
}
