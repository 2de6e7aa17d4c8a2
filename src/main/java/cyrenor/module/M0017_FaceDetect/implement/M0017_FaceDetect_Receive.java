/*
 * Receives the capture result broadcast and turns its extras into a JSON object with result, msg,
 * and imagePath on success only. It fires that object as a "result" event on the singleton module
 * found by the app's type ID.
 */
package cyrenor.module.M0017_FaceDetect.implement;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import core.DoServiceContainer;
import core.object.DoEventCenter;
import core.object.DoInvokeResult;
import core.object.DoModule;

import cyrenor.module.M0017_FaceDetect.app.M0017_FaceDetect_App;

import org.json.JSONException;
import org.json.JSONObject;

public class M0017_FaceDetect_Receive extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// getAction is called on the intent directly, so an intent without an action would throw
		// here.
		if (intent.getAction().equals("com.M0017_FaceDetect.result")) {
			boolean _result = intent.getBooleanExtra("result", false);
			String _msg = intent.getStringExtra("msg");
			String _imagePath = intent.getStringExtra("filePath");
			try {
				fireResult(_result, _imagePath,  _msg);						
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}
	
	
	private void fireResult(boolean result, String imagePath,String msg) throws JSONException {
    	JSONObject jsonObj = new JSONObject();
    	jsonObj.put("result", result);
    	// A failed capture carries an empty path, so imagePath is left out entirely.
    	if(result){
    		jsonObj.put("imagePath", imagePath);
    	}
    	jsonObj.put("msg", msg);
		try {
			fireEvent("result", jsonObj);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	
	/**
	 * 触发返回事件
	 * 
	 * @param _eventName 事件名字
	 * @param _jsonObj 返回的JsonObj
	 * @throws Exception 
	 */
	private void fireEvent(String _eventName, JSONObject _jsonObj) throws Exception {
		String _appId = M0017_FaceDetect_App.getInstance().getTypeID();
		// With no singleton factory the event is dropped silently.
		if(DoServiceContainer.getSingletonModuleFactory()!=null){
			DoModule app = DoServiceContainer.getSingletonModuleFactory().getSingletonModuleByID(null, _appId);
			DoInvokeResult _invokeResult = new DoInvokeResult(app.getUniqueKey());
			_invokeResult.setResultNode(_jsonObj);
			DoEventCenter eventCenter = app.getEventCenter();
			// A module without an event center also drops the event.
			if (null != eventCenter)
				eventCenter.fireEvent(_eventName, _invokeResult);
		}
	}
}
