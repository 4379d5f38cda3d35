package cn.domob.exchange;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One app of the list: what the panel shows (name, size, description, icon), the click URL that
 * takes the download report and the URL the app's APK downloads from. Its cached resource is the
 * icon.
 */
public class AppExchangeAppInfo {
	private String appId;
	private String name;
	private String size;
	private String description;
	private String imageUrl;
	private String clickUrl;
	private String downloadUrl;
	private byte[] imageData;

	/**
	 * id is required; the other fields are empty when the server leaves them out.
	 */
	static AppExchangeAppInfo fromJson(JSONObject jo) throws JSONException {
		AppExchangeAppInfo ai = new AppExchangeAppInfo();
		ai.appId = jo.getString("id");
		ai.name = jo.optString("name");
		ai.size = jo.optString("size");
		ai.description = jo.optString("desc");
		ai.imageUrl = jo.optString("icon");
		ai.clickUrl = jo.optString("click");
		ai.downloadUrl = jo.optString("res");
		return ai;
	}

	public String getAppID() {
		return appId;
	}

	public String getName() {
		return name;
	}

	public String getSize() {
		return size;
	}

	public String getDescription() {
		return description;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public byte[] getImageData() {
		return imageData;
	}

	void setImageData(byte[] imageData) {
		this.imageData = imageData;
	}

	public String getClickUrl() {
		return clickUrl;
	}

	public String getResourceUrl() {
		return imageUrl;
	}

	void setResourceData(byte[] resourceData) {
		this.imageData = resourceData;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}
}
