package core;

import core.object.DoMultitonModule;
import core.object.DoUIModule;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the multiton modules of a page or of the app under their unique keys. A UI module's key
 * is its address: the holder's ID, a dot and the module's id.
 */
public abstract class DoModuleHolder {
	protected final String id;
	private final Map<String, DoMultitonModule> multitonModules = new ConcurrentHashMap<String, DoMultitonModule>();

	protected DoModuleHolder(String id) {
		this.id = id;
	}

	/**
	 * @return the new module, or null for an unknown type ID
	 */
	public DoMultitonModule createMultitonModule(String typeID, String id) throws Exception {
		DoMultitonModule module = DoServiceContainer.getSingletonModuleFactory().createMultitonModule(typeID);
		if (module == null)
			return null;
		if (module instanceof DoUIModule)
			module.setUniqueKey(this.id + "." + id);
		multitonModules.put(module.getUniqueKey(), module);
		return module;
	}

	public boolean deleteMultitonModule(String uniqueKey) {
		return multitonModules.remove(uniqueKey) != null;
	}

	public DoMultitonModule getMultitonModule(String address) {
		return multitonModules.get(address);
	}
}
