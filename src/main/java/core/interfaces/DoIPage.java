package core.interfaces;

import core.object.DoMultitonModule;

/**
 * A page: it holds its multiton and UI modules.
 */
public interface DoIPage {
	DoMultitonModule createMultitonModule(String typeID, String id) throws Exception;

	boolean deleteMultitonModule(String uniqueKey);

	DoMultitonModule getMultitonModule(String address);
}
