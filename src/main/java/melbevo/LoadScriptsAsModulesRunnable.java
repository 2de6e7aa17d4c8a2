package melbevo;

import core.DoServiceContainer;

import net.deviceone.v8.V8Array;

/**
 * Loads a script into the runtime as the module named module; name becomes its __filename and
 * address its __address.
 */
final class LoadScriptsAsModulesRunnable implements Runnable {
	private final String script;
	private final String module;
	private final String name;
	private final String address;
	final DoV8Object object;

	LoadScriptsAsModulesRunnable(DoV8Object object, String script, String module, String name, String address) {
		this.object = object;
		this.script = script;
		this.module = module;
		this.name = name;
		this.address = address;
	}

	@Override
	public final void run() {
		try {
			object.env.executeVoidFunction(DoScriptHost_javascript.LOAD_SCRIPTS_AS_MODULE,
					new V8Array(object.env).push(script).push(module).push(name).push(address));
		} catch (Exception e) {
			DoServiceContainer.getLogEngine().writeError("加载脚本失败：" + name, e);
		}
	}
}
