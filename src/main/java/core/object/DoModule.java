package core.object;

import core.interfaces.DoIScriptEngine;

import java.util.UUID;

import org.json.JSONObject;

/**
 * A native module that scripts call. Subclasses handle their method names and call super for the
 * others; async "on" with {"name": event} subscribes the callback to that event.
 */
public abstract class DoModule {
	private String uniqueKey = UUID.randomUUID().toString();
	private final DoEventCenter eventCenter = new DoEventCenter();

	public String getUniqueKey() {
		return uniqueKey;
	}

	public void setUniqueKey(String uniqueKey) {
		this.uniqueKey = uniqueKey;
	}

	public DoEventCenter getEventCenter() {
		return eventCenter;
	}

	public boolean invokeSyncMethod(String _methodName, JSONObject _dictParas, DoIScriptEngine _scriptEngine, DoInvokeResult _invokeResult) throws Exception {
		return false;
	}

	public boolean invokeAsyncMethod(String _methodName, JSONObject _dictParas, DoIScriptEngine _scriptEngine, String _callbackFuncName) throws Exception {
		if (!"on".equals(_methodName))
			return false;
		eventCenter.subscribe(_dictParas.getString("name"), _scriptEngine, _callbackFuncName);
		return true;
	}
}
