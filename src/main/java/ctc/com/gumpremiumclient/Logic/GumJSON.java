package ctc.com.gumpremiumclient.Logic;

import org.json.JSONException;

/**
 * JSON value helpers for GumJSONObject.
 */
class GumJSON {

    /**
     * Hides the default constructor.
     */
    private GumJSON() {
    }

    /**
     * Value as a String.
     *
     * @return value itself for a String, its text for any other value, null for null
     */
    static String toString(Object value) {
        if (value instanceof String) {
            return (String) value;
        }
        if (value != null) {
            return String.valueOf(value);
        }
        return null;
    }

    /**
     * Builds the exception for a value of the wrong type.
     *
     * @param indexOrName key or index
     * @param actual the value found
     * @param requiredType the type asked for
     * @return the exception for the caller to throw
     */
    static JSONException typeMismatch(Object indexOrName, Object actual, String requiredType) {
        if (actual == null) {
            return new JSONException("Value at " + indexOrName + " is null.");
        }
        return new JSONException("Value " + actual + " at " + indexOrName
                + " of type " + actual.getClass().getName()
                + " cannot be converted to " + requiredType);
    }
}
