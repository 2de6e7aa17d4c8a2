/*
 * An app-scope module holder whose holder ID is the app ID, which prefixes its UI modules' keys,
 * plus its source file system.
 */
package core;

import core.interfaces.DoIApp;
import core.object.DoSourceFS;

public class DoApp extends DoModuleHolder implements DoIApp {
	private final DoSourceFS sourceFS;

	public DoApp(String appID, DoSourceFS sourceFS) {
		super(appID);
		this.sourceFS = sourceFS;
	}

	@Override
	public String getAppID() {
		return id;
	}

	@Override
	public DoSourceFS getSourceFS() {
		return sourceFS;
	}
}
