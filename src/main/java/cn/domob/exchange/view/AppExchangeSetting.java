package cn.domob.exchange.view;

/**
 * What the host app knows about its user, sent with each app-list request. Null means not set.
 */
public final class AppExchangeSetting {
	private static String gender = null;
	private static String postCode = null;

	public static String getGender() {
		return gender;
	}

	public static void setGender(String gender) {
		AppExchangeSetting.gender = gender;
	}

	public static String getPostCode() {
		return postCode;
	}

	public static void setPostCode(String postCode) {
		AppExchangeSetting.postCode = postCode;
	}
}
