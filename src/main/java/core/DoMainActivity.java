/*
 * Boots the runtime in a fixed order. It builds the data root from the app's files folder, then
 * the app with its source file system, then a module factory with the face detection module
 * registered. It fills DoServiceContainer, starts that module's app delegate, then makes a script
 * engine for the index page and loads app.js into it. Modules that need permission results
 * register here, and each answer the Activity gets is passed on to them. The engine lives as long
 * as the Activity and is disposed with it.
 */
package core;

import android.app.Activity;
import android.os.Bundle;

import core.interfaces.DoIApp;
import core.interfaces.DoIPage;
import core.interfaces.DoIPageView;
import core.interfaces.DoIScriptEngine;
import core.interfaces.DoRequestPermissionsResultListener;
import core.object.DoSourceFS;

import cyrenor.module.M0017_FaceDetect.app.M0017_FaceDetect_App;
import cyrenor.module.M0017_FaceDetect.implement.M0017_FaceDetect_Model;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import melbevo.DoScriptEngine_javascript;

/**
 * The launcher: sets the runtime up and runs the app's script as its page's script.
 */
public class DoMainActivity extends Activity implements DoIPageView {
	public static final String APP_ID = "qt";
	public static final String PAGE_ID = "index";
	private static final String FRAMEWORK_SCRIPT = "source://script/deviceone.js";
	private static final String APP_SCRIPT = "source://script/app.js";

	private final List<DoRequestPermissionsResultListener> permissionsResultListeners = new ArrayList<DoRequestPermissionsResultListener>();
	private DoIScriptEngine scriptEngine;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The app's data folder becomes getFilesDir()/qt, joining the data root and the app ID.
		DoGlobal global = new DoGlobal(getFilesDir().getPath());
		DoApp app = new DoApp(APP_ID, new DoSourceFS(this, new File(global.getDataRootPath(), APP_ID)));
		DoModuleFactory moduleFactory = new DoModuleFactory();
		moduleFactory.register(M0017_FaceDetect_App.getInstance().getTypeID(), M0017_FaceDetect_Model.class);
		// Must run before any module or script asks DoServiceContainer for a service, because
		// module creation reads the factory from it.
		DoServiceContainer.init(new DoPageViewFactory(this), global, app, new DoLogEngine(), moduleFactory);
		M0017_FaceDetect_App.getInstance().onCreate(this);
		try {
			scriptEngine = startScriptEngine(app, new DoPage(PAGE_ID));
			// Loads app.js under the page ID as its module name, after startScriptEngine has
			// already loaded deviceone.js.
			scriptEngine.callLoadScriptsAsModelWithPreDefine(PAGE_ID,
					app.getSourceFS().getSourceByFileName(APP_SCRIPT).getTxtContent(), APP_SCRIPT);
		} catch (Exception e) {
			DoServiceContainer.getLogEngine().writeError("启动脚本失败：" + APP_SCRIPT, e);
		}
	}

	/**
	 * Creates a page's script engine. A new runtime gets the framework module "deviceone" first;
	 * a runtime from the pool has it already.
	 */
	public static DoIScriptEngine startScriptEngine(DoIApp app, DoIPage page) throws IOException {
		DoIScriptEngine engine = new DoScriptEngine_javascript();
		engine.setCurrentApp(app);
		engine.setCurrentPage(page);
		engine.init();
		engine.callLoadScriptsAsModel(app.getSourceFS().getSourceByFileName(FRAMEWORK_SCRIPT).getTxtContent(),
				"deviceone", FRAMEWORK_SCRIPT);
		return engine;
	}

	@Override
	public void registActivityListener(DoRequestPermissionsResultListener listener) {
		permissionsResultListeners.add(listener);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		for (DoRequestPermissionsResultListener listener : permissionsResultListeners)
			listener.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onDestroy() {
		// Stays null when onCreate failed before the engine was made.
		if (scriptEngine != null)
			scriptEngine.dispose();
		super.onDestroy();
	}
}
