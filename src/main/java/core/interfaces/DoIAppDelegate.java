package core.interfaces;

import android.content.Context;

/**
 * A module's app-wide delegate, told when the app starts.
 */
public interface DoIAppDelegate {
	String getTypeID();

	void onCreate(Context context);
}
