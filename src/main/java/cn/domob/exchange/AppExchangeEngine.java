/*
 * Fetches the app list on a background thread, caches it in appData and pushes it to Observers as
 * EngineData, not through return values. getAppData publishes the cached list if it is still
 * within the server's intervalSeconds; otherwise, on the first call only, it starts a fetch. After
 * a successful fetch, the list is published and AppImageLoadTask downloads any missing images.
 * Then scheduleNextFetch posts the engine itself on the Handler, so run() fetches again after the
 * server interval. Failures are rescheduled either with a growing retry delay or with the server's
 * interval, and each report method posts one event on a new thread.
 */
package cn.domob.exchange;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import cn.domob.exchange.view.AppExchangeSetting;
import cn.domob.exchange.view.AppExchangeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Engine for retrieving and updating App List ads
 */
public class AppExchangeEngine extends Observable implements Runnable {
	// retry interval in seconds when fetching fails
	private static int retryIntervalSeconds = 10;

	/**
	 * Static and cleared by the first getAppData that finds no fresh data. Later calls with an
	 * expired cache start no fetch and rely on the Handler schedule instead. Only setServerBaseURL
	 * sets it again.
	 */
	private static boolean needRefresh = true;

	// Class instance for Engine
	private static AppExchangeEngine instance = null;

	// ad data retrieved from server
	AppDataResponse appData = null;

	// datas for ad requests
	Context context = null;

	public static final int UpdateAll = 1;
	public static final int UpdateImage = 2;

	// Handler for controlling fetch and update schedule
	private Handler handler = new Handler();

	/**
	 * Stops overlapping fetches. It is set inside the synchronized fetchAppData but cleared by the
	 * fetch thread at its end, without the lock.
	 */
	private boolean isRequesting = false;

	private Runnable imageLoadTask = new AppImageLoadTask(this);

	/**
	 * type is UpdateAll or UpdateImage; data is the same apps list held in appData, not a copy
	 * made here.
	 */
	public class EngineData {
		int type;
		Object data;

		public int getType() {
			return type;
		}

		public Object getData() {
			return data;
		}
	}

	/**
	 * Needs appData to be non-null. setChanged is required, or notifyObservers does nothing.
	 * Observers run on the calling thread, which is the fetch or image thread.
	 */
	void publishData(int type) {
		setChanged();

		EngineData d = new EngineData();
		d.type = type;
		d.data = appData.apps;

		notifyObservers(d);
	}

	private AppExchangeEngine(Context context) {
		// Keeps the application context, so the singleton holds no reference to the context passed
		// in.
		this.context = context.getApplicationContext();

		ExchangeConfig.init(this.context);
	}

	/**
	 * Synchronized so two first calls cannot create two engines; the context argument is ignored
	 * once the instance exists.
	 */
	public synchronized static AppExchangeEngine getInstance(Context context) {
		if (instance == null) {
			instance = new AppExchangeEngine(context);
		}
		return instance;
	}

	/**
	 * Always returns null; data reaches callers only through observers. For example, with
	 * intervalSeconds 300 and a fetch 200 s ago, 200000 < 300000, so the cached list is published.
	 */
	public ArrayList<AppExchangeAppInfo> getAppData() {
		// 清除过期数据
		ArrayList<AppExchangeAppInfo> list = null;
		if (appData != null && appData.isSuccess()) {
			long cachePeriod = appData.intervalSeconds;
			long currentTime = System.currentTimeMillis();

			if (currentTime - appData.fetchTime < cachePeriod * 1000) {
				list = appData.apps;
			}
		}
		if (list == null && needRefresh) {
			needRefresh = false;
			fetchAppData();
		}

		if (list != null) {
			publishData(UpdateAll);
		}

		return null;
	}

	private synchronized void fetchAppData() {
		Log.v("DomobExchange", "getAppDataFromServer");

		if (isRequesting) {
			return;
		}

		isRequesting = true;
		final AppExchangeEngine engine = this;
		Thread t = new Thread() {
			public void run() {

				// fetch app data from server
				AppListRequester requester;

				// build parameters for request
				HashMap<String, String> params = new HashMap<String, String>();
				// Each optional parameter is sent only when non-empty and is cut to its first 256
				// characters.
				final int field_max_len = 256; // 参数值最大长度

				String s_app_birthday = DomobAdManager.getBirthday();
				if (s_app_birthday != null && s_app_birthday.length() > 0) {
					if (s_app_birthday.length() > field_max_len) {
						s_app_birthday = s_app_birthday
								.substring(0, field_max_len);
					}
					params.put("d[dob]", s_app_birthday);
				}

				String s_app_gender = AppExchangeSetting.getGender();
				if (s_app_gender != null && s_app_gender.length() > 0) {
					if (s_app_gender.length() > field_max_len) {
						s_app_gender = s_app_gender.substring(0,
								field_max_len);
					}
					params.put("d[gender]", s_app_gender);
				}

				String s_app_postcode = AppExchangeSetting.getPostCode();
				if (s_app_postcode != null && s_app_postcode.length() > 0) {
					if (s_app_postcode.length() > field_max_len) {
						s_app_postcode = s_app_postcode.substring(0,
								field_max_len);
					}
					params.put("d[pc]", s_app_postcode);
				}

				requester = new AppListRequester(context);
				AppDataResponse response = requester.fetchAppList(params);

				if (response != null && response.isSuccess()) {
					// fetch successed

					response.fetchTime = System.currentTimeMillis();
					if (Log.isLoggable("DomobExchange", Log.DEBUG)) {
						Log.d("DomobExchange",
								"getAppDataFromServerSuccess:");
					}

					engine.appData = response;

					engine.publishData(UpdateAll);

					// Load ad data that include programs and picture
					boolean needDownloadImage = false;
					// Image loading is needed once any app lacks image data but has a non-empty
					// image URL; the scan stops at the first such app.
					if (engine.appData != null && engine.appData.isSuccess()) {
						for (AppExchangeAppInfo app : engine.appData.apps) {
							String imgURL = app.getImageUrl();

							if (app.getImageData() != null) {
								continue;
							}

							if (imgURL != null && imgURL.length() > 0) {
								needDownloadImage = true;
								break;
							}
						}
					}

					// Exactly one path schedules the next fetch: either directly, or from the
					// image task after its downloads.
					if (needDownloadImage) {
						new Thread(engine.imageLoadTask).start();
					} else {
						engine.scheduleNextFetch();
					}
				} else {
					if (Log.isLoggable("DomobExchange", Log.DEBUG)) {
						Log.d("DomobExchange",
								"getAppDataFromServerFailed");
					}
					// A null response means a network failure, and retries wait 10 s, then 20 s,
					// 30 s and so on across consecutive failures; scheduleNextFetch resets the
					// delay to 10. A server error waits the server's intervalSeconds, unless the
					// response says not to retry, in which case nothing is scheduled.
					if (response == null) {
						// network error

						engine.scheduleRefresh(retryIntervalSeconds * 1000);

						// retry interval increase
						retryIntervalSeconds += 10;
					} else {
						// server error
						if (!response.isNoRetry()) {
							// reschedule next download
							engine.scheduleRefresh(response.intervalSeconds * 1000);
						}
					}
				}

				// Cleared only after scheduling, so calls made while this thread runs return early
				// without fetching.
				engine.isRequesting = false;
			}
		};

		t.start();
	}

	/**
	 * 更新数据的定时调度
	 */
	private void scheduleRefresh(long interval) {
		// Removing pending posts first keeps at most one scheduled refresh of this engine.
		handler.removeCallbacks(this);
		handler.postDelayed(this, interval);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		fetchAppData();
	}

	/**
	 * Builds "jstr" as a one-element JSON array holding an object with type, timestamp and an id
	 * array. show_list lists every cached app id, the three per-app types list the given app's id,
	 * and any other type gets an empty array. A JSONException leaves the object partly filled.
	 * view must be non-null, and spot is sent only when non-empty, cut to 256 characters.
	 */
	private HashMap<String, String> buildReportParams(String type,
			AppExchangeAppInfo appInfo, AppExchangeView view) {
		HashMap<String, String> params = new HashMap<String, String>();

		JSONArray idValues = new JSONArray();

		if (type.equalsIgnoreCase("show_list")) {
			// 列表展示上报跟本次请求的appId有关
			if (appData != null && appData.isSuccess()) {
				for (int idx = 0; idx < appData.apps.size(); ++idx) {
					idValues.put(appData.apps.get(idx).getAppID());
				}
			}
		} else if (type.equalsIgnoreCase("show_detail")
				|| type.equalsIgnoreCase("download")
				|| type.equalsIgnoreCase("download_finish")) {
			if (appInfo != null) {
				idValues.put(appInfo.getAppID());
			}
		}

		JSONArray arr = new JSONArray();

		JSONObject json = new JSONObject();
		try {
			json.put("type", type);
			json.put("ts", System.currentTimeMillis());
			json.put("id", idValues);
		} catch (JSONException e) {
		}
		arr.put(json);

		params.put("jstr", arr.toString());

		String spot = view.getSpot();
		if (spot != null && spot.length() > 0) {
			final int field_max_len = 256; // 参数值最大长度
			if (spot.length() > field_max_len) {
				spot = spot.substring(0, field_max_len);
			}
			params.put("spot", spot);
		}

		return params;
	}

	/**
	 * The outcome is only logged; a failed report is not retried.
	 */
	public void reportShowList(final AppExchangeView view) {
		Thread t = new Thread() {
			public void run() {
				boolean result = false;

				HashMap<String, String> params = buildReportParams("show_list",
						null, view);

				AppListRequester requester = new AppListRequester(context);
				result = requester.postReport(AppListRequester.rpUrl, params);

				if (result) {
					if (Log.isLoggable("DomobExchange", Log.DEBUG)) {
						Log.d("DomobExchange",
								"send show list report success");
					}
				} else {
					if (Log.isLoggable("DomobExchange", Log.DEBUG)) {
						Log.d("DomobExchange",
								"send show list report failed");
					}
				}
			}
		};

		t.start();
	}

	public void reportShowDetail(final AppExchangeAppInfo appInfo,
			final AppExchangeView view) {
		Thread t = new Thread() {
			public void run() {
				boolean result = false;

				HashMap<String, String> params = buildReportParams("show_detail",
						appInfo, view);

				AppListRequester requester = new AppListRequester(context);
				result = requester.postReport(AppListRequester.rpUrl, params);

				if (result) {
					if (Log.isLoggable("DomobExchange", Log.DEBUG)) {
						Log.d("DomobExchange",
								"send show detail report success");
					}
				} else {
					if (Log.isLoggable("DomobExchange", Log.DEBUG)) {
						Log.d("DomobExchange",
								"send show detail report failed");
					}
				}
			}
		};
		t.start();
	}

	/**
	 * Unlike the other reports, this one goes to the app's click URL and falls back to rpUrl when
	 * that URL is null or empty.
	 */
	public void reportStartDownload(final AppExchangeAppInfo appInfo,
			final AppExchangeView view) {
		Thread t = new Thread() {
			public void run() {
				boolean result = false;

				HashMap<String, String> params = buildReportParams("download",
						appInfo, view);
				String url;
				if (appInfo != null) {
					url = appInfo.getClickUrl();
				} else {
					url = null;
				}
				if (url == null || url.length() <= 0) {
					url = AppListRequester.rpUrl;
				}

				AppListRequester requester = new AppListRequester(context);
				result = requester.postReport(url, params); // send to the click url

				if (result) {
					if (Log.isLoggable("DomobExchange", Log.DEBUG)) {
						Log.d("DomobExchange",
								"send download report success");
					}
				} else {
					if (Log.isLoggable("DomobExchange", Log.DEBUG)) {
						Log.d("DomobExchange",
								"send download report failed");
					}
				}
			}
		};
		t.start();
	}

	public void reportDownloadFinished(final AppExchangeAppInfo appInfo,
			final AppExchangeView view) {
		Thread t = new Thread() {
			public void run() {
				boolean result = false;

				HashMap<String, String> params = buildReportParams("download_finish",
						appInfo, view);

				AppListRequester requester = new AppListRequester(context);
				result = requester.postReport(AppListRequester.rpUrl, params);

				if (result) {
					if (Log.isLoggable("DomobExchange", Log.DEBUG)) {
						Log.d("DomobExchange",
								"send download finish report success");
					}
				} else {
					if (Log.isLoggable("DomobExchange", Log.DEBUG)) {
						Log.d("DomobExchange",
								"send download finish report failed");
					}
				}
			}
		};
		t.start();
	}

	/**
	 * Needs appData to be non-null, because the delay comes from the server's intervalSeconds.
	 */
	final void scheduleNextFetch() {
		scheduleRefresh(appData.intervalSeconds * 1000);

		// reset refresh interval
		retryIntervalSeconds = 10;
	}

	/**
	 * Drops the cache and re-arms needRefresh, so the next getAppData fetches from the new server.
	 */
	public void setServerBaseURL(String serverBase) {
		AppListRequester.setServerBase(serverBase);

		// clear
		appData = null;
		needRefresh = true;
	}

	private static int refreshInterval = 0;

	public static void setRefreshInterval(int interval) {
		refreshInterval = interval;
	}

	public static int getRefreshInterval() {
		return refreshInterval;
	}
}
