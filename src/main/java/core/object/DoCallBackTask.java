package core.object;

import core.interfaces.DoIScriptEngine;

/**
 * A named script callback that an engine created; it lets go of the engine when disposed.
 */
public class DoCallBackTask {
	private DoIScriptEngine scriptEngine;
	private final String name;

	public DoCallBackTask(DoIScriptEngine scriptEngine, String name) {
		this.scriptEngine = scriptEngine;
		this.name = name;
	}

	public void dispose() {
		scriptEngine = null;
	}
}
