package core;

import core.interfaces.DoIPage;

public class DoPage extends DoModuleHolder implements DoIPage {
	/**
	 * @param pageID the module name its script is loaded under, which prefixes its ui(...) addresses
	 */
	public DoPage(String pageID) {
		super(pageID);
	}
}
