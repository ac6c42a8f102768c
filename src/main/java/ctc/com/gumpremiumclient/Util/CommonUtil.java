package ctc.com.gumpremiumclient.Util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Common utility class: small string helpers shared by the screens and the HTTP helpers.
 */
public class CommonUtil {

    /**
     * Hides the default constructor.
     */
    private CommonUtil() {
    }

    /**
     * Null check.
     *
     * @param str text
     * @return "" for null, otherwise str itself
     */
    public static String checkNullStr(String str) {
        return (str == null) ? "" : str;
    }

    /**
     * Stack trace as text, for the log.
     *
     * @param t exception
     * @return the full stack trace as text ("" for null)
     */
    public static String getStackTrace(Throwable t) {
        if (t == null) {
            return "";
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        t.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    /**
     * Formats with a comma every three digits.
     *
     * @param value number
     * @return e.g. 1234567 gives "1,234,567"
     */
    public static String integerToStringWith3Comma(int value) {
        // Always a comma, whatever the device locale.
        return NumberFormat.getIntegerInstance(Locale.US).format(value);
    }

    /**
     * Formats a numeric text with a comma every three digits.
     *
     * @param value numeric text
     * @return the formatted number; "" for null, and a non-integer text is returned unchanged
     */
    public static String integerToStringWith3Comma(String value) {
        if (value == null) {
            return "";
        }
        try {
            long num = Long.parseLong(value.trim());
            return NumberFormat.getIntegerInstance(Locale.US).format(num);
        } catch (NumberFormatException e) {
            return value;
        }
    }
}
