/*
 * The contract DoMainActivity follows to run scripts: set the current app and page, call init,
 * load the framework module, then load the page's script. dispose ends the engine.
 */
package core.interfaces;

import core.object.DoCallBackTask;
import core.object.DoInvokeResult;

/**
 * Runs a page's scripts and hands module results back to them.
 */
public interface DoIScriptEngine {
	void callLoadScriptsAsModel();

	void callLoadScriptsAsModel(String script, String module, String name);

	void callLoadScriptsAsModelWithPreDefine(String module, String script, String name);

	void callback(String fun, DoInvokeResult jsonResult);

	DoCallBackTask createCallBackTask(String name);

	void dispose();

	DoIApp getCurrentApp();

	DoIPage getCurrentPage();

	void init();

	void loadScripts(String scripts) throws Exception;

	void setCurrentApp(DoIApp app);

	void setCurrentPage(DoIPage page);
}
