package core;

import android.util.Log;

/**
 * Writes the runtime's and the scripts' log lines to the Android log.
 */
public class DoLogEngine {
	private static final String TAG = "DoLogEngine";

	public void writeError(String message, Exception e) {
		Log.e(TAG, message, e);
	}

	public void writeInfo(String tag, String message) {
		Log.i(tag, message);
	}
}
