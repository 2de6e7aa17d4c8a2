/*
 * Resolves script addresses to modules. Singleton addresses are type IDs passed to the shared
 * factory, and multiton addresses are unique keys looked up in the page first, then in the app.
 */
package core.helper;

import core.DoServiceContainer;
import core.interfaces.DoIScriptEngine;
import core.object.DoMultitonModule;
import core.object.DoSingletonModule;
import core.object.DoUIModule;

/**
 * Finds the module at an address that a script passes.
 */
public class DoScriptEngineHelper {
	public static DoSingletonModule parseSingletonModule(DoIScriptEngine scriptEngine, String address) throws Exception {
		// The address serves as the type ID, so an unknown one yields null.
		return DoServiceContainer.getSingletonModuleFactory().getSingletonModuleByID(scriptEngine, address);
	}

	/**
	 * Looks in the current page first, then in the app.
	 */
	public static DoMultitonModule parseMultitonModule(DoIScriptEngine scriptEngine, String address) {
		DoMultitonModule module = null;
		if (scriptEngine.getCurrentPage() != null)
			module = scriptEngine.getCurrentPage().getMultitonModule(address);
		if (module == null)
			module = scriptEngine.getCurrentApp().getMultitonModule(address);
		return module;
	}

	public static DoUIModule parseUIModule(DoIScriptEngine scriptEngine, String address) {
		DoMultitonModule module = parseMultitonModule(scriptEngine, address);
		// A missing module yields null, and so does a multiton module that is not a UI module.
		return module instanceof DoUIModule ? (DoUIModule) module : null;
	}
}
