/*
 * Robolectric tests that start DoMainActivity, which runs the app's script, and follow the
 * face-detection path: the camera permission request and its answers, the result handed from
 * FaceDetectExpActivity to the script, the result dialog and the saved face images. The script's
 * output is read back from the Robolectric log under the tag app, and ShadowLog.stream copies
 * every log line to standard output. Under the stub SDK no face is ever found, so a successful
 * detection is driven by calling onDetectCompletion directly, and the timeout by advancing the
 * main looper's clock.
 */
package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.Base64;
import android.view.ViewGroup;

import com.baidu.idl.face.platform.FaceStatusEnum;
import com.baidu.idl.face.platform.ui.FaceDetectActivity;

import cyrenor.module.M0017_FaceDetect.implement.FaceDetectExpActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start and the face detection, through the launcher Activity and the app's script. Running
 * this class alone is the README's start command: it prints the app's log to the console.
 */
@RunWith(RobolectricTestRunner.class)
public class DoMainActivityTest {
	/**
	 * DoMainActivity is expected to use this request code for the camera permission. The tests
	 * compare it with the recorded request and pass it back in onRequestPermissionsResult.
	 */
	private static final int REQUEST_CAMERA_PERMISSION = 1001;
	private Application application;

	@Before
	public void setUp() {
		// Set before any activity starts, so that the start's own log lines also reach the
		// console.
		ShadowLog.stream = System.out;
		application = RuntimeEnvironment.getApplication();
	}

	private DoMainActivity start() {
		return Robolectric.buildActivity(DoMainActivity.class).setup().get();
	}

	/**
	 * Joins the messages logged under the tag app, one per line, so tests can search the script's
	 * output with contains.
	 */
	private String appLog() {
		StringBuilder log = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("app"))
			log.append(item.msg).append('\n');
		return log.toString();
	}

	@Test
	public void startRunsAppScriptWhichRequestsTheCamera() {
		// The camera has not been granted, so the start must ask for it: the last recorded request
		// names CAMERA with code 1001.
		DoMainActivity activity = start();
		assertTrue(appLog().contains("openFaceDetect"));
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		System.out.println("permission requested: " + request.requestedPermissions[0]);
		assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
		assertEquals(REQUEST_CAMERA_PERMISSION, request.requestCode);
	}

	@Test
	public void grantedCameraOpensDetection() {
		// Granting before the start means no request is made and the detection activity is started
		// straight away.
		shadowOf(application).grantPermissions(Manifest.permission.CAMERA);
		DoMainActivity activity = start();
		assertNull(shadowOf(activity).getLastRequestedPermission());
		assertEquals(FaceDetectExpActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Answers the pending camera request as Android does, through the request's activity result.
	 */
	private static void answerCamera(DoMainActivity activity, int grantResult) {
		// Robolectric records a permission request as a started activity with
		// ACTION_REQUEST_PERMISSIONS. Answering it through receiveResult delivers the names and
		// grant results to the activity the way the system does.
		Intent request = shadowOf(activity).getNextStartedActivity();
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.getAction());
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[] { Manifest.permission.CAMERA })
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] { grantResult }));
	}

	@Test
	public void permissionAnswers() {
		DoMainActivity activity = start();
		// An answer with empty arrays comes first; the test only requires that it does not disturb
		// the later handling of the denial.
		activity.onRequestPermissionsResult(REQUEST_CAMERA_PERMISSION, new String[0], new int[0]);
		answerCamera(activity, PackageManager.PERMISSION_DENIED);
		assertEquals("调用照相机需要拍照权限，请手动开启", ShadowToast.getTextOfLatestToast());
		// getNextStartedActivity removes the intents it returns, and answerCamera already took the
		// permission intent. So null here means the denial started nothing.
		assertNull(shadowOf(activity).getNextStartedActivity());

		DoMainActivity again = start();
		// With the rationale flag set, a first denial leads to a new request. answerCamera checks
		// that the second request intent is waiting before it sends the grant.
		shadowOf(application.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
		answerCamera(again, PackageManager.PERMISSION_DENIED);
		answerCamera(again, PackageManager.PERMISSION_GRANTED);
		assertEquals(FaceDetectExpActivity.class.getName(),
				shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Encodes a blank size-by-size PNG as Base64 without line breaks, the form the detection
	 * result map carries. Sizes 1 and 2 give two different images.
	 */
	private static String face(int size) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	private static String dialogText() {
		// Reads the visible text of the latest dialog's whole view tree.
		return shadowOf(ShadowDialog.getLatestDialog().getWindow().getDecorView()).innerText();
	}

	@Test
	public void twoFacesAreSavedAndReachTheScript() {
		start();
		FaceDetectExpActivity detect = Robolectric.buildActivity(FaceDetectExpActivity.class).setup().get();
		HashMap<String, String> faces = new HashMap<String, String>();
		faces.put("bestImage0", face(1));
		faces.put("bestImage1", face(2));
		// Calls the completion directly because the stub SDK never detects a face. Idling the main
		// looper then runs whatever the activity posted.
		detect.onDetectCompletion(FaceStatusEnum.OK, "", faces);
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(dialogText().contains("采集成功"));
		File[] files = faceFolder().listFiles();
		assertEquals(2, files.length);
		for (File file : files) {
			assertTrue(file.length() > 0);
			assertTrue(appLog().contains("\"imagePath\":\"data://faceDetect/" + file.getName() + "\""));
		}
		assertTrue(appLog().contains("\"result\":true"));
	}

	@Test
	public void timeoutReachesTheScript() {
		start();
		FaceDetectExpActivity detect = Robolectric.buildActivity(FaceDetectExpActivity.class).setup().get();
		// Advances the clock by the stub's detection time-out of 15000 ms, so the stub's posted
		// timeout reports Error_DetectTimeout.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FaceDetectActivity.DETECT_TIMEOUT_MILLIS));

		assertTrue(dialogText().contains("采集超时"));
		assertTrue(appLog().contains("{\"result\":false,\"msg\":\"采集超时\"}"));
		// A timeout saves no image, so the folder is either absent or empty.
		assertTrue(!faceFolder().exists() || faceFolder().list().length == 0);
		// Child 2 of the dialog's layout is the button DefaultDialog adds after the title and the
		// message. Clicking it must finish the detection activity.
		ViewGroup content = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		((ViewGroup) content.getChildAt(0)).getChildAt(2).performClick();
		assertTrue(detect.isFinishing());
	}

	private File faceFolder() {
		return new File(DoServiceContainer.getGlobal().getDataRootPath(), DoMainActivity.APP_ID + "/faceDetect");
	}
}
