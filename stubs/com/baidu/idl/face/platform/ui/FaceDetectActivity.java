// Stand-in for the face SDK's camera screen, which these machines lack. With no camera and no
// licence it never detects a face: it reports Error_DetectTimeout after its detection time-out.
package com.baidu.idl.face.platform.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.baidu.idl.face.platform.FaceStatusEnum;

import java.util.HashMap;

public class FaceDetectActivity extends Activity {
	public static final long DETECT_TIMEOUT_MILLIS = 15000;
	protected boolean mIsCompletion;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable timeout = new Runnable() {
		@Override
		public void run() {
			onDetectCompletion(FaceStatusEnum.Error_DetectTimeout, "detect timeout", null);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler.postDelayed(timeout, DETECT_TIMEOUT_MILLIS);
	}

	/**
	 * @param base64ImageCropMap the cropped faces in Base64 by name, on OK
	 */
	public void onDetectCompletion(FaceStatusEnum status, String message, HashMap<String, String> base64ImageCropMap) {
		handler.removeCallbacks(timeout);
		if (status == FaceStatusEnum.OK)
			mIsCompletion = true;
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacks(timeout);
		super.onDestroy();
	}
}
