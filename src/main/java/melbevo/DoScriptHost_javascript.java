/*
 * Bridges one pooled V8 runtime to the platform's UI, singleton and multiton modules. The
 * constructor takes a runtime from the factory and registers Java entry points under global _do_*
 * names. Script calls them with a module path, a method name and JSON text, and each entry
 * resolves the module through the owning engine's current app and page. Sync entries return the
 * text of a DoInvokeResult, with failures logged and recorded in it. Async entries run "on"
 * directly and any other method on a new thread. callFunction posts results back on the UI thread,
 * and dispose returns the runtime to the factory.
 */
package melbevo;

import core.DoServiceContainer;
import core.helper.DoJsonHelper;
import core.helper.DoScriptEngineHelper;
import core.interfaces.DoIScriptEngine;
import core.object.DoInvokeResult;
import core.object.DoMultitonModule;
import core.object.DoSingletonModule;
import core.object.DoSourceFile;
import core.object.DoUIModule;

import net.deviceone.v8.V8;

import org.json.JSONObject;

public class DoScriptHost_javascript {

	/**
	 * Package-visible so that the engine can load modules into this exact runtime rather than the
	 * factory's latest one.
	 */
	DoV8Object engineObject;
	/**
	 * The owning engine, which callback runnables read when they run; dispose sets it to null.
	 */
	DoIScriptEngine scriptEngine;
	V8 env;
    /**
     * These names match the global functions that the loader script in REQUIRE_STRING defines on
     * the runtime's global object.
     */
    public static final String LOAD_SCRIPTS_AS_MODULE = "_do_load_scripts_as_module";
    public static final String CLEAR_SCRIPTS_VARIABLES = "_do_clear_scripts_variables";
    // Module loader (require/exports) installed into every new V8 runtime
    public static final String REQUIRE_STRING = "!function(b){var a;a=function(c){this.id=c},a.ins=a.prototype={constructor:a},a.Loaded={},a.loadScript=function(c){return b._do_require(c)},a.newObj=function(c){return new Function(\"module\",\"exports\",\"require\",\"__filename\",\"__address\",c)},a.ins.newEnv=function(c){var d={exports:{}};return a.newObj(c).call(b,d,d.exports,a.requireFunc,b.__filename,b.__address),this.exports=d.exports,this},a.ins.setOneObj=function(){return a.Loaded[this.id]=this,this},a.newExport=function(d,c){return new a(c).newEnv(d).setOneObj().exports},b.require=a.requireFunc=function(c){var d=a.Loaded[c];return d?d.exports:a.newExport(a.loadScript(c),c)},b._do_load_scripts_as_module=function(e,d,c,f){b.__filename=c;b.__address=f;new a(d).newEnv(e).setOneObj()},b._do_clear_scripts_variables=function(){b.__filename=null;b.__address=null;var c;for(c in a.Loaded){a.Loaded.hasOwnProperty(c)&&\"deviceone\"!==c&&(a.Loaded[c]=void 0,delete a.Loaded[c])}}}(this);";

	public DoScriptHost_javascript(DoIScriptEngine scriptEngine) {
		this.scriptEngine = scriptEngine;
		try {
			this.engineObject = DoV8EngineFactory.getInstance().getJavaScript();
			env = engineObject.getEnv();
			// Async names are bound to void callbacks and sync names to returning callbacks, whose
			// return value becomes the script-side result.
			env.registerJavaMethod(new UiSyncInvokeCallback(this), "_do_ui_sync_invoke");// 同步
			env.registerJavaMethod(new UiAsyncVoidCallback(this), "_do_ui_async_invoke");// 异步
			env.registerJavaMethod(new SingletonSyncCallback(this), "_do_sm_sync_invoke");
			env.registerJavaMethod(new SingletonAsyncVoidCallback(this), "_do_sm_async_invoke");
			env.registerJavaMethod(new MultitonSyncCallback(this), "_do_mm_sync_invoke");
			env.registerJavaMethod(new MultitonAsyncVoidCallback(this), "_do_mm_async_invoke");
			// These three bind methods of this object by name, with the Class arrays giving their
			// String parameter types.
			env.registerJavaMethod(this, "_do_mm_createnew", "_do_mm_createnew", new Class<?>[] { String.class, String.class, String.class });
			env.registerJavaMethod(this, "_do_mm_release", "_do_mm_release", new Class<?>[] { String.class });
			env.registerJavaMethod(this, "_do_require", "_do_require", new Class<?>[] { String.class });
			env.registerJavaMethod(new PrintCallback(this), "_do_print");
		} catch (Exception e) {
			DoServiceContainer.getLogEngine().writeError("DoScriptHost_javascript init失败", e);
		}
	}

	/**
	 * Prepends definitions of deviceone and ui to the script. For module "page1", ui("btn") calls
	 * appworker.ui("page1.btn"). Unlike callLoadScriptsAsModel, this loads even into a reused
	 * runtime and passes the module as the address too. The load itself runs later on the UI
	 * thread.
	 */
	public void loadScriptsAsModuleWithPreDefine(String module, String script, String name) {
		StringBuffer pre = new StringBuffer("var deviceone,ui;"
				+ "deviceone=appworker;"
				+ "ui = function (x) { return appworker.ui(\"${R}.\"+ x); };".replace("${R}", module));
		pre.append(script);
		engineObject.loadScriptsAsModules(pre.toString(), module, name, module);
	}

	public void _do_mm_async_invoke(String module, String name, String data, String callbackName) {
		try {
			DoMultitonModule mm = DoScriptEngineHelper.parseMultitonModule(scriptEngine, module);
			if (mm == null)
				throw new Exception("mm对象的访问路径无效：" + module);
			JSONObject optsJsonNode = DoJsonHelper.loadDataFromText(data);
			// Only "on" runs on the calling thread, and it receives the parsed options as they
			// are. Every other method gets its own thread, where MultitonAsyncRunnable turns null
			// options into an empty object.
			if ("on".equals(name))
				mm.invokeAsyncMethod(name, optsJsonNode, scriptEngine, callbackName);
			else
				new Thread(new MultitonAsyncRunnable(this, optsJsonNode, mm, name, callbackName)).start();
		} catch (Exception e1) {
			DoServiceContainer.getLogEngine().writeError("执行mm函数失败：" + name + ":\t" + data, e1);
		}
	}

	public String _do_mm_createnew(String type, String typeid, String options) throws Exception {
		DoInvokeResult invokeResult = new DoInvokeResult(null);
		DoMultitonModule mm = null;
		try {
			// Only the exact text "app" puts the module in app scope; anything else, including
			// null, requires a current page. On success the result text is the module's unique
			// key; otherwise the exception is stored in the result.
			if (options != null && !"".equals(options.trim()) && "app".equals(options)) {
				mm = scriptEngine.getCurrentApp().createMultitonModule(type, typeid);
			} else {
				if (scriptEngine.getCurrentPage() == null)
					throw new Exception("创建mm时，当前的页面无效！");
				mm = scriptEngine.getCurrentPage().createMultitonModule(type, typeid);
			}
			if (mm == null)
				throw new Exception("创建mm失败：" + type + "\t" + typeid);
			invokeResult.setResultText(mm.getUniqueKey());
		} catch (Exception e) {
			DoServiceContainer.getLogEngine().writeError("创建mm失败：" + type + "\t" + typeid, e);
			invokeResult.setException(e);
		}
		return invokeResult.getResult();
	}

	public void _do_mm_release(String uniqueKey) {
		try {
			boolean isFound = false;
			// The page is searched first. The app is searched only when there is no page or the
			// page did not hold the key. Errors are logged, not returned.
			if (scriptEngine.getCurrentPage() != null)
				isFound = scriptEngine.getCurrentPage().deleteMultitonModule(uniqueKey);
			if (!isFound)
				scriptEngine.getCurrentApp().deleteMultitonModule(uniqueKey);
		} catch (Exception e) {
			DoServiceContainer.getLogEngine().writeError("释放mm失败：" + uniqueKey, e);
		}
	}

	public String _do_mm_sync_invoke(String module, String name, String data) throws Exception {
		DoInvokeResult invokeResult = new DoInvokeResult(null);
		try {
			DoMultitonModule mm = DoScriptEngineHelper.parseMultitonModule(scriptEngine, module);
			if (mm == null)
				throw new Exception("mm对象的访问路径无效：" + module);
			JSONObject optsJsonNode = DoJsonHelper.loadDataFromText(data);
			// Null options become an empty object. Errors are logged and stored in invokeResult,
			// so script receives result text rather than a thrown exception.
			mm.invokeSyncMethod(name, optsJsonNode == null ? new JSONObject() : optsJsonNode, scriptEngine, invokeResult);
		} catch (Exception e) {
			DoServiceContainer.getLogEngine().writeError("执行mm函数失败：" + name + ":\t" + data, e);
			invokeResult.setException(e);
		}
		return invokeResult.getResult();
	}

	/**
	 * Backs the script-side print; both strings go to the info log.
	 */
	public void _do_print(String tag, String string) {
		DoServiceContainer.getLogEngine().writeInfo(tag, string);
	}

	public String _do_require(String path) {
		try {
			// The loader's require calls this to fetch module text and caches each module by id.
			// Empty input, a missing file or any failure yields the empty string.
			if (path == null || path.length() <= 0)
				return "";
			if (!path.startsWith("source://") && !path.startsWith("data://"))
				path = "source://script/" + path;
			path += ".js";
			DoSourceFile source = scriptEngine.getCurrentApp().getSourceFS().getSourceByFileName(path);
			if (source != null) {
				return source.getTxtContent();
			} else {
				return "";
			}
		} catch (Exception e) {
			DoServiceContainer.getLogEngine().writeError("导入文件失败：" + path, e);
			return "";
		}
	}

	public void _do_sm_async_invoke(String module, String name, String data, String callbackName) throws Exception {
		try {
			DoSingletonModule sm = DoScriptEngineHelper.parseSingletonModule(scriptEngine, module);
			if (sm == null)
				throw new Exception("sm对象的访问路径无效：" + module);
			JSONObject optsJsonNode = DoJsonHelper.loadDataFromText(data);
			// Unlike the multiton path, options are defaulted before branching, so both "on" and
			// the worker thread see a non-null object. data is passed along only for the failure
			// log.
			optsJsonNode = optsJsonNode == null ? new JSONObject() : optsJsonNode;
			if ("on".equals(name))
				sm.invokeAsyncMethod(name, optsJsonNode, scriptEngine, callbackName);
			else
				new Thread(new SingletonAsyncRunnable(this, sm, name, optsJsonNode, callbackName, data)).start();
		} catch (Exception e1) {
			DoServiceContainer.getLogEngine().writeError("执行sm函数失败：" + name + ":\t" + data, e1);
		}
	}

	public String _do_sm_sync_invoke(String module, String name, String data) throws Exception {
		DoInvokeResult invokeResult = new DoInvokeResult(null);
		try {
			DoSingletonModule sm = DoScriptEngineHelper.parseSingletonModule(scriptEngine, module);
			if (sm == null)
				throw new Exception("sm对象的访问路径无效：" + module);
			JSONObject optsJsonNode = DoJsonHelper.loadDataFromText(data);
			sm.invokeSyncMethod(name, optsJsonNode == null ? new JSONObject() : optsJsonNode, scriptEngine, invokeResult);
		} catch (Exception e) {
			DoServiceContainer.getLogEngine().writeError("执行sm函数失败：" + name + ":\t" + data, e);
			invokeResult.setException(e);
		}
		return invokeResult.getResult();
	}

	public void _do_ui_async_invoke(String module, String method, String data, String callback) throws Exception {
		try {
			DoUIModule uiModule = DoScriptEngineHelper.parseUIModule(scriptEngine, module);
			if (uiModule == null)
				throw new Exception("UI对象的访问路径无效：" + module);
			JSONObject optsJsonNode = DoJsonHelper.loadDataFromText(data);
			optsJsonNode = optsJsonNode == null ? new JSONObject() : optsJsonNode;
			// Follows the singleton scheme: "on" runs here, and any other method runs on its own
			// UiAsyncRunnable thread.
			if ("on".equals(method))
				uiModule.invokeAsyncMethod(method, optsJsonNode, scriptEngine, callback);
			else
				new Thread(new UiAsyncRunnable(this, uiModule, method, optsJsonNode, callback, data)).start();
		} catch (Exception e1) {
			DoServiceContainer.getLogEngine().writeError("执行ui函数失败：" + method + ":\t" + data, e1);
		}

	}

	public String _do_ui_sync_invoke(String module, String name, String data) throws Exception {
		DoInvokeResult invokeResult = new DoInvokeResult(null);
		try {
			DoUIModule uiModule = DoScriptEngineHelper.parseUIModule(scriptEngine, module);
			if (uiModule == null)
				throw new Exception("UI对象的访问路径无效：" + module);
			JSONObject optsJsonNode = DoJsonHelper.loadDataFromText(data);
			uiModule.invokeSyncMethod(name, optsJsonNode == null ? new JSONObject() : optsJsonNode, scriptEngine, invokeResult);
		} catch (Exception e) {
			DoServiceContainer.getLogEngine().writeError("执行ui函数失败：" + name + ":\t" + data, e);
			invokeResult.setException(e);
		}
		return invokeResult.getResult();
	}

	public void callFunction(final String data) {
		if (env == null)
			return;
		// The function runs later on the UI thread, so this returns before script sees the data.
		// Nothing is sent when env is null.
		DoServiceContainer.getPageViewFactory().getAppContext().runOnUiThread(new CallFunctionRunnable(this, data));
	}

	public void dispose() {
		// The factory either clears and pools the runtime or disposes it. engineObject and env are
		// not reset here.
		DoV8EngineFactory.getInstance().releaseJavaScript(engineObject);
		this.scriptEngine = null;
	}

	public void loadScripts(String scripts) {
		// Runs synchronously on the calling thread, unlike module loads, which are posted to the
		// UI thread.
		env.executeScript(scripts);
	}
}
