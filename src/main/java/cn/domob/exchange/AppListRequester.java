/*
 * Builds form-encoded requests from device, app and locale details, sends them through HttpUtil,
 * and turns the app list reply into an AppDataResponse whose apps carry any resource bytes already
 * held in the cache. fetchAppList sends to the list endpoint. downloadResource fetches one
 * resource and stores it in that same cache. postReport sends a smaller set of identifying fields
 * to a URL the caller gives. All three share the Context and the ExchangeConfig cache set up in
 * the constructor, and the two endpoint URLs are static, so setServerBase changes them for every
 * instance.
 */
package cn.domob.exchange;

import android.content.Context;
import android.util.Log;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

final class AppListRequester {

    /**
     * Static and mutable: setServerBase replaces it for all instances, and fetchAppList reads it
     * each time it sends a request.
     */
    private static String baseUrl = "http://r.domob.cn/app_serv/r";
    /**
     * Package-visible and rewritten by setServerBase together with baseUrl; it is not read in this
     * class.
     */
    static String rpUrl = "http://r.domob.cn/app_serv/rp";

    private Context context;
    private ExchangeConfig resourceCache;

    public AppListRequester(Context context) {
        this.context = context;

        // The manager is initialized with the context before any request method calls its static
        // getters.
        DomobAdManager.initialize(context);
        resourceCache = ExchangeConfig.getInstance(this.context);
    }

    /**
     * Joins entries as name=value pairs separated by '&', with each part URL-encoded as UTF-8.
     * Entries with a null value are skipped, and the first flag keeps a leading '&' out even when
     * the earliest entries are skipped. Order follows HashMap iteration, so it is not fixed: {a=1,
     * b=null, c=x y} gives a=1&c=x+y or c=x+y&a=1. An encoding error is printed and the loop goes
     * on to the next entry.
     */
    private static String encodeParams(HashMap<String, String> postParams) {
        StringBuilder postBuffer = new StringBuilder();
        boolean first = true;
        for (Map.Entry<String, String> param : postParams.entrySet()) {
            String name = param.getKey();
            String value = param.getValue();
            try {
                if (value != null) {
                    if (first) {
                        postBuffer.append(URLEncoder.encode(name, "UTF-8"))
                                .append("=")
                                .append(URLEncoder.encode(value, "UTF-8"));
                    } else {
                        postBuffer.append("&")
                                .append(URLEncoder.encode(name, "UTF-8"))
                                .append("=")
                                .append(URLEncoder.encode(value, "UTF-8"));
                    }
                    first = false;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        final String paramString = postBuffer.toString();
        if (Log.isLoggable("DomobExchange", Log.DEBUG)) {
            Log.d("DomobExchange", "post params string:"
                    + paramString);
        }
        return paramString;
    }

    /**
     * Returns null when the request fails, the body is empty, or parsing or the cache lookup
     * throws; otherwise it returns the parsed response. Defaults go into the map first and
     * extraParams last.
     */
    final AppDataResponse fetchAppList(HashMap<String, String> extraParams) {
        HashMap<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("sdk", String.valueOf(6));
        requestParams.put("rt", String.valueOf(1));
        // Current time in milliseconds, so two requests differ in this field.
        requestParams.put("ts", String.valueOf(System.currentTimeMillis()));
        // request platform
        String ua = UserAgentHelper.getUserAgent(context);
        if (ua == null) {
            ua = "Android,,,,,,,,";
        }
        requestParams.put("ua", ua);
        String publisherId = DomobAdManager.getPublisherId(context);
        // A missing publisher id is only logged; the request is still sent, without ipb.
        if (publisherId == null || publisherId.length() <= 0) {
            Log.e("DomobExchange",
                    "publisher id is null or empty!");

        } else {
            requestParams.put("ipb", publisherId);
        }
        // uid
        requestParams.put("idv", DomobAdManager.getDeviceId(context));

        // client version
        requestParams.put("v", "20110530-android-20110520");

        // country language
        String country = "zh-cn";
        String language = Locale.getDefault().getLanguage();
        // l becomes the lowercased language and country joined by '-', so zh and CN give zh-cn.
        // The zh-cn default stays only when getLanguage returns null.
        if (language != null) {

            StringBuffer sb = new StringBuffer();
            sb.append(language.toLowerCase());

            country = Locale.getDefault().getCountry();
            if (country != null) {
                sb.append("-");
                sb.append(country.toLowerCase());
            }

            country = sb.toString();
        }
        requestParams.put("l", country);

        requestParams.put("f", "json_data");
        requestParams.put("e", "UTF-8");

        // custom id
        String cId = DomobAdManager.getCustomId(context);
        // A null custom id becomes an empty string, so cid is always sent here, possibly empty,
        // unlike postReport, which leaves it out.
        if (cId == null) {
            cId = "";
        }
        if (cId != null) {
            if (Log.isLoggable("DomobExchange", Log.DEBUG)) {
                Log.d("DomobExchange", "CID:" + cId);
            }
            requestParams.put("cid", cId);
        }

        // screen properties
        requestParams.put("so", DomobAdManager.getScreenOrientation(context));
        requestParams.put("sw", String.valueOf(DomobAdManager.getScreenWidth(context)));
        requestParams.put("sh", String.valueOf(DomobAdManager.getScreenHeight(context)));
        requestParams.put("sd", String.valueOf(DomobAdManager.getScreenDensity(context)));

        // app identifier and version 
        requestParams.put("pb[identifier]", DomobAdManager.getAppIdentifier(context));
        requestParams.put("pb[version]", String.valueOf(DomobAdManager.getAppVersion(context)));

        // coordinates of the user
        String coord = DomobAdManager.getCoordinates(context);
        // The timestamp is sent only together with coordinates, never on its own.
        if (coord != null) {
            requestParams.put("d[coord]", coord);
            requestParams.put("d[coord_timestamp]", DomobAdManager.getCoordinateTimestamp());
        }

        // internet connectivity
        String nt = DomobAdManager.getNetworkType(context);
        if (nt != null) {
            if (Log.isLoggable("DomobExchange", Log.DEBUG)) {
                Log.d("DomobExchange", "current network type:"
                        + nt);
            }
            requestParams.put("network", nt);
        }

        // Added last, so a caller key such as ts or l replaces the default value built above.
        if (extraParams != null) {
            requestParams.putAll(extraParams);
        }
        final HttpResult result =
                HttpUtil.request(AppListRequester.baseUrl,
                encodeParams(requestParams));
        // execute runs the request; isSuccess and getData are read only after it returns.
        result.execute(context);
        AppDataResponse ret = null;
        if (result.isSuccess()) {
            byte[] data = result.getData();
            Log.v("DomobExchange",
                    "app list byte len:" + data.length);
            // The bytes are decoded with the platform default charset, not the UTF-8 named in the
            // e field.
            String s = new String(data);
            if (!s.equals("")) {
                if (Log.isLoggable("DomobExchange", Log.DEBUG)) {
                    Log.d("DomobExchange",
                            "app list resp:" + s);
                }
                try {
                    ret = AppDataResponse.fromJson(new JSONObject(new JSONTokener(s)));

                    // set resource id for resource caching check
                    if (ret != null && ret.resourceId != null
                            && ret.resourceId.length() > 0) {
                        resourceCache.setResourceId(ret.resourceId);
                    }
                    // check resource caching action
                    if (ret != null) {
                        // Each app is given whatever the cache holds for its resource URL, filled
                        // in by earlier downloadResource calls.
                        for (AppExchangeAppInfo ai : ret.apps) {
                            ai.setResourceData(resourceCache.getCachedResource(ai.getResourceUrl()));
                        }
                    }
                } catch (Exception e) {
                    // Any exception from parsing or the cache step discards the whole response,
                    // even if part of it was already set up.
                    ret = null;
                    Log.e("DomobExchange",
                            "failed to parse app list response!");
                }
            } else {
                Log.i("DomobExchange", "app list resp is empty!");
            }
        }
        return ret;
    }

    /**
     * A null or empty url returns null without a request. On success the body is returned, and it
     * is cached under url only when non-empty, so an empty body is returned but not stored.
     */
    final byte[] downloadResource(String url) {
        byte[] ret = null;

        if (url != null && url.length() > 0) {
            HttpResult result = HttpUtil.request(url, null);
            result.execute(context);
            if (result.isSuccess()) {
                ret = result.getData();
                // store retrieved resource
                if (ret != null && ret.length > 0) {
                    resourceCache.cacheResource(url, ret);
                }
            }
        }

        return ret;
    }

    /**
     * Sends ua, cid when it is non-null, ipb when it is set, and then data, which overrides any of
     * these keys. Only whether the request succeeded is returned; the body is ignored.
     */
    final boolean postReport(String url,
            HashMap<String, String> data) {
        HashMap<String, String> m = new HashMap<String, String>();

        // request platform
        String ua = UserAgentHelper.getUserAgent(context);
        if (ua == null) {
            ua = "Android,,,,,,,,";
        }
        m.put("ua", ua);

        String cId = DomobAdManager.getCustomId(context);
        if (cId != null) {
            if (Log.isLoggable("DomobExchange", Log.DEBUG)) {
                Log.d("DomobExchange", "CID:" + cId);
            }
            m.put("cid", cId);
        }

        // publisher id
        String publisherId = DomobAdManager.getPublisherId(context);
        if (publisherId == null || publisherId.length() <= 0) {
            Log.e("DomobExchange",
                    "publisher id is null or empty!");

        } else {
            m.put("ipb", publisherId);
        }

        if (data != null) {
            m.putAll(data);
        }
        final HttpResult result =
                HttpUtil.request(url, encodeParams(m));
        result.execute(context);
        return result.isSuccess();
    }

    /**
     * Appends /r and /rp to the given base, so base B gives B/r and B/rp. A base ending in '/'
     * yields a double slash. Every instance uses the new URLs in requests made after this call.
     */
    static void setServerBase(String urlBase) {
        AppListRequester.baseUrl = urlBase + "/r";
        AppListRequester.rpUrl = urlBase + "/rp";
    }
}
