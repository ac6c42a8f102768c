/*
 * Converts tapping dates between LocalDate and two text forms through static helpers:
 * slash-separated yyyy/MM/dd for display and compact yyyyMMdd for QR and database use. An instance
 * only holds a list of date pairs, which getData hands back as the same reference the constructor
 * received.
 */
package ctc.com.gumpremiumclient.GumTrace;

import android.os.Binder;

import androidx.core.util.Pair;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

class TappingDateHelper extends Binder {
    private static final DateTimeFormatter TAPPING_DATE_DISPLAY_FORMAT = DateTimeFormatter.ofPattern("yyyy/MM/dd");
    private static final DateTimeFormatter TAPPING_DATE_QR_DB_FORMAT = DateTimeFormatter.ofPattern("yyyyMMdd");
    private final List<Pair<LocalDate, LocalDate>> tappingDateList;

    public TappingDateHelper(List<Pair<LocalDate, LocalDate>> tappingDateList)
    {
        this.tappingDateList = tappingDateList;
    }

    public List<Pair<LocalDate,LocalDate>> getData()
    {
        return tappingDateList;
    }

    /**
     * Expects the year, a two-digit month and a two-digit day with no separators; text in the
     * slashed display form throws DateTimeParseException here.
     */
    public static LocalDate getDateFromQRDB(String date_format) {
        return LocalDate.parse(date_format, TAPPING_DATE_QR_DB_FORMAT);
    }

    /**
     * Counterpart of getDateFromQRDB for the slashed form; the compact form throws
     * DateTimeParseException.
     */
    public static LocalDate getDateFromDisplay(String date_format) {
        return LocalDate.parse(date_format, TAPPING_DATE_DISPLAY_FORMAT);
    }

    public static String getDateStringForInternal(LocalDate date) {
        return date.format(TAPPING_DATE_QR_DB_FORMAT);
    }

    public static String getDateStringForDisplay(LocalDate date) {
        return date.format(TAPPING_DATE_DISPLAY_FORMAT);
    }
}
