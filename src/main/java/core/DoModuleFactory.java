package core;

import core.interfaces.DoIScriptEngine;
import core.object.DoModule;
import core.object.DoMultitonModule;
import core.object.DoSingletonModule;

import java.util.HashMap;
import java.util.Map;

/**
 * Module types by type ID, as the app and its module extensions register them. A singleton module
 * is created on first use and then shared; a multiton module is created anew each time.
 */
public class DoModuleFactory {
	private final Map<String, Class<? extends DoModule>> types = new HashMap<String, Class<? extends DoModule>>();
	private final Map<String, DoSingletonModule> singletonModules = new HashMap<String, DoSingletonModule>();

	public synchronized void register(String typeID, Class<? extends DoModule> type) {
		types.put(typeID, type);
	}

	/**
	 * @param scriptEngine the caller's engine, or null; singletons are shared by every engine
	 * @return the module, or null for an unknown type ID
	 */
	public synchronized DoSingletonModule getSingletonModuleByID(DoIScriptEngine scriptEngine, String typeID) throws Exception {
		DoSingletonModule module = singletonModules.get(typeID);
		if (module == null && (module = newModule(typeID, DoSingletonModule.class)) != null)
			singletonModules.put(typeID, module);
		return module;
	}

	/**
	 * @return a new module, or null for an unknown type ID
	 */
	public synchronized DoMultitonModule createMultitonModule(String typeID) throws Exception {
		return newModule(typeID, DoMultitonModule.class);
	}

	private <T extends DoModule> T newModule(String typeID, Class<T> kind) throws Exception {
		Class<? extends DoModule> type = types.get(typeID);
		if (type == null || !kind.isAssignableFrom(type))
			return null;
		return kind.cast(type.getDeclaredConstructor().newInstance());
	}
}
