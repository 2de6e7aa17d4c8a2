/*
 * Unpacks the script-side sync UI call and returns the host's result text, or null when reading
 * the arguments throws. Argument 2 arrives as bytes decoded with the platform default charset.
 */
package melbevo;

import core.DoServiceContainer;

import net.deviceone.v8.JavaCallback;
import net.deviceone.v8.V8Array;

final class UiSyncInvokeCallback implements JavaCallback {
	final DoScriptHost_javascript host;

	UiSyncInvokeCallback(DoScriptHost_javascript host) {
		this.host = host;
	}

	@Override
	public final Object invoke(V8Array args) {
		try {
			return host._do_ui_sync_invoke(args.getString(0), args.getString(1), new String(args.getBytes(2)));
		} catch (Exception e) {
			DoServiceContainer.getLogEngine().writeError("DoScriptHost_javascript", e);
			e.printStackTrace();
		}
		return null;
	}
}
