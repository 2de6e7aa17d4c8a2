package core;

/**
 * App-wide settings: the data root folder, which holds one folder per app ID.
 */
public class DoGlobal {
	private final String dataRootPath;

	public DoGlobal(String dataRootPath) {
		this.dataRootPath = dataRootPath;
	}

	public String getDataRootPath() {
		return dataRootPath;
	}
}
