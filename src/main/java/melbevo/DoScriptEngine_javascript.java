/*
 * Wraps a pooled JavaScript runtime as the platform's script engine. init builds the callback-task
 * list and a script host, later calls load scripts and deliver callback results through that host,
 * and dispose tears both down. The current app and page are kept here so that the host can resolve
 * modules against them.
 */
package melbevo;

import core.DoServiceContainer;
import core.interfaces.DoIApp;
import core.interfaces.DoIPage;
import core.interfaces.DoIScriptEngine;
import core.object.DoCallBackTask;
import core.object.DoInvokeResult;

import java.util.ArrayList;
import java.util.List;

public class DoScriptEngine_javascript implements DoIScriptEngine {

	private DoScriptHost_javascript scriptHost;
	/**
	 * Created in init, so init must run before createCallBackTask; dispose disposes each task and
	 * then sets the list to null.
	 */
	private List<DoCallBackTask> callBackTasks;
	private DoIApp currentApp;
	private DoIPage currentPage;

	@Override
	public void callLoadScriptsAsModel() {
	}

	/**
	 * The factory loads only into a runtime whose usage count is zero, that is, one just created
	 * rather than reused from the pool. It passes no address.
	 */
	@Override
	public void callLoadScriptsAsModel(String script, String module, String name) {
		// Loads into this engine's own runtime, not whichever one the factory handed out last.
		DoV8EngineFactory.getInstance().loadScriptsAsModule(scriptHost.engineObject, script, module, name);
	}
	
	@Override
	public void callLoadScriptsAsModelWithPreDefine(String module, String script, String name) {
		scriptHost.loadScriptsAsModuleWithPreDefine(module, script, name);
	}

	@Override
	public void callback(String fun, DoInvokeResult jsonResult) {
		if (scriptHost == null)
			return;
		// A null result becomes an empty DoInvokeResult. The callback name is set before
		// getResult, so it is already in place when the result text is produced. A failure while
		// producing that text is logged and rethrown.
		if (jsonResult == null)
			jsonResult = new DoInvokeResult(null);
		jsonResult.setCallbackName(fun);
		String resultText;
		try {
			resultText = jsonResult.getResult();
		} catch (Exception e) {
			DoServiceContainer.getLogEngine().writeError("回调函数获取参数失败：" + fun + ":\t", e);
			throw new RuntimeException("回调函数获取参数失败");
		}
		scriptHost.callFunction(resultText);
	}

	@Override
	public DoCallBackTask createCallBackTask(String name) {
		DoCallBackTask result = new DoCallBackTask(this, name);
		callBackTasks.add(result);
		return result;
	}

	@Override
	public void dispose() {
		if (callBackTasks != null) {
			for (DoCallBackTask task : callBackTasks)
				task.dispose();
			callBackTasks.clear();
			callBackTasks = null;
		}
		if (scriptHost != null) {
			scriptHost.dispose();
			scriptHost = null;
		}
	}

	@Override
	public DoIApp getCurrentApp() {
		return currentApp;
	}

	@Override
	public DoIPage getCurrentPage() {
		return currentPage;
	}

	@Override
	public void init() {
		callBackTasks = new ArrayList<DoCallBackTask>();
		scriptHost = new DoScriptHost_javascript(this);
	}

	@Override
	public void loadScripts(String scripts) throws Exception {
		if (scriptHost == null)
			return;
		scriptHost.loadScripts(scripts);
	}

	@Override
	public void setCurrentApp(DoIApp app) {
		currentApp = app;
	}

	@Override
	public void setCurrentPage(DoIPage page) {
		currentPage = page;
	}

}
