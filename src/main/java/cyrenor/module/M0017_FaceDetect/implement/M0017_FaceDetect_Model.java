/*
 * Singleton script module that launches liveness face capture. The constructor takes the host
 * activity, registers this module for its permission results, and initializes the face SDK with a
 * licence ID from manifest meta-data and the license file name from Config. It also builds the
 * liveness action list. openFaceDetect opens the capture screen, first asking for camera
 * permission on Android 6.0 and later when needed. The capture outcome is not returned through the
 * invoke result; it arrives later via the broadcast handled by M0017_FaceDetect_Receive.
 */
package cyrenor.module.M0017_FaceDetect.implement;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.StrictMode;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.baidu.idl.face.platform.FaceConfig;
import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.LivenessTypeEnum;

import core.DoServiceContainer;
import core.interfaces.DoIPageView;
import core.interfaces.DoIScriptEngine;
import core.interfaces.DoRequestPermissionsResultListener;
import core.object.DoInvokeResult;
import core.object.DoSingletonModule;

import cyrenor.module.M0017_FaceDetect.define.M0017_FaceDetect_IMethod;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 自定义扩展SM组件Model实现，执行Invoke异步方法回调
 */
public class M0017_FaceDetect_Model extends DoSingletonModule implements M0017_FaceDetect_IMethod, DoRequestPermissionsResultListener {
    /**
     * Seven actions in insertion order, handed to the SDK config on every open.
     */
    List<LivenessTypeEnum> livenessList = new ArrayList<LivenessTypeEnum>();
    /**
     * Host activity used for permission checks and requests, package lookups and toasts.
     */
    Activity mContext = null;
    /**
     * Used both for the request and to recognise its answer in onRequestPermissionsResult.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 1001;
    public M0017_FaceDetect_Model() throws Exception {
        // The app context must implement DoIPageView, or this cast throws.
        mContext = DoServiceContainer.getPageViewFactory().getAppContext();
        ((DoIPageView) mContext).registActivityListener(this);
        // SDK initialization runs before the liveness list is built. A NameNotFoundException from
        // initLib escapes the constructor.
        initLib();
        init();
    }

    private void init() {
        // 设置为空的VmPolicy，取消对file:// URI暴露的检测
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }
        // Clearing first keeps the list at exactly seven entries even if init runs again.
        livenessList.clear();
        livenessList.add(LivenessTypeEnum.Eye);
        livenessList.add(LivenessTypeEnum.Mouth);
        livenessList.add(LivenessTypeEnum.HeadUp);
        livenessList.add(LivenessTypeEnum.HeadDown);
        livenessList.add(LivenessTypeEnum.HeadLeft);
        livenessList.add(LivenessTypeEnum.HeadRight);
        livenessList.add(LivenessTypeEnum.HeadLeftOrRight);
    }

    private void initLib() throws PackageManager.NameNotFoundException {
        // Reads the "M0017_FaceDetect_licenceID" meta-data entry; getString gives null if that key
        // is absent.
        String licenceID = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(),
                PackageManager.GET_META_DATA).metaData.getString("M0017_FaceDetect_licenceID");
        FaceSDKManager.getInstance()
                .initialize(DoServiceContainer.getPageViewFactory().getAppContext(), licenceID,
                        Config.licenseFileName);
    }

    /**
     * 同步调用插件方法;
     * <p>
     * 主要处理方法为openFaceDetect()
     *
     * @param _methodName 调用方法名字符串
     * @param _dictParas  扩展参数
     * @param _scriptEngine 当前Page JS上下文环境
     * @param _invokeResult 用于返回方法结果对象
     */
    @Override
    public boolean invokeSyncMethod(String _methodName, JSONObject _dictParas, DoIScriptEngine _scriptEngine, DoInvokeResult _invokeResult) throws Exception {
        // Only openFaceDetect is handled here; returning true marks it as handled, and any other
        // name is delegated to the superclass.
        if ("openFaceDetect".equals(_methodName)) {
            this.openFaceDetect(_dictParas, _scriptEngine, _invokeResult);
            return true;
        }
        return super.invokeSyncMethod(_methodName, _dictParas, _scriptEngine, _invokeResult);
    }

    /**
     * 异步调用插件方法;
     *
     * @param _methodName    调用方法名字符串
     * @param _dictParas     参数（K,V）
     * @param _scriptEngine  当前page JS上下文环境
     * @param _callbackFuncName 回调函数名
     */
    @Override
    public boolean invokeAsyncMethod(String _methodName, JSONObject _dictParas, DoIScriptEngine _scriptEngine, String _callbackFuncName) throws Exception {
        // No asynchronous methods of its own; every call is delegated.
        return super.invokeAsyncMethod(_methodName, _dictParas, _scriptEngine, _callbackFuncName);
    }

    /*
     * 启动人脸识别
     */

    @Override
    public void openFaceDetect(JSONObject _dictParas, DoIScriptEngine _scriptEngine, DoInvokeResult _invokeResult) throws Exception {
        // Below Android 6.0, camera permission is granted at install time, so the screen opens
        // directly. Nothing is written to _invokeResult on any path.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            //Build.VERSION_CODES.M表示android 6.0以上
            //开启动态权限申请
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                //缺少权限，进行权限申请
                ActivityCompat.requestPermissions(mContext,
                        new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
            }else{
                openFace();
            }
        }
        else{
            openFace();
        }

    }

    /**
     * Config is applied to the SDK manager before launch. The launching activity is fetched fresh
     * from the factory rather than taken from mContext.
     */
    private void openFace(){
        setFaceConfig();
        Activity context=DoServiceContainer.getPageViewFactory().getAppContext();
        Intent intent = new Intent(context, FaceDetectExpActivity.class);
        context.startActivity(intent);
    }
    private void setFaceConfig() {
        // Modifies the SDK manager's current config object and sets it back, so values not set
        // here keep their previous settings.
        FaceConfig config = FaceSDKManager.getInstance().getFaceConfig();
        config.setLivenessTypeList(livenessList);
        // 模糊度
        config.setBlurnessValue(0.5f);
        // 光照
        config.setBrightnessValue(40f);
        // 裁剪人脸大小
        config.setCropFaceValue(400);
        // 人脸yaw，pitch，row 角度
        config.setHeadPitchValue(10);
        config.setHeadRollValue(10);
        config.setHeadYawValue(10);
        // 最小检测人脸
        config.setMinFaceSize(200);
        config.setNotFaceValue(0.6f);
        // 人脸遮挡范围
        config.setOcclusionValue(0.5f);
        // 是否进行质量检测
        config.setCheckFaceQuality(true);
        // The SDK uses two threads for face decoding.
        config.setFaceDecodeNumberOfThreads(2);
        FaceSDKManager.getInstance().setFaceConfig(config);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An interrupted request delivers no results; it is left unanswered.
        if(requestCode==REQUEST_CAMERA_PERMISSION && grantResults.length > 0){
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //权限申请成功
                openFace();
            }else{
                // When the system will no longer show the request, the user is told to enable the
                // camera manually. Otherwise the request is repeated, which can loop until the
                // user grants or permanently denies it.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(mContext,Manifest.permission.CAMERA)){
                    Toast.makeText(mContext, "调用照相机需要拍照权限，请手动开启",Toast.LENGTH_SHORT).show();
                }else{
                    //权限申请失败，再次调用权限
                    ActivityCompat.requestPermissions(mContext,
                            new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
                }
            }
        }
    }
}
