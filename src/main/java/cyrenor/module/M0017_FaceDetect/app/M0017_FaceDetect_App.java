/*
 * Lazily created singleton that gives this module a fixed type ID. The result receiver uses that
 * ID to look up the module instance and fire events on it.
 */
package cyrenor.module.M0017_FaceDetect.app;

import android.content.Context;

import core.interfaces.DoIAppDelegate;

/**
 * 应用全局单例对象
 */
public class M0017_FaceDetect_App implements DoIAppDelegate {
	private static M0017_FaceDetect_App instance;

	private M0017_FaceDetect_App() {
	}

	/*
	 * 唯一获取类实例的静态方法（保证单例对象的唯一性）；
	 */
	public static M0017_FaceDetect_App getInstance() {
		if (instance == null)
			instance = new M0017_FaceDetect_App();
		return instance;
	}

	/**
	 * 应用的唯一标识
	 */
	@Override
	public String getTypeID() {
		return "M0017_FaceDetect";
	}

	@Override
	public void onCreate(Context context) {
		
	}
}
