package core;

import android.app.Activity;

/**
 * Gives the Activity that shows the app's pages.
 */
public class DoPageViewFactory {
	private final Activity appContext;

	public DoPageViewFactory(Activity appContext) {
		this.appContext = appContext;
	}

	public Activity getAppContext() {
		return appContext;
	}
}
