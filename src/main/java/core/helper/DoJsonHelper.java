package core.helper;

import org.json.JSONException;
import org.json.JSONObject;

public class DoJsonHelper {
	/**
	 * @return the JSON object in text, or null for empty text
	 */
	public static JSONObject loadDataFromText(String text) throws JSONException {
		if (text == null || text.trim().length() == 0)
			return null;
		return new JSONObject(text);
	}
}
