package cn.domob.exchange;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;

/**
 * What the requests tell the server about the device, the screen, the host app, the user and the
 * network. Each getter returns null where the value is unknown or not allowed to the app.
 */
final class DomobAdManager {
	/** The host app's manifest gives its publisher id as this application meta-data. */
	static final String PUBLISHER_ID_KEY = "DOMOB_PID";

	private static Context appContext = null;

	static synchronized void initialize(Context context) {
		if (appContext == null) {
			appContext = context.getApplicationContext();
		}
	}

	/** The user's birthday is not known to the library. */
	static String getBirthday() {
		return null;
	}

	static String getPublisherId(Context context) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle meta = ai.metaData;
			return meta == null ? null : meta.getString(PUBLISHER_ID_KEY);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	static String getDeviceId(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			return tm.getDeviceId();
		} catch (Exception e) {
			// without READ_PHONE_STATE
			return null;
		}
	}

	/** No custom id is known to the library. */
	static String getCustomId(Context context) {
		return null;
	}

	static String getScreenOrientation(Context context) {
		int o = context.getResources().getConfiguration().orientation;
		return o == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "portrait";
	}

	static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	static float getScreenDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	static String getAppIdentifier(Context context) {
		return context.getPackageName();
	}

	static int getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/**
	 * "latitude,longitude" of the last known network location.
	 */
	static String getCoordinates(Context context) {
		Location l = lastLocation(context);
		return l == null ? null : l.getLatitude() + "," + l.getLongitude();
	}

	/** The time of that location, through the context initialize was given. */
	static String getCoordinateTimestamp() {
		Location l = lastLocation(appContext);
		return l == null ? null : String.valueOf(l.getTime());
	}

	private static Location lastLocation(Context context) {
		try {
			LocationManager lm = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);
			return lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		} catch (Exception e) {
			// without a location permission
			return null;
		}
	}

	static String getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm == null ? null : cm.getActiveNetworkInfo();
		if (ni == null || !ni.isConnected()) {
			return null;
		}
		int type = ni.getType();
		return type == ConnectivityManager.TYPE_WIFI ? "wifi"
				: type == ConnectivityManager.TYPE_MOBILE ? "mobile" : "other";
	}
}
