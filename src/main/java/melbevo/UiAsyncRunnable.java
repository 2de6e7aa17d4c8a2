package melbevo;

import core.DoServiceContainer;
import core.object.DoUIModule;

import org.json.JSONObject;

/**
 * Runs a UI module's async method off the calling thread. data is kept only for the error log.
 */
final class UiAsyncRunnable implements Runnable {
	private final DoUIModule module;
	private final String name;
	private final JSONObject params;
	private final String callbackName;
	private final String data;
	final DoScriptHost_javascript host;

	UiAsyncRunnable(DoScriptHost_javascript host, DoUIModule module, String name, JSONObject params,
			String callbackName, String data) {
		this.host = host;
		this.module = module;
		this.name = name;
		this.params = params;
		this.callbackName = callbackName;
		this.data = data;
	}

	@Override
	public final void run() {
		try {
			module.invokeAsyncMethod(name, params, host.scriptEngine, callbackName);
		} catch (Exception e) {
			DoServiceContainer.getLogEngine().writeError("执行ui函数失败：" + name + ":\t" + data, e);
		}
	}
}
