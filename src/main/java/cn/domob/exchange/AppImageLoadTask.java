/*
 * Runs on its own thread after a successful fetch. It downloads each app image that is still
 * missing, stores it on the app, and publishes UpdateImage after each stored image, so observers
 * can redraw step by step. Failed downloads are skipped. It ends by scheduling the next list
 * fetch.
 */
package cn.domob.exchange;

/**
 * Task for loading app images and updating
 */
final class AppImageLoadTask implements Runnable {

	private AppExchangeEngine engine;

	AppImageLoadTask(AppExchangeEngine engine) {
		this.engine = engine;
	}

	@Override
	public final void run() {
		// load bitmap for programs
		if (engine.appData != null && engine.appData.isSuccess()) {
			for (AppExchangeAppInfo app : engine.appData.apps) {
				String imgURL = app.getImageUrl();
				if (app.getImageData() != null) {
					continue;
				}

				if (imgURL != null && imgURL.length() > 0) {

					AppListRequester requester;

					requester = new AppListRequester(engine.context);
					byte[] data = requester.downloadResource(imgURL);

					if (data != null) {
						app.setImageData(data);

						// send update message
						engine.publishData(AppExchangeEngine.UpdateImage);
					}
				}
			}
		}
		// Reached even when no image loaded, so the periodic refresh continues.
		engine.scheduleNextFetch();
	}
}
