// Stand-in for the face SDK, which these machines lack: it keeps the face config and refuses every
// licence, so no face is ever detected.
package com.baidu.idl.face.platform;

import android.content.Context;
import android.util.Log;

public class FaceSDKManager {
	private static final FaceSDKManager instance = new FaceSDKManager();
	private FaceConfig faceConfig = new FaceConfig();

	public static FaceSDKManager getInstance() {
		return instance;
	}

	/**
	 * The licence check: this stand-in has no licence server and refuses every licence.
	 */
	public void initialize(Context context, String licenceID, String licenceFileName) {
		Log.w("FaceSDKManager", "licence refused: " + licenceID);
	}

	public FaceConfig getFaceConfig() {
		return faceConfig;
	}

	public void setFaceConfig(FaceConfig faceConfig) {
		this.faceConfig = faceConfig;
	}
}
