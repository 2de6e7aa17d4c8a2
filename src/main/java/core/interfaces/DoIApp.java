package core.interfaces;

import core.object.DoMultitonModule;
import core.object.DoSourceFS;

/**
 * The running app: its ID, its source files and its app-scope multiton modules.
 */
public interface DoIApp {
	String getAppID();

	DoSourceFS getSourceFS();

	DoMultitonModule createMultitonModule(String typeID, String id) throws Exception;

	boolean deleteMultitonModule(String uniqueKey);

	DoMultitonModule getMultitonModule(String address);
}
