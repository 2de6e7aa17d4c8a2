/*
 * Tests the JavaScript host after a DoMainActivity start. It covers printing through _do_print,
 * require of data files and of modules loaded with callLoadScriptsAsModel, and page scripts whose
 * ui() reaches the page's UI modules. It also covers singleton and multiton modules called sync
 * and async, with events and errors, and the reuse of disposed runtimes. setUp registers three
 * echo module types; each answers the method echo with params.text and passes any other name to
 * its base class. Script output is read from the Robolectric log by tag, and async results are
 * awaited by sleeping and idling the main looper until the line appears.
 */
package melbevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import core.DoMainActivity;
import core.DoPage;
import core.DoServiceContainer;
import core.interfaces.DoIScriptEngine;
import core.object.DoInvokeResult;
import core.object.DoMultitonModule;
import core.object.DoSingletonModule;
import core.object.DoUIModule;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Scripts and modules through the JavaScript host, with the runtime set up by the start and module
 * types registered as a module extension registers them.
 */
@RunWith(RobolectricTestRunner.class)
public class DoScriptHostTest {
	private DoPage page;

	/**
	 * Handles only echo, setting the result text to params.text, or to empty text when it is
	 * absent, as optString gives. Returning false lets the caller fall back to the base module.
	 */
	static boolean echo(String name, JSONObject params, DoInvokeResult result) throws Exception {
		if (!"echo".equals(name))
			return false;
		result.setResultText(params.optString("text"));
		return true;
	}

	/**
	 * Async form: builds the same result and hands it to the engine's callback under callbackName
	 * instead of returning it.
	 */
	static boolean echo(String name, JSONObject params, DoIScriptEngine engine, String callbackName) throws Exception {
		DoInvokeResult result = new DoInvokeResult(null);
		if (!echo(name, params, result))
			return false;
		engine.callback(callbackName, result);
		return true;
	}

	public static class EchoSingleton extends DoSingletonModule {
		@Override
		public boolean invokeSyncMethod(String name, JSONObject params, DoIScriptEngine engine, DoInvokeResult result) throws Exception {
			return echo(name, params, result) || super.invokeSyncMethod(name, params, engine, result);
		}

		@Override
		public boolean invokeAsyncMethod(String name, JSONObject params, DoIScriptEngine engine, String callbackName) throws Exception {
			return echo(name, params, engine, callbackName) || super.invokeAsyncMethod(name, params, engine, callbackName);
		}
	}

	public static class EchoMultiton extends DoMultitonModule {
		@Override
		public boolean invokeSyncMethod(String name, JSONObject params, DoIScriptEngine engine, DoInvokeResult result) throws Exception {
			return echo(name, params, result) || super.invokeSyncMethod(name, params, engine, result);
		}

		@Override
		public boolean invokeAsyncMethod(String name, JSONObject params, DoIScriptEngine engine, String callbackName) throws Exception {
			return echo(name, params, engine, callbackName) || super.invokeAsyncMethod(name, params, engine, callbackName);
		}
	}

	public static class EchoUI extends DoUIModule {
		@Override
		public boolean invokeSyncMethod(String name, JSONObject params, DoIScriptEngine engine, DoInvokeResult result) throws Exception {
			return echo(name, params, result) || super.invokeSyncMethod(name, params, engine, result);
		}

		@Override
		public boolean invokeAsyncMethod(String name, JSONObject params, DoIScriptEngine engine, String callbackName) throws Exception {
			return echo(name, params, engine, callbackName) || super.invokeAsyncMethod(name, params, engine, callbackName);
		}
	}

	@Before
	public void setUp() throws Exception {
		Robolectric.buildActivity(DoMainActivity.class).setup();
		DoServiceContainer.getSingletonModuleFactory().register("EchoSingleton", EchoSingleton.class);
		DoServiceContainer.getSingletonModuleFactory().register("EchoMultiton", EchoMultiton.class);
		DoServiceContainer.getSingletonModuleFactory().register("EchoUI", EchoUI.class);
		// A fresh page1 for each test. Its ID is the first part of UI module addresses such as
		// page1.btn.
		page = new DoPage("page1");
	}

	private DoIScriptEngine startEngine() throws Exception {
		// Each call starts an engine for the same page. After a dispose, the next call may get the
		// pooled runtime back, as disposedRuntimeIsReusedThenReleased shows.
		return DoMainActivity.startScriptEngine(DoServiceContainer.getApp(), page);
	}

	private static String log() {
		StringBuilder log = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("t"))
			log.append(item.msg).append('\n');
		return log.toString();
	}

	/**
	 * Runs a script that prints the expression's value, and returns that value.
	 */
	private static String evaluate(DoIScriptEngine engine, String expression) throws Exception {
		// The expression is wrapped in String() so _do_print receives text. The latest line under
		// the tag value is taken, so the print must already have happened when loadScripts
		// returns.
		engine.loadScripts("_do_print('value', String(" + expression + "));");
		List<ShadowLog.LogItem> values = ShadowLog.getLogsForTag("value");
		return values.get(values.size() - 1).msg;
	}

	/**
	 * Lets the worker threads and the UI thread run until the log holds the line.
	 */
	private static void awaitLog(String line) throws InterruptedException {
		// Up to 500 rounds of 10 ms, about five seconds. Adding the newline to the match requires
		// the text to end a log line.
		for (int i = 0; i < 500 && !log().contains(line + "\n"); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("log lacks " + line, log().contains(line + "\n"));
	}

	private static void writeData(String name, String text) throws Exception {
		File file = new File(DoServiceContainer.getGlobal().getDataRootPath(), DoMainActivity.APP_ID + "/" + name);
		file.getParentFile().mkdirs();
		FileWriter writer = new FileWriter(file);
		writer.write(text);
		writer.close();
	}

	@Test
	public void printAndRequire() throws Exception {
		writeData("lib.js", "_do_print('t', 'lib loaded'); module.exports = { v: 42 };");
		DoIScriptEngine engine = startEngine();
		engine.loadScripts("_do_print('t', 'hello');");
		awaitLog("hello");
		// Requiring twice gives the same exports, 42 + 42, and the single lib loaded line shows
		// that the file ran only once.
		assertEquals("84", evaluate(engine, "require('data://lib').v + require('data://lib').v"));
		assertEquals(1, log().split("lib loaded").length - 1);
		// An unknown module yields an empty object rather than an error.
		assertEquals("{}", evaluate(engine, "JSON.stringify(require('missing'))"));

		DoIScriptEngine other = startEngine();
		// A module loaded into one engine is visible only in that engine: the other engine,
		// started for the same page, gets undefined.
		engine.callLoadScriptsAsModel("module.exports = { v: 7 };", "own", "own.js");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("7", evaluate(engine, "require('own').v"));
		assertEquals("undefined", evaluate(other, "require('own').v"));
	}

	@Test
	public void pageScriptWithPreDefineReachesItsUIModules() throws Exception {
		// The UI module btn is created on the page before the script runs, so ui('btn') finds it
		// at its address page1.btn.
		page.createMultitonModule("EchoUI", "btn");
		DoIScriptEngine engine = startEngine();
		// With predefine, __address is the page ID passed first, so the first print must show
		// page1.
		engine.callLoadScriptsAsModelWithPreDefine("page1", "_do_print('t', __address);"
				+ "_do_print('t', ui('btn').sync('echo', { text: 'ui sync' }).result);"
				+ "ui('btn').async('echo', { text: 'ui async' }, function (r) { _do_print('t', r); });", "page1.js");
		awaitLog("page1");
		awaitLog("ui sync");
		awaitLog("ui async");
		// An address with no module behind it returns an error text instead of throwing.
		assertTrue(evaluate(engine, "_do_ui_sync_invoke('page1.none', 'echo', '{}')").contains("UI对象的访问路径无效"));
	}

	@Test
	public void singletonModules() throws Exception {
		DoIScriptEngine engine = startEngine();
		engine.loadScripts("var sm = appworker.sm('EchoSingleton');"
				+ "_do_print('t', sm.sync('echo', { text: 'sm sync' }).result);"
				+ "sm.async('echo', { text: 'sm async' }, function (r) { _do_print('t', r); });"
				+ "sm.on('ping', function (d) { _do_print('t', 'event ' + d.v); });");
		awaitLog("sm sync");
		awaitLog("sm async");

		// Fires an event directly on the module's event center. The script's on('ping') handler
		// receives the result node and prints event 7.
		DoSingletonModule module = DoServiceContainer.getSingletonModuleFactory().getSingletonModuleByID(null, "EchoSingleton");
		DoInvokeResult event = new DoInvokeResult(module.getUniqueKey());
		event.setResultNode(new JSONObject("{\"v\": 7}"));
		module.getEventCenter().fireEvent("ping", event);
		awaitLog("event 7");

		// An unknown type gives an invalid-path message. An empty params string gives an empty
		// result, and unparsable JSON gives an exception entry. All three come back as JSON text.
		assertTrue(evaluate(engine, "_do_sm_sync_invoke('Nope', 'echo', '{}')").contains("sm对象的访问路径无效：Nope"));
		assertEquals("{\"result\":\"\"}", evaluate(engine, "_do_sm_sync_invoke('EchoSingleton', 'echo', '')"));
		assertTrue(evaluate(engine, "_do_sm_sync_invoke('EchoSingleton', 'echo', '{x')").contains("exception"));
	}

	@Test
	public void multitonModulesInPageAndApp() throws Exception {
		DoIScriptEngine engine = startEngine();
		// The multiton created with the scope app is held in the app's multitons rather than the
		// page's.
		engine.loadScripts("var mm = appworker.mm('EchoMultiton');"
				+ "_do_print('t', mm.sync('echo', { text: 'mm sync' }).result);"
				+ "mm.async('echo', { text: 'mm async' }, function (r) { _do_print('t', r); });"
				+ "var appMM = appworker.mm('EchoMultiton', '', 'app');");
		awaitLog("mm sync");
		awaitLog("mm async");
		String pageKey = evaluate(engine, "mm.address");
		String appKey = evaluate(engine, "appMM.address");
		assertNotNull(page.getMultitonModule(pageKey));
		assertNotNull(DoServiceContainer.getApp().getMultitonModule(appKey));
		assertNull(page.getMultitonModule(appKey));

		// release removes both modules at once, and calls through a released handle then report an
		// invalid path.
		engine.loadScripts("mm.release(); appMM.release();");
		assertNull(page.getMultitonModule(pageKey));
		assertNull(DoServiceContainer.getApp().getMultitonModule(appKey));
		assertTrue(evaluate(engine, "mm.sync('echo').exception").contains("mm对象的访问路径无效"));
		assertTrue(evaluate(engine, "_do_mm_createnew('Nope', '', '')").contains("\"exception\":\"创建mm失败：Nope"));
	}

	@Test
	public void disposedRuntimeIsReusedThenReleased() throws Exception {
		writeData("counted.js", "_do_print('t', 'counted loaded');");
		DoIScriptEngine engine = startEngine();
		// marker keeps a reference to this runtime's appworker, so a later engine can tell whether
		// the same runtime came back.
		engine.loadScripts("var marker = appworker; require('data://counted');");
		engine.dispose();

		engine = startEngine();
		// The next engine reuses the runtime, because appworker is the same object. Yet the data
		// file runs again on require, so loaded modules were cleared while deviceone was kept.
		assertEquals("true", evaluate(engine, "(require('deviceone'), appworker === marker)"));
		engine.loadScripts("require('data://counted');");
		assertEquals(2, log().split("counted loaded").length - 1);

		// Each further reuse up to USAGE_COUNT keeps the same runtime. The dispose after that
		// releases it, so the next engine gets a fresh runtime with no marker.
		for (int reuse = 2; reuse <= DoV8EngineFactory.USAGE_COUNT; reuse++) {
			engine.dispose();
			engine = startEngine();
			assertEquals("object", evaluate(engine, "typeof marker"));
		}
		engine.dispose();
		engine = startEngine();
		assertEquals("undefined", evaluate(engine, "typeof marker"));
	}
}
