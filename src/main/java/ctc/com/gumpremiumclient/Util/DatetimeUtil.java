package ctc.com.gumpremiumclient.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Date and time utility class. Times are kept and sent in UTC as "yyyyMMddHHmmss" and shown in local time as
 * "yyyy/MM/dd HH:mm:ss".
 */
public class DatetimeUtil {

    /** UTC format (stored and sent) */
    private static final String UTC_FORMAT = "yyyyMMddHHmmss";

    /** Local format (displayed) */
    private static final String LOCAL_FORMAT = "yyyy/MM/dd HH:mm:ss";

    /**
     * Hides the default constructor.
     */
    private DatetimeUtil() {
    }

    /**
     * Current time in UTC.
     *
     * @return the current UTC time as "yyyyMMddHHmmss"
     */
    public static String getUTCDatetimeStr() {
        return utcFormat().format(new Date(System.currentTimeMillis()));
    }

    /**
     * UTC time text to local time text.
     *
     * @param utcStr UTC "yyyyMMddHHmmss"
     * @return local "yyyy/MM/dd HH:mm:ss"; "" for null, and text that is not a UTC time is
     *         returned unchanged
     */
    public static String convertUTCToLocalTimeStr(String utcStr) {
        if (utcStr == null) {
            return "";
        }
        Date date = parseUTC(utcStr);
        if (date == null) {
            return utcStr;
        }
        return new SimpleDateFormat(LOCAL_FORMAT, Locale.US).format(date);
    }

    /**
     * Local time text to UTC time text.
     *
     * @param localStr local "yyyyMMddHHmmss"
     * @return UTC "yyyyMMddHHmmss"
     * @throws ParseException when localStr is not a local time in that form
     */
    public static String convertLocalToUTCTimeStr(String localStr) throws ParseException {
        if (localStr == null) {
            throw new ParseException("null", 0);
        }
        SimpleDateFormat local = new SimpleDateFormat(UTC_FORMAT, Locale.US);
        local.setLenient(false);
        Date date = local.parse(localStr.trim());
        return utcFormat().format(date);
    }

    /**
     * Expiry check in seconds.
     *
     * @return true while less than sec seconds have passed since utcStr
     */
    public static boolean checkTimeoutSec(String utcStr, long sec) {
        return checkTimeout(utcStr, TimeUnit.SECONDS.toMillis(sec));
    }

    /**
     * Expiry check in minutes.
     *
     * @return true while less than min minutes have passed since utcStr
     */
    public static boolean checkTimeoutMin(String utcStr, long min) {
        return checkTimeout(utcStr, TimeUnit.MINUTES.toMillis(min));
    }

    /**
     * Expiry check in hours.
     *
     * @return true while less than hour hours have passed since utcStr
     */
    public static boolean checkTimeoutHour(String utcStr, long hour) {
        return checkTimeout(utcStr, TimeUnit.HOURS.toMillis(hour));
    }

    /**
     * Expiry check in days.
     *
     * @return true while less than day days have passed since utcStr
     */
    public static boolean checkTimeoutDay(String utcStr, long day) {
        return checkTimeout(utcStr, TimeUnit.DAYS.toMillis(day));
    }

    /**
     * An unreadable time counts as expired.
     */
    private static boolean checkTimeout(String utcStr, long limitMillis) {
        Date date = parseUTC(utcStr);
        if (date == null) {
            return false;
        }
        long elapsed = System.currentTimeMillis() - date.getTime();
        return elapsed < limitMillis;
    }

    /**
     * @return the parsed UTC time, or null when utcStr is not "yyyyMMddHHmmss"
     */
    private static Date parseUTC(String utcStr) {
        if (utcStr == null || utcStr.trim().length() != UTC_FORMAT.length()) {
            return null;
        }
        try {
            SimpleDateFormat utc = utcFormat();
            utc.setLenient(false);
            return utc.parse(utcStr.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * SimpleDateFormat is not thread safe, so each call gets its own.
     */
    private static SimpleDateFormat utcFormat() {
        SimpleDateFormat df = new SimpleDateFormat(UTC_FORMAT, Locale.US);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        return df;
    }
}
