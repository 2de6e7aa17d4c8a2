/*
 * Runs the script function named by DoScriptHost_javascript.CLEAR_SCRIPTS_VARIABLES in the given
 * DoV8Object's runtime, passing no arguments.
 */
package melbevo;

import net.deviceone.v8.V8Array;

/**
 * Clears a pooled runtime's module variables, keeping "deviceone".
 */
final class ClearScriptsVariablesRunnable implements Runnable {
	final DoV8Object object;

	ClearScriptsVariablesRunnable(DoV8Object object) {
		this.object = object;
	}

	@Override
	public final void run() {
		object.env.executeVoidFunction(DoScriptHost_javascript.CLEAR_SCRIPTS_VARIABLES, new V8Array(object.env));
	}
}
