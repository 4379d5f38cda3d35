package cn.domob.exchange;

/**
 * Builds the library's HTTP requests.
 */
final class HttpUtil {
	/**
	 * A POST of the form-encoded body when body is non-null, a GET otherwise. Nothing is sent until
	 * the result's execute.
	 */
	static HttpResult request(String url, String body) {
		return new HttpResult(url, body);
	}
}
