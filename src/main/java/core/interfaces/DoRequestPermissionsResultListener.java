/*
 * Receives each permission answer that DoMainActivity forwards to its registered listeners.
 */
package core.interfaces;

public interface DoRequestPermissionsResultListener {
	void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
