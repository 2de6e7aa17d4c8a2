/*
 * Carries one async singleton call onto a worker thread and logs any failure with the method name
 * and raw data.
 */
package melbevo;

import core.DoServiceContainer;
import core.object.DoSingletonModule;

import org.json.JSONObject;

final class SingletonAsyncRunnable implements Runnable {
	private final DoSingletonModule module;
	private final String name;
	private final JSONObject params;
	private final String callbackName;
	private final String data;
	final DoScriptHost_javascript host;

	SingletonAsyncRunnable(DoScriptHost_javascript host, DoSingletonModule module, String name, JSONObject params,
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
			// params is non-null here because the caller defaults it; data is kept only for the
			// log message.
			module.invokeAsyncMethod(name, params, host.scriptEngine, callbackName);
		} catch (Exception e) {
			DoServiceContainer.getLogEngine().writeError("执行sm函数失败：" + name + ":\t" + data, e);
		}
	}
}
