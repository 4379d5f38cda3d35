package cn.domob.exchange;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's answer to an app-list request: {"status":"ok"|"error", "no_retry":bool,
 * "interval":seconds, "res_id":"...", "apps":[{"id", "name", "size", "desc", "icon", "click",
 * "res"}, ...]}.
 */
final class AppDataResponse {
	// used when neither the server nor the host app gives an interval
	private static final int DEFAULT_INTERVAL_SECONDS = 300;

	ArrayList<AppExchangeAppInfo> apps = new ArrayList<AppExchangeAppInfo>();
	int intervalSeconds;
	String resourceId;
	long fetchTime;
	private boolean success;
	private boolean noRetry;

	/**
	 * Returns null for a malformed answer: no status, or an app without an id.
	 */
	static AppDataResponse fromJson(JSONObject jo) {
		AppDataResponse r = new AppDataResponse();
		try {
			r.success = "ok".equals(jo.getString("status"));
			r.noRetry = jo.optBoolean("no_retry", false);
			r.intervalSeconds = jo.optInt("interval", AppExchangeEngine.getRefreshInterval());
			if (r.intervalSeconds <= 0) {
				r.intervalSeconds = DEFAULT_INTERVAL_SECONDS;
			}
			r.resourceId = jo.optString("res_id", null);
			JSONArray list = jo.optJSONArray("apps");
			for (int i = 0; list != null && i < list.length(); i++) {
				r.apps.add(AppExchangeAppInfo.fromJson(list.getJSONObject(i)));
			}
		} catch (JSONException e) {
			return null;
		}
		return r;
	}

	boolean isSuccess() {
		return success;
	}

	boolean isNoRetry() {
		return noRetry;
	}
}
