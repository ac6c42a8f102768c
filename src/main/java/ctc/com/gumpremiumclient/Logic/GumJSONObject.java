/*
 * Parses a JSON string and changes getString so that a JSON null value reads as an empty string.
 */
package ctc.com.gumpremiumclient.Logic;

import org.json.JSONException;
import org.json.JSONObject;

public class GumJSONObject extends JSONObject{

    public GumJSONObject(String json) throws JSONException {
        super(json);
    }

    @Override
    public String getString(String name) throws JSONException {
        Object object = get(name);
        // A missing key still throws JSONException from get; only an explicit null becomes empty.
        if (object == NULL){
            return "";
        }
        String result = GumJSON.toString(object);
        if (result != null) {
            return result;
        }
        throw GumJSON.typeMismatch(name, object, "String");
    }
}
