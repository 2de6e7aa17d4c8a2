/*
 * Holds the arguments of one async multiton call. It reads the host's scriptEngine only when run,
 * so it sees the engine as it stands at that moment on the worker thread.
 */
package melbevo;

import core.DoServiceContainer;
import core.object.DoMultitonModule;

import org.json.JSONObject;

/**
 * Runs a multiton module's async method off the calling thread. Failures are logged.
 */
final class MultitonAsyncRunnable implements Runnable {
	private final JSONObject params;
	private final DoMultitonModule module;
	private final String name;
	private final String callbackName;
	final DoScriptHost_javascript host;

	MultitonAsyncRunnable(DoScriptHost_javascript host, JSONObject params, DoMultitonModule module, String name,
			String callbackName) {
		this.host = host;
		this.params = params;
		this.module = module;
		this.name = name;
		this.callbackName = callbackName;
	}

	@Override
	public final void run() {
		// Null options become an empty object here because the caller does not default them on
		// this path.
		JSONObject _params = params == null ? new JSONObject() : params;
		try {
			module.invokeAsyncMethod(name, _params, host.scriptEngine, callbackName);
		} catch (Exception e1) {
			DoServiceContainer.getLogEngine().writeError("执行mm函数失败：" + name, e1);
		}
	}
}
