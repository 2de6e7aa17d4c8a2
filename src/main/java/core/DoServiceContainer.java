/*
 * A static registry of the runtime's shared services. Every getter returns null until init has
 * run, and a later init call replaces all five at once.
 */
package core;

import core.interfaces.DoIApp;

/**
 * The runtime's services, set by the start (DoMainActivity) before any script runs.
 */
public class DoServiceContainer {
	private static DoPageViewFactory pageViewFactory;
	private static DoGlobal global;
	private static DoIApp app;
	private static DoLogEngine logEngine;
	private static DoModuleFactory singletonModuleFactory;

	/**
	 * DoMainActivity.onCreate calls this on each launch before the script engine starts, and
	 * DoModuleHolder and DoScriptEngineHelper read the module factory back through
	 * getSingletonModuleFactory.
	 */
	public static void init(DoPageViewFactory pageViewFactory, DoGlobal global, DoIApp app, DoLogEngine logEngine,
			DoModuleFactory singletonModuleFactory) {
		DoServiceContainer.pageViewFactory = pageViewFactory;
		DoServiceContainer.global = global;
		DoServiceContainer.app = app;
		DoServiceContainer.logEngine = logEngine;
		DoServiceContainer.singletonModuleFactory = singletonModuleFactory;
	}

	public static DoPageViewFactory getPageViewFactory() {
		return pageViewFactory;
	}

	public static DoGlobal getGlobal() {
		return global;
	}

	public static DoIApp getApp() {
		return app;
	}

	public static DoLogEngine getLogEngine() {
		return logEngine;
	}

	public static DoModuleFactory getSingletonModuleFactory() {
		return singletonModuleFactory;
	}
}
