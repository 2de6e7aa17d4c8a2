/*
 * Passes the first two script arguments to the host's _do_print as tag and text. Any exception is
 * logged instead of being thrown back into the script.
 */
package melbevo;

import core.DoServiceContainer;

import net.deviceone.v8.JavaVoidCallback;
import net.deviceone.v8.V8Array;

/**
 * Bridges _do_print(tag, text) to the log.
 */
final class PrintCallback implements JavaVoidCallback {
	final DoScriptHost_javascript host;

	PrintCallback(DoScriptHost_javascript host) {
		this.host = host;
	}

	@Override
	public final void invoke(V8Array args) {
		try {
			host._do_print(args.getString(0), args.getString(1));
		} catch (Exception e) {
			DoServiceContainer.getLogEngine().writeError("DoScriptHost_javascript", e);
		}
	}
}
