package melbevo;

import core.DoServiceContainer;

import net.deviceone.v8.V8Array;

/**
 * Hands a callback's result JSON to the script-side function that the framework module
 * "deviceone" defines; it calls the script function named by the result's callbackName.
 */
final class CallFunctionRunnable implements Runnable {
	static final String CALLBACK_FUNCTION = "_do_callback";
	private final String data;
	final DoScriptHost_javascript host;

	CallFunctionRunnable(DoScriptHost_javascript host, String data) {
		this.host = host;
		this.data = data;
	}

	@Override
	public final void run() {
		try {
			host.env.executeVoidFunction(CALLBACK_FUNCTION, new V8Array(host.env).push(data));
		} catch (Exception e) {
			DoServiceContainer.getLogEngine().writeError("回调函数执行失败：" + data, e);
		}
	}
}
