package cn.domob.exchange;

import android.content.Context;

import java.util.HashMap;

/**
 * The library's shared settings: the cache of downloaded resources, keyed by their URL. A new
 * resource id from the server drops the cached resources, which belong to the old one.
 */
final class ExchangeConfig {
	private static ExchangeConfig instance = null;

	private String resourceId = null;
	private final HashMap<String, byte[]> resources = new HashMap<String, byte[]>();

	/**
	 * The cache lives in memory, shared by every requester of the process.
	 */
	static synchronized void init(Context context) {
		if (instance == null) {
			instance = new ExchangeConfig();
		}
	}

	static synchronized ExchangeConfig getInstance(Context context) {
		init(context);
		return instance;
	}

	synchronized void setResourceId(String id) {
		if (!id.equals(resourceId)) {
			resources.clear();
			resourceId = id;
		}
	}

	synchronized byte[] getCachedResource(String url) {
		return url == null ? null : resources.get(url);
	}

	synchronized void cacheResource(String url, byte[] data) {
		resources.put(url, data);
	}
}
