/*
 * Declares the one script-callable method. The model implements it and reaches it from its
 * synchronous dispatcher by method name.
 */
package cyrenor.module.M0017_FaceDetect.define;

import core.interfaces.DoIScriptEngine;
import core.object.DoInvokeResult;

import org.json.JSONObject;

/**
 * 接口用于声明本扩展逻辑层调用方法，该逻辑层方法由本扩展jar包中具体实现类M0017_FaceDetect_Model实现
 */
public interface M0017_FaceDetect_IMethod {
    void openFaceDetect(JSONObject _dictParas, DoIScriptEngine _scriptEngine, DoInvokeResult _invokeResult) throws Exception;
}
