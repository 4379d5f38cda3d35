package cn.domob.exchange;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

/**
 * The user-agent the requests carry: "Android," then the OS release, SDK level, model, brand,
 * device, product, manufacturer and locale, comma-separated (nine fields).
 */
final class UserAgentHelper {
	static String getUserAgent(Context context) {
		String[] fields = { Build.VERSION.RELEASE, String.valueOf(Build.VERSION.SDK_INT),
				Build.MODEL, Build.BRAND, Build.DEVICE, Build.PRODUCT, Build.MANUFACTURER,
				Locale.getDefault().toString() };
		StringBuilder sb = new StringBuilder("Android");
		for (String f : fields) {
			// a comma inside a field would shift the ones after it
			sb.append(',').append(f == null ? "" : f.replace(',', ' '));
		}
		return sb.toString();
	}
}
