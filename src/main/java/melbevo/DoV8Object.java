/*
 * Wraps one V8 runtime and counts how often it has been reused. create builds the runtime and
 * installs the module loader. Clearing and module loading are posted to the UI thread, so they run
 * after the call returns.
 */
package melbevo;

import core.DoServiceContainer;

import net.deviceone.v8.V8;

public class DoV8Object {

	private int usageCount;

	V8 env;

	public void clearScriptsVariables() {
		DoServiceContainer.getPageViewFactory().getAppContext().runOnUiThread(new ClearScriptsVariablesRunnable(this));
	}

	public void create() {
		this.env = V8.createV8Runtime();
		env.executeScript(DoScriptHost_javascript.REQUIRE_STRING);
	}

	public void dispose() {
		if (this.env != null) {
			try {
				// On failure the error is logged and env stays set.
				this.env.release(false);
				this.env = null;
			} catch (Throwable e) {
				DoServiceContainer.getLogEngine().writeError("[js_env]内存释放失败", new Exception(e));
			}
		}
	}

	public int getCount() {
		return usageCount;
	}

	public V8 getEnv() {
		return env;
	}

	public void loadScriptsAsModules(String script, String module, String name, String address) {
		DoServiceContainer.getPageViewFactory().getAppContext().runOnUiThread(new LoadScriptsAsModulesRunnable(this, script, module, name, address));
	}

	public void increaseCount() {
		usageCount++;
	}

}
