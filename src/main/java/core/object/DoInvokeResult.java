package core.object;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A module method's result as the script receives it: one JSON text with "result" (text or
 * object), "callbackName" when set and "exception" (the message) when set.
 */
public class DoInvokeResult {
	private final JSONObject json = new JSONObject();

	/**
	 * @param key the unique key of the module that gives the result, or null
	 */
	public DoInvokeResult(String key) {
	}

	public void setResultText(String text) throws JSONException {
		json.put("result", text);
	}

	public void setResultNode(JSONObject node) throws JSONException {
		json.put("result", node);
	}

	public void setException(Exception e) {
		try {
			json.put("exception", String.valueOf(e.getMessage()));
		} catch (JSONException ignored) {
		}
	}

	public void setCallbackName(String name) {
		try {
			json.put("callbackName", name);
		} catch (JSONException ignored) {
		}
	}

	public String getResult() {
		return json.toString();
	}
}
