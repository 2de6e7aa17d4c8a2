/*
 * Unpacks the script-side async UI call: argument 2 is bytes decoded with the default charset, the
 * others strings. The host catches its own failures, so errors caught here come from reading the
 * arguments.
 */
package melbevo;

import core.DoServiceContainer;

import net.deviceone.v8.JavaVoidCallback;
import net.deviceone.v8.V8Array;

final class UiAsyncVoidCallback implements JavaVoidCallback {
	final DoScriptHost_javascript host;

	UiAsyncVoidCallback(DoScriptHost_javascript host) {
		this.host = host;
	}

	@Override
	public final void invoke(V8Array args) {
		try {
			host._do_ui_async_invoke(args.getString(0), args.getString(1), new String(args.getBytes(2)), args.getString(3));
		} catch (Exception e) {
			DoServiceContainer.getLogEngine().writeError("DoScriptHost_javascript", e);
			e.printStackTrace();
		}
	}
}
