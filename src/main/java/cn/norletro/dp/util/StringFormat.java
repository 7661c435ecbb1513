/*
 * Builds one-entry JSON object text from a key and a boolean.
 */
package cn.norletro.dp.util;

import org.json.JSONException;
import org.json.JSONObject;

public class StringFormat {
    //{"key":value}
    public static String booleanToJsonObject(String key, boolean value) {
        JSONObject jsonObject = new JSONObject();
        try {
            // put throws only for a null key, in which case the empty object {} is returned.
            jsonObject.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
