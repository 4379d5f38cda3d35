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
			for (AppExchangeAppInfo aei : engine.appData.apps) {
				String imgURL = aei.getImageUrl();
				if (aei.getImageData() != null) {
					continue;
				}

				if (imgURL != null && imgURL.length() > 0) {

					AppListRequester ds;

					ds = new AppListRequester(engine.context);
					byte[] data = ds.downloadResource(imgURL);

					if (data != null) {
						aei.setImageData(data);

						// send update message
						engine.publishData(AppExchangeEngine.UpdateImage);
					}
				}
			}
		}
		engine.scheduleNextFetch();
	}
}
