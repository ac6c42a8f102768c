/*
 * Translates the string result codes returned by the app's web API calls into enum constants,
 * plain integers and Android string-resource ids for messages. Each nested enum pairs a
 * three-digit code string with a session-timeout flag. Its static toEnum, and toInt where present,
 * scan the constants in declaration order and fall back to OtherError or 999 when nothing matches,
 * null included. The static HashMaps are filled once when the class is initialized and key the
 * same code strings to R.string ids, most of them mapping the success code "000" to NO_ERROR. The
 * same code string means different things for different endpoints, so a caller must parse with the
 * enum, and read from the map, that belong to the endpoint that sent it.
 */
package ctc.com.gumpremiumclient.Def;

import ctc.com.gumpremiumclient.R;

import java.util.HashMap;

/**
 * <pre>
 * 統合エラー情報
 * </pre>
 */
public class Errors {
    /**
     * Sentinel stored in the message-id maps for each success code "000" in place of a string
     * resource id. Because it is negative, a caller can test for it before handing the value to a
     * resource lookup. It is a compile-time constant, so the map initializers can use it without
     * depending on field order.
     */
    public static final int NO_ERROR = -1;

    /**
     * 業務従業者エラー
     * <pre>
     * 業務従業者関連のWebApiのエラーコードに対応
     * </pre>
     */
    public enum UserEntryError {
        /**
         * Success code. toInt turns "000" into 0 because Integer.valueOf drops the leading zeros,
         * so a numeric success test compares against 0.
         */
        NoError("000", false),
        /**
         * Fallback constant: toEnum returns it for any string that no constant matches, and
         * toInt's default is its code parsed, which is 999.
         */
        OtherError("999", false),
        IllegalParameter("500", false),
        DeniedBySystem("502", false),
        AlreadyEntry("503", false),
        SystemError("900", false);

        /**
         * The exact string the server sends. Matching uses String.equals, so "500" hits
         * IllegalParameter, but " 500" or "0500" falls through to OtherError.
         */
        private final String errorCode;
        /**
         * Every constant in this enum passes false, so getSessionTimeout answers false whichever
         * code arrived.
         */
        private final boolean isSessionTimeout;

        /**
         * Stores the pair unchanged. Nothing checks that a code is three digits or unique, so
         * adding a constant with an existing code would make toEnum return whichever of the two is
         * declared first.
         */
        UserEntryError(final String errorCode, final boolean isSessionTimeout) {
            this.errorCode = errorCode;
            this.isSessionTimeout = isSessionTimeout;
        }

        public String getErrorCode() {
            return errorCode;
        }

        public boolean getSessionTimeout() {
            return this.isSessionTimeout;
        }

        /**
         * Walks values() in declaration order and returns the first constant whose code equals the
         * argument. Because equals is invoked on the constant's code, a null argument never throws
         * and simply ends at OtherError. Example: "503" returns AlreadyEntry on the fifth
         * comparison, while "501", which no constant carries, returns OtherError.
         */
        public static final UserEntryError toEnum(String errorCode) {
            // Preset to the fallback so that the loop only has to return on a hit; reaching the
            // end means no code matched.
            UserEntryError result = UserEntryError.OtherError;

            for (UserEntryError error : UserEntryError.values()) {
                if (error.getErrorCode().equals(errorCode)) {
                    return error;
                }
            }

            return result;
        }

        /**
         * Numeric counterpart of toEnum: it parses the matched constant's own code, so "502" gives
         * 502 and "000" gives 0, while an unmatched or null argument gives 999. Parsing cannot
         * throw here, because only the enum's all-digit codes reach Integer.valueOf, never the
         * caller's raw string.
         */
        public static final int toInt(String errorCode) {
            // Default computed by parsing OtherError's "999"; the Integer result is unboxed into
            // the int.
            int result = Integer.valueOf(UserEntryError.OtherError.getErrorCode());

            for (UserEntryError error : UserEntryError.values()) {
                if (error.getErrorCode().equals(errorCode)) {
                    // At this point the constant's code equals the argument, so the value returned
                    // is the argument's own numeric value.
                    return Integer.valueOf(error.getErrorCode());
                }
            }

            return result;
        }
    }

    /**
     * Codes for the user-list call: 500 no data, 501 too many rows, 502 bad parameter, 503 session
     * timeout, 504 refused, 900 system error, 999 anything else. The numbers overlap with
     * UserEntryError but mean other things; for example, 502 is IllegalParameter here and
     * DeniedBySystem there.
     */
    public enum UserListError {
        NoError("000", false),
        OtherError("999", false),
        NoData("500", false),
        ExceedMax("501", false),
        IllegalParameter("502", false),
        /**
         * The session-timeout case is identified by this constant itself. Its flag is false like
         * every other flag here, so code that branches on getSessionTimeout never sees true from
         * this enum.
         */
        SessionTimeout("503", false),
        DeniedBySystem("504", false),
        SystemError("900", false);

        private final String errorCode;
        private final boolean isSessionTimeout;

        /**
         * Keeps the code and flag exactly as declared; no constant here passes true.
         */
        UserListError(final String errorCode, final boolean isSessionTimeout) {
            this.errorCode = errorCode;
            this.isSessionTimeout = isSessionTimeout;
        }

        public String getErrorCode() {
            return errorCode;
        }

        public boolean getSessionTimeout() {
            return this.isSessionTimeout;
        }

        /**
         * Linear lookup with OtherError as the fallback: "501" returns ExceedMax, while "" and
         * null return OtherError.
         */
        public static final UserListError toEnum(String errorCode) {
            UserListError result = UserListError.OtherError;

            for (UserListError error : UserListError.values()) {
                if (error.getErrorCode().equals(errorCode)) {
                    return error;
                }
            }

            return result;
        }

        /**
         * "504" yields 504 and "503" yields 503; an unknown "600" yields 999.
         */
        public static final int toInt(String errorCode) {
            int result = Integer.valueOf(UserListError.OtherError.getErrorCode());

            for (UserListError error : UserListError.values()) {
                if (error.getErrorCode().equals(errorCode)) {
                    return Integer.valueOf(error.getErrorCode());
                }
            }

            return result;
        }
    }

    /**
     * Codes for the gum-entry call: 501 NoUketoriData, 502 bad parameter, 503 FirstDataNotFound,
     * 504 refused, 505 already entered, with 900 and 999 as elsewhere. No constant uses 500, so a
     * "500" from this call is treated as OtherError.
     */
    public enum GumEntryError {
        NoError("000", false),
        OtherError("999", false),
        NoUketoriData("501", false),
        IllegalParameter("502", false),
        FirstDataNotFound("503", false),
        DeniedBySystem("504", false),
        AlreadyEntry("505", false),
        SystemError("900", false);

        private final String errorCode;
        private final boolean isSessionTimeout;

        GumEntryError(final String errorCode, final boolean isSessionTimeout) {
            this.errorCode = errorCode;
            this.isSessionTimeout = isSessionTimeout;
        }

        public String getErrorCode() {
            return errorCode;
        }

        public boolean getSessionTimeout() {
            return this.isSessionTimeout;
        }

        /**
         * Returns the constant whose code equals the argument: "505" returns AlreadyEntry, and
         * "500" returns OtherError because no constant here carries it.
         */
        public static final GumEntryError toEnum(String errorCode) {
            GumEntryError result = GumEntryError.OtherError;

            for (GumEntryError error : GumEntryError.values()) {
                if (error.getErrorCode().equals(errorCode)) {
                    return error;
                }
            }

            return result;
        }

        /**
         * Example: "503" gives 503, while "500" gives 999 because it matches nothing in this enum.
         */
        public static final int toInt(String errorCode) {
            int result = Integer.valueOf(GumEntryError.OtherError.getErrorCode());

            for (GumEntryError error : GumEntryError.values()) {
                if (error.getErrorCode().equals(errorCode)) {
                    return Integer.valueOf(error.getErrorCode());
                }
            }

            return result;
        }
    }

    /**
     * Codes for the agreement QR check: 502 bad parameter, 504 refused, 505 already agreed, 506 QR
     * expired, plus 000, 900 and 999. The constants are not in numeric order (505 comes before
     * 504). This is harmless, because every code is distinct and the lookup compares strings, not
     * positions.
     */
    public enum GumAgreement {
        NoError("000", false),
        OtherError("999", false),
        IllegalParameter("502", false),
        AlreadyAgreement("505", false),
        DeniedBySystem("504", false),
        QRExpire("506", false),
        SystemError("900", false);

        private final String errorCode;
        private final boolean isSessionTimeout;

        GumAgreement(final String errorCode, final boolean isSessionTimeout) {
            this.errorCode = errorCode;
            this.isSessionTimeout = isSessionTimeout;
        }

        /**
         * Returns the stored code exactly as given to the constructor, for example "506" for
         * QRExpire, which is the string GumAgreementStringIdMap uses as its key.
         */
        public String getErrorCode() {
            return this.errorCode;
        }

        public boolean getSessionTimeout() {
            return this.isSessionTimeout;
        }

        /**
         * "506" returns QRExpire; "503", which this enum lacks, returns OtherError.
         */
        public static final GumAgreement toEnum(String errorCode) {
            GumAgreement result = GumAgreement.OtherError;

            for (GumAgreement error : GumAgreement.values()) {
                if (error.getErrorCode().equals(errorCode)) {
                    return error;
                }
            }

            return result;
        }

        /**
         * "505" gives 505; any unmatched code gives the 999 fallback.
         */
        public static final int toInt(String errorCode) {
            int result = Integer.valueOf(GumAgreement.OtherError.getErrorCode());

            for (GumAgreement error : GumAgreement.values()) {
                if (error.getErrorCode().equals(errorCode)) {
                    return Integer.valueOf(error.getErrorCode());
                }
            }

            return result;
        }
    }

    /**
     * Codes for the inspection QR check: 502 bad parameter, 503 FirstDataNotFound, 504 refused,
     * 505 already entered, 506 QR expired, plus 000, 900 and 999. The set is GumAgreement's plus
     * 503, with 505 named AlreadyEntry instead of AlreadyAgreement.
     */
    public enum GumApproval {
        NoError("000", false),
        OtherError("999", false),
        IllegalParameter("502", false),
        FirstDataNotFound("503", false),
        DeniedBySystem("504", false),
        AlreadyEntry("505", false),
        QRExpire("506", false),
        SystemError("900", false);

        /**
         * Holds the same kind of three-digit result code that the sibling enums keep in errorCode.
         * getErrorCode exposes it under that common name, so callers and the maps treat this enum
         * like the others.
         */
        private final String readCode;
        private final boolean isSessionTimeout;

        GumApproval(final String readCode, final boolean isSessionTimeout) {
            this.readCode = readCode;
            this.isSessionTimeout = isSessionTimeout;
        }

        public String getErrorCode() {
            return this.readCode;
        }

        public boolean getSessionTimeout() {
            return this.isSessionTimeout;
        }

        /**
         * Same scan as the sibling enums: "503" returns FirstDataNotFound, and null returns
         * OtherError.
         */
        public static final GumApproval toEnum(String readCode) {
            GumApproval result = GumApproval.OtherError;

            for (GumApproval error : GumApproval.values()) {
                if (error.getErrorCode().equals(readCode)) {
                    return error;
                }
            }

            return result;
        }

        /**
         * The fallback comes from parsing GumAgreement.OtherError's code, so it follows that
         * constant rather than this enum's own OtherError. Both carry "999", so an unmatched code
         * gives 999.
         */
        public static final int toInt(String readCode) {
            int result = Integer.valueOf(GumAgreement.OtherError.getErrorCode());

            for (GumApproval error : GumApproval.values()) {
                if (error.getErrorCode().equals(readCode)) {
                    return Integer.valueOf(error.getErrorCode());
                }
            }

            return result;
        }
    }

    /**
     * Codes for the history-list call: 500 no data, 501 too many rows, 502 bad parameter, 504
     * refused, plus 000, 900 and 999. 503 is unused here and falls to OtherError.
     */
    public enum GumHistoryList {
        NoError("000", false),
        OtherError("999", false),
        NoData("500", false),
        ExceedMax("501", false),
        IllegalParameter("502", false),
        DeniedBySystem("504", false),
        SystemError("900", false);

        private final String errorCode;
        private final boolean isSessionTimeout;

        GumHistoryList(final String errorCode, final boolean isSessionTimeout) {
            this.errorCode = errorCode;
            this.isSessionTimeout = isSessionTimeout;
        }

        public String getErrorCode() {
            return errorCode;
        }

        public boolean getSessionTimeout() {
            return this.isSessionTimeout;
        }

        /**
         * "500" returns NoData, and "503" returns OtherError, because only the seven listed codes
         * are recognised.
         */
        public static final GumHistoryList toEnum(String errorCode) {
            GumHistoryList result = GumHistoryList.OtherError;

            for (GumHistoryList error : GumHistoryList.values()) {
                if (error.getErrorCode().equals(errorCode)) {
                    return error;
                }
            }

            return result;
        }

        /**
         * "501" gives 501, and "503" gives 999.
         */
        public static final int toInt(String errorCode) {
            int result = Integer.valueOf(GumHistoryList.OtherError.getErrorCode());

            for (GumHistoryList error : GumHistoryList.values()) {
                if (error.getErrorCode().equals(errorCode)) {
                    return Integer.valueOf(error.getErrorCode());
                }
            }

            return result;
        }

    }


    /**
     * Codes for the stored-factory entry call: 501 no data, 502 bad parameter, 504 refused, plus
     * 000, 900 and 999. No 500 constant exists here, so NoData sits at 501, whereas
     * GetFactoryMasterError puts NoData at 500.
     */
    public enum EntryStoredFactoryError {
        NoError("000", false),
        NoData("501", false),
        illegal_parameter("502", false),
        OtherError("999", false),
        DeniedBySystem("504", false),
        SystemError("900", false);

        private final String errorCode;
        private final boolean isSessionTimeout;

        EntryStoredFactoryError(final String errorCode, final boolean isSessionTimeout) {
            this.errorCode = errorCode;
            this.isSessionTimeout = isSessionTimeout;
        }

        public String getErrorCode() {
            return errorCode;
        }

        public boolean getSessionTimeout() {
            return this.isSessionTimeout;
        }

        /**
         * OtherError is declared fourth, which does not matter: every code is distinct, so the
         * first match is the only match.
         */
        public static final EntryStoredFactoryError toEnum(String errorCode) {
            EntryStoredFactoryError result = EntryStoredFactoryError.OtherError;

            for (EntryStoredFactoryError error : EntryStoredFactoryError.values()) {
                if (error.getErrorCode().equals(errorCode)) {
                    return error;
                }
            }

            return result;
        }

        /**
         * "501" gives 501, and "500" gives 999.
         */
        public static final int toInt(String errorCode) {
            int result = Integer.valueOf(EntryStoredFactoryError.OtherError.getErrorCode());

            for (EntryStoredFactoryError error : EntryStoredFactoryError.values()) {
                if (error.getErrorCode().equals(errorCode)) {
                    return Integer.valueOf(error.getErrorCode());
                }
            }

            return result;
        }
    }

    /**
     * Same constant names as GumHistoryList, but DeniedBySystem is 503 instead of 504. A "504"
     * from this call is therefore OtherError, and 503 means a refusal rather than an unused code.
     */
    public enum CSGumHistoryList {
        NoError("000", false),
        OtherError("999", false),
        NoData("500", false),
        ExceedMax("501", false),
        IllegalParameter("502", false),
        DeniedBySystem("503", false),
        SystemError("900", false);

        private final String errorCode;
        private final boolean isSessionTimeout;

        CSGumHistoryList(final String errorCode, final boolean isSessionTimeout) {
            this.errorCode = errorCode;
            this.isSessionTimeout = isSessionTimeout;
        }

        public String getErrorCode() {
            return errorCode;
        }

        /**
         * Always false, because no constant here sets the flag.
         */
        public boolean getSessionTimeout() { return this.isSessionTimeout; }

        /**
         * "503" returns DeniedBySystem here, whereas GumHistoryList.toEnum("503") returns
         * OtherError, which is why the enum used must match the endpoint.
         */
        public static final CSGumHistoryList toEnum(String errorCode) {
            CSGumHistoryList result = CSGumHistoryList.OtherError;

            for(CSGumHistoryList error : CSGumHistoryList.values()) {
                if(error.getErrorCode().equals(errorCode)) {
                    return error;
                }
            }

            return result;
        }

        /**
         * "503" gives 503, and "504" gives 999.
         */
        public static final int toInt(String errorCode) {
            int result = Integer.valueOf(CSGumHistoryList.OtherError.getErrorCode());

            for(CSGumHistoryList error : CSGumHistoryList.values()) {
                if(error.getErrorCode().equals(errorCode)) {
                    return Integer.valueOf(error.getErrorCode());
                }
            }

            return result;
        }

    }

    /**
     * Same code layout as GumHistoryList: 500 no data, 501 too many rows, 502 bad parameter, 504
     * refused, plus 000, 900 and 999.
     */
    public enum IncentiveHistoryList {
        NoError("000", false),
        OtherError("999", false),
        NoData("500", false),
        ExceedMax("501", false),
        IllegalParameter("502", false),
        DeniedBySystem("504", false),
        SystemError("900", false);

        private final String errorCode;
        private final boolean isSessionTimeout;

        IncentiveHistoryList(final String errorCode, final boolean isSessionTimeout) {
            this.errorCode = errorCode;
            this.isSessionTimeout = isSessionTimeout;
        }

        public String getErrorCode() {
            return errorCode;
        }

        public boolean getSessionTimeout() { return this.isSessionTimeout; }

        /**
         * "502" returns IllegalParameter; a null code returns OtherError without an exception.
         */
        public static final IncentiveHistoryList toEnum(String errorCode) {
            IncentiveHistoryList result = IncentiveHistoryList.OtherError;

            for(IncentiveHistoryList error : IncentiveHistoryList.values()) {
                if(error.getErrorCode().equals(errorCode)) {
                    return error;
                }
            }

            return result;
        }

        /**
         * "500" gives 500; the 999 fallback comes from this enum's own OtherError.
         */
        public static final int toInt(String errorCode) {
            int result = Integer.valueOf(IncentiveHistoryList.OtherError.getErrorCode());

            for(IncentiveHistoryList error : IncentiveHistoryList.values()) {
                if(error.getErrorCode().equals(errorCode)) {
                    return Integer.valueOf(error.getErrorCode());
                }
            }

            return result;
        }

    }

    /**
     * Mirrors CSGumHistoryList's codes, with refusal at 503 rather than at IncentiveHistoryList's
     * 504.
     */
    public enum CSIncentiveHistoryList {
        NoError("000", false),
        OtherError("999", false),
        NoData("500", false),
        ExceedMax("501", false),
        IllegalParameter("502", false),
        DeniedBySystem("503", false),
        SystemError("900", false);

        private final String errorCode;
        private final boolean isSessionTimeout;

        CSIncentiveHistoryList(final String errorCode, final boolean isSessionTimeout) {
            this.errorCode = errorCode;
            this.isSessionTimeout = isSessionTimeout;
        }

        public String getErrorCode() {
            return errorCode;
        }

        public boolean getSessionTimeout() { return this.isSessionTimeout; }

        /**
         * "503" returns DeniedBySystem, and "504" returns OtherError.
         */
        public static final CSIncentiveHistoryList toEnum(String errorCode) {
            CSIncentiveHistoryList result = CSIncentiveHistoryList.OtherError;

            for(CSIncentiveHistoryList error : CSIncentiveHistoryList.values()) {
                if(error.getErrorCode().equals(errorCode)) {
                    return error;
                }
            }

            return result;
        }

        /**
         * The fallback is parsed from IncentiveHistoryList.OtherError, which shares the "999" code
         * with this enum's OtherError, so unmatched input gives 999.
         */
        public static final int toInt(String errorCode) {
            int result = Integer.valueOf(IncentiveHistoryList.OtherError.getErrorCode());

            for(CSIncentiveHistoryList error : CSIncentiveHistoryList.values()) {
                if(error.getErrorCode().equals(errorCode)) {
                    return Integer.valueOf(error.getErrorCode());
                }
            }

            return result;
        }

    }

    /**
     * The smallest master-data set: 000, 500 no data, 504 refused, 900 and 999. There is no
     * parameter-error code, so a "502" from this call becomes OtherError.
     */
    public enum GetFactoryMasterError {
        NoError("000", false),
        NoData("500", false),
        OtherError("999", false),
        DeniedBySystem("504", false),
        SystemError("900", false);

        private final String errorCode;
        private final boolean isSessionTimeout;

        GetFactoryMasterError(final String errorCode, final boolean isSessionTimeout) {
            this.errorCode = errorCode;
            this.isSessionTimeout = isSessionTimeout;
        }

        public String getErrorCode() {
            return errorCode;
        }

        public boolean getSessionTimeout() {
            return this.isSessionTimeout;
        }

        /**
         * "500" returns NoData, and "502" returns OtherError.
         */
        public static final GetFactoryMasterError toEnum(String errorCode) {
            GetFactoryMasterError result = GetFactoryMasterError.OtherError;

            for (GetFactoryMasterError error : GetFactoryMasterError.values()) {
                if (error.getErrorCode().equals(errorCode)) {
                    return error;
                }
            }

            return result;
        }

        /**
         * "504" gives 504; anything outside the five codes gives 999.
         */
        public static final int toInt(String errorCode) {
            int result = Integer.valueOf(GetFactoryMasterError.OtherError.getErrorCode());

            for (GetFactoryMasterError error : GetFactoryMasterError.values()) {
                if (error.getErrorCode().equals(errorCode)) {
                    return Integer.valueOf(error.getErrorCode());
                }
            }

            return result;
        }
    }


    /**
     * Codes 500 no data, 501 too many rows, 502 bad parameter, 504 refused, plus 000, 900 and 999.
     * GetMessageInfoError and GetTruckDataListError use the same layout.
     */
    public enum GetTradeStateMasteError {
        NoError("000", false),
        NoData("500", false),
        exceed_max_number("501", false),
        illegal_parameter("502", false),
        OtherError("999", false),
        DeniedBySystem("504", false),
        SystemError("900", false);

        private final String errorCode;
        private final boolean isSessionTimeout;

        GetTradeStateMasteError(final String errorCode, final boolean isSessionTimeout) {
            this.errorCode = errorCode;
            this.isSessionTimeout = isSessionTimeout;
        }

        public String getErrorCode() {
            return errorCode;
        }

        public boolean getSessionTimeout() {
            return this.isSessionTimeout;
        }

        /**
         * "501" returns exceed_max_number, and "503" returns OtherError.
         */
        public static final GetTradeStateMasteError toEnum(String errorCode) {
            GetTradeStateMasteError result = GetTradeStateMasteError.OtherError;

            for (GetTradeStateMasteError error : GetTradeStateMasteError.values()) {
                if (error.getErrorCode().equals(errorCode)) {
                    return error;
                }
            }

            return result;
        }

        /**
         * "502" gives 502, and "503" gives 999.
         */
        public static final int toInt(String errorCode) {
            int result = Integer.valueOf(GetTradeStateMasteError.OtherError.getErrorCode());

            for (GetTradeStateMasteError error : GetTradeStateMasteError.values()) {
                if (error.getErrorCode().equals(errorCode)) {
                    return Integer.valueOf(error.getErrorCode());
                }
            }

            return result;
        }
    }


    /**
     * Message-info codes, numbered like GetTradeStateMasteError: 500, 501, 502 and 504, plus 000,
     * 900 and 999.
     */
    public enum GetMessageInfoError {
        NoError("000", false),
        NoData("500", false),
        exceed_max_number("501", false),
        illegal_parameter("502", false),
        OtherError("999", false),
        DeniedBySystem("504", false),
        SystemError("900", false);

        private final String errorCode;
        private final boolean isSessionTimeout;

        GetMessageInfoError(final String errorCode, final boolean isSessionTimeout) {
            this.errorCode = errorCode;
            this.isSessionTimeout = isSessionTimeout;
        }

        public String getErrorCode() {
            return errorCode;
        }

        public boolean getSessionTimeout() {
            return this.isSessionTimeout;
        }

        /**
         * Returns the first constant with an equal code; for example, "504" reaches DeniedBySystem
         * on the sixth comparison, because OtherError is declared before it.
         */
        public static final GetMessageInfoError toEnum(String errorCode) {
            GetMessageInfoError result = GetMessageInfoError.OtherError;

            for (GetMessageInfoError error : GetMessageInfoError.values()) {
                if (error.getErrorCode().equals(errorCode)) {
                    return error;
                }
            }

            return result;
        }

        /**
         * "000" gives 0 and "999" gives 999. By the number alone, a caller cannot tell an explicit
         * 999 from an unrecognised code, and toEnum has the same property.
         */
        public static final int toInt(String errorCode) {
            int result = Integer.valueOf(GetMessageInfoError.OtherError.getErrorCode());

            for (GetMessageInfoError error : GetMessageInfoError.values()) {
                if (error.getErrorCode().equals(errorCode)) {
                    return Integer.valueOf(error.getErrorCode());
                }
            }

            return result;
        }
    }


    /**
     * Role-master codes put the parameter error at 501 and refusal at 503, one lower than in the
     * trade-state and message enums, so codes cannot be carried across between those enums.
     */
    public enum GetRoleMasterError {
        NoError("000", false),
        NoData("500", false),
        illegal_parameter("501", false),
        OtherError("999", false),
        DeniedBySystem("503", false),
        SystemError("900", false);

        private final String errorCode;
        private final boolean isSessionTimeout;

        GetRoleMasterError(final String errorCode, final boolean isSessionTimeout) {
            this.errorCode = errorCode;
            this.isSessionTimeout = isSessionTimeout;
        }

        public String getErrorCode() {
            return errorCode;
        }

        public boolean getSessionTimeout() {
            return this.isSessionTimeout;
        }

        /**
         * "501" returns illegal_parameter here, whereas GetMessageInfoError.toEnum("501") returns
         * exceed_max_number.
         */
        public static final GetRoleMasterError toEnum(String errorCode) {
            GetRoleMasterError result = GetRoleMasterError.OtherError;

            for (GetRoleMasterError error : GetRoleMasterError.values()) {
                if (error.getErrorCode().equals(errorCode)) {
                    return error;
                }
            }

            return result;
        }

        /**
         * "503" gives 503, and "504" gives 999.
         */
        public static final int toInt(String errorCode) {
            int result = Integer.valueOf(GetRoleMasterError.OtherError.getErrorCode());

            for (GetRoleMasterError error : GetRoleMasterError.values()) {
                if (error.getErrorCode().equals(errorCode)) {
                    return Integer.valueOf(error.getErrorCode());
                }
            }

            return result;
        }
    }



    /**
     * Truck-data list codes: 500 no data, 501 too many rows, 502 bad parameter, 504 refused, plus
     * 000, 900 and 999.
     */
    public enum GetTruckDataListError
    {
        NoError("000", false),
        NoData("500", false),
        exceed_max_number("501", false),
        illegal_parameter("502", false),
        OtherError("999", false),
        DeniedBySystem("504", false),
        SystemError("900", false);

        private final String errorCode;
        private final boolean isSessionTimeout;

        GetTruckDataListError(final String errorCode, final boolean isSessionTimeout) {
            this.errorCode = errorCode;
            this.isSessionTimeout = isSessionTimeout;
        }

        public String getErrorCode() {
            return errorCode;
        }

        public boolean getSessionTimeout() {
            return this.isSessionTimeout;
        }

        /**
         * "900" returns SystemError. Whitespace is not trimmed, so " 900" returns OtherError.
         */
        public static final GetTruckDataListError toEnum(String errorCode) {
            GetTruckDataListError result = GetTruckDataListError.OtherError;

            for(GetTruckDataListError error : GetTruckDataListError.values()) {
                if(error.getErrorCode().equals(errorCode)) {
                    return error;
                }
            }

            return result;
        }

        /**
         * "500" gives 500, and null gives 999.
         */
        public static final int toInt(String errorCode) {
            int result = Integer.valueOf(GetTruckDataListError.OtherError.getErrorCode());

            for(GetTruckDataListError error : GetTruckDataListError.values()) {
                if(error.getErrorCode().equals(errorCode)) {
                    return Integer.valueOf(error.getErrorCode());
                }
            }

            return result;
        }

    }

    /**
     * Only five codes: 000, 500 bad parameter, 502 refused, 900 system error and 999 other.
     * OtherError is declared last, which changes nothing, since the lookup matches by code.
     */
    public enum NoEntryStorePlanFactoryError
    {
        NoError("000", false),
        illegalParameter("500", false),
        DeniedBySystem("502", false),
        SystemError("900", false),
        OtherError("999", false);

        private final String errorCode;
        private final boolean isSessionTimeout;

        NoEntryStorePlanFactoryError(final String errorCode, final boolean isSessionTimeout) {
            this.errorCode = errorCode;
            this.isSessionTimeout = isSessionTimeout;
        }

        public String getErrorCode() {
            return errorCode;
        }

        public boolean getSessionTimeout() {
            return this.isSessionTimeout;
        }

        /**
         * "502" returns DeniedBySystem; "501" is unknown here and returns OtherError.
         */
        public static final NoEntryStorePlanFactoryError toEnum(String errorCode) {
            NoEntryStorePlanFactoryError result = NoEntryStorePlanFactoryError.OtherError;

            for (NoEntryStorePlanFactoryError error : NoEntryStorePlanFactoryError.values()) {
                if (error.getErrorCode().equals(errorCode)) {
                    return error;
                }
            }

            return result;
        }

        /**
         * "500" gives 500, and "501" gives 999.
         */
        public static final int toInt(String errorCode) {
            int result = Integer.valueOf(NoEntryStorePlanFactoryError.OtherError.getErrorCode());

            for (NoEntryStorePlanFactoryError error : NoEntryStorePlanFactoryError.values()) {
                if (error.getErrorCode().equals(errorCode)) {
                    return Integer.valueOf(error.getErrorCode());
                }
            }

            return result;
        }

    }


    /**
     * Bank-master codes: 000, 500 no data, 503 refused, 900 and 999. OrganizationMasterError uses
     * the same five strings.
     */
    public enum BankMasterError {

        NoError("000", false),
        NoData("500", false),
        DeniedBySystem("503", false),
        SystemError("900", false),
        OtherError("999", false);

        private final String errorCode;
        private final boolean isSessionTimeout;

        BankMasterError(final String errorCode, final boolean isSessionTimeout) {
            this.errorCode = errorCode;
            this.isSessionTimeout = isSessionTimeout;
        }

        public String getErrorCode() {
            return errorCode;
        }

        /**
         * Returns the flag set in the constructor, which is false for each of the five constants.
         */
        public boolean getSessionTimeout() {
            return isSessionTimeout;
        }

        /**
         * "503" returns DeniedBySystem, while "504", the refusal code of several other calls,
         * returns OtherError.
         */
        public static final BankMasterError toEnum(String errorCode) {
            BankMasterError result = BankMasterError.OtherError;

            for (BankMasterError error : BankMasterError.values()) {
                if (error.getErrorCode().equals(errorCode)) {
                    return error;
                }
            }

            return result;
        }

        /**
         * "500" gives 500, and "502" gives 999.
         */
        public static final int toInt(String errorCode) {
            int result = Integer.valueOf(BankMasterError.OtherError.getErrorCode());

            for (BankMasterError error : BankMasterError.values()) {
                if (error.getErrorCode().equals(errorCode)) {
                    return Integer.valueOf(error.getErrorCode());
                }
            }

            return result;
        }
    }

    /**
     * Same five codes as BankMasterError, so a given code string means the same thing in both
     * enums.
     */
    public enum OrganizationMasterError {

        NoError("000", false),
        NoData("500", false),
        DeniedBySystem("503", false),
        SystemError("900", false),
        OtherError("999", false);

        private final String errorCode;
        private final boolean isSessionTimeout;

        OrganizationMasterError(final String errorCode, final boolean isSessionTimeout) {
            this.errorCode = errorCode;
            this.isSessionTimeout = isSessionTimeout;
        }

        public String getErrorCode() {
            return errorCode;
        }

        public boolean getSessionTimeout() {
            return isSessionTimeout;
        }

        /**
         * "500" returns NoData, and an empty string returns OtherError.
         */
        public static final OrganizationMasterError toEnum(String errorCode) {
            OrganizationMasterError result = OrganizationMasterError.OtherError;

            for (OrganizationMasterError error : OrganizationMasterError.values()) {
                if (error.getErrorCode().equals(errorCode)) {
                    return error;
                }
            }

            return result;
        }

        /**
         * "900" gives 900; an unknown code gives 999.
         */
        public static final int toInt(String errorCode) {
            int result = Integer.valueOf(OrganizationMasterError.OtherError.getErrorCode());

            for (OrganizationMasterError error : OrganizationMasterError.values()) {
                if (error.getErrorCode().equals(errorCode)) {
                    return Integer.valueOf(error.getErrorCode());
                }
            }

            return result;
        }
    }
    /**
     * System-configuration codes: 500 bad parameter, 501 no data, 503 refused, plus 000, 900 and
     * 999. Here 500 is a parameter error, whereas in the bank and organization enums it means no
     * data.
     */
    public enum SystemConfigurationMasterError {

        NoError("000", false),
        IllegalParameter("500", false),
        NoData("501", false),
        DeniedBySystem("503", false),
        SystemError("900", false),
        OtherError("999", false);

        private final String errorCode;
        private final boolean isSessionTimeout;

        SystemConfigurationMasterError(final String errorCode, final boolean isSessionTimeout) {
            this.errorCode = errorCode;
            this.isSessionTimeout = isSessionTimeout;
        }

        public String getErrorCode() {
            return errorCode;
        }

        public boolean getSessionTimeout() {
            return isSessionTimeout;
        }

        /**
         * "501" returns NoData, and "502" returns OtherError.
         */
        public static final SystemConfigurationMasterError toEnum(String errorCode) {
            SystemConfigurationMasterError result = SystemConfigurationMasterError.OtherError;

            for (SystemConfigurationMasterError error : SystemConfigurationMasterError.values()) {
                if (error.getErrorCode().equals(errorCode)) {
                    return error;
                }
            }

            return result;
        }

        /**
         * "503" gives 503, and null gives 999.
         */
        public static final int toInt(String errorCode) {
            int result = Integer.valueOf(SystemConfigurationMasterError.OtherError.getErrorCode());

            for (SystemConfigurationMasterError error : SystemConfigurationMasterError.values()) {
                if (error.getErrorCode().equals(errorCode)) {
                    return Integer.valueOf(error.getErrorCode());
                }
            }

            return result;
        }

    }

    /**
     * Farm-list codes: 500 bad parameter, 501 no data, 502 too many rows, 503 refused, plus 000,
     * 900 and 999. The same names in UserListError carry other numbers (NoData 500, ExceedMax
     * 501), so codes cannot be translated between the two enums by constant name.
     */
    public enum FarmListError {
        NoError("000", false),
        OtherError("999", false),
        IllegalParameter("500", false),
        NoData("501", false),
        ExceedMax("502", false),
        DeniedBySystem("503", false),
        SystemError("900", false);

        private final String errorCode;
        private final boolean isSessionTimeout;

        FarmListError(final String errorCode, final boolean isSessionTimeout) {
            this.errorCode = errorCode;
            this.isSessionTimeout = isSessionTimeout;
        }

        public String getErrorCode() {
            return errorCode;
        }

        public boolean getSessionTimeout() {
            return this.isSessionTimeout;
        }

        /**
         * "502" returns ExceedMax here, whereas UserListError.toEnum("502") gives
         * IllegalParameter.
         */
        public static final FarmListError toEnum(String errorCode) {
            FarmListError result = FarmListError.OtherError;

            for(FarmListError error : FarmListError.values()) {
                if(error.getErrorCode().equals(errorCode)) {
                    return error;
                }
            }

            return result;
        }

        /**
         * "501" gives 501, and "504" gives 999.
         */
        public static final int toInt(String errorCode) {
            int result = Integer.valueOf(FarmListError.OtherError.getErrorCode());

            for(FarmListError error : FarmListError.values()) {
                if(error.getErrorCode().equals(errorCode)) {
                    return Integer.valueOf(error.getErrorCode());
                }
            }

            return result;
        }


    }

    /**
     * Farm-entry codes: 000, 500 bad parameter, 503 refused, 900 and 999.
     */
    public enum FarmEntryError {
        NoError("000", false),
        OtherError("999", false),
        IllegalParameter("500", false),
        DeniedBySystem("503", false),
        SystemError("900", false);

        private final String errorCode;
        private final boolean isSessionTimeout;

        FarmEntryError(final String errorCode, final boolean isSessionTimeout) {
            this.errorCode = errorCode;
            this.isSessionTimeout = isSessionTimeout;
        }

        public String getErrorCode() {
            return errorCode;
        }

        public boolean getSessionTimeout() {
            return isSessionTimeout;
        }

        /**
         * "503" returns DeniedBySystem, and "502" returns OtherError.
         */
        public static final FarmEntryError toEnum(String errorCode) {
            FarmEntryError result = FarmEntryError.OtherError;

            for (FarmEntryError error: FarmEntryError.values()) {
                if(error.getErrorCode().equals(errorCode)) {
                    return error;
                }
            }

            return result;
        }

        /**
         * "500" gives 500; any code outside the five gives 999.
         */
        public static final int toInt(String errorCode) {
            int result = Integer.valueOf(FarmEntryError.OtherError.getErrorCode());

            for(FarmEntryError error : FarmEntryError.values()) {
                if(error.getErrorCode().equals(errorCode)) {
                    return Integer.valueOf(error.getErrorCode());
                }
            }

            return result;
        }
    }

    /**
     * Uses the same five codes as FarmEntryError: 000, 500, 503, 900 and 999.
     */
    public enum FarmValidInvalidError {
        NoError("000", false),
        OtherError("999", false),
        IllegalParameter("500", false),
        DeniedBySystem("503", false),
        SystemError("900", false);

        private final String errorCode;
        private final boolean isSessionTimeout;

        FarmValidInvalidError(final String errorCode, final boolean isSessionTimeout) {
            this.errorCode = errorCode;
            this.isSessionTimeout = isSessionTimeout;
        }

        public String getErrorCode() {
            return errorCode;
        }

        public boolean getSessionTimeout() {
            return isSessionTimeout;
        }

        /**
         * Example: "900" returns SystemError on the fifth comparison, after NoError, OtherError,
         * IllegalParameter and DeniedBySystem.
         */
        public static final FarmValidInvalidError toEnum(String errorCode) {
            FarmValidInvalidError result = FarmValidInvalidError.OtherError;

            for (FarmValidInvalidError error: FarmValidInvalidError.values()) {
                if(error.getErrorCode().equals(errorCode)) {
                    return error;
                }
            }

            return result;
        }

        /**
         * The fallback is read from FarmEntryError.OtherError, which carries the same "999", so
         * unmatched input still gives 999.
         */
        public static final int toInt(String errorCode) {
            int result = Integer.valueOf(FarmEntryError.OtherError.getErrorCode());

            for(FarmValidInvalidError error : FarmValidInvalidError.values()) {
                if(error.getErrorCode().equals(errorCode)) {
                    return Integer.valueOf(error.getErrorCode());
                }
            }

            return result;
        }
    }

    /**
     * Smallholder entry-list codes follow FarmListError's layout: 500 bad parameter, 501 no data,
     * 502 too many rows, 503 refused, plus 000, 900 and 999.
     */
    public enum SmallholderEntryListError {
        NoError("000", false),
        IllegalParameter("500", false),
        NoData("501", false),
        ExceedMax("502", false),
        DeniedBySystem("503", false),
        SystemError("900", false),
        OtherError("999", false);

        private final String errorCode;
        private final boolean isSessionTimeout;

        SmallholderEntryListError(final String errorCode, final boolean isSessionTimeout) {
            this.errorCode = errorCode;
            this.isSessionTimeout = isSessionTimeout;
        }

        public String getErrorCode() {
            return errorCode;
        }

        public boolean getSessionTimeout() {
            return this.isSessionTimeout;
        }

        /**
         * "501" returns NoData, and "500" returns IllegalParameter.
         */
        public static final SmallholderEntryListError toEnum(String errorCode) {
            SmallholderEntryListError result = SmallholderEntryListError.OtherError;

            for(SmallholderEntryListError error : SmallholderEntryListError.values()) {
                if(error.getErrorCode().equals(errorCode)) {
                    return error;
                }
            }

            return result;
        }

        /**
         * The 999 fallback is parsed from FarmListError.OtherError, whose code equals this enum's
         * OtherError code.
         */
        public static final int toInt(String errorCode) {
            int result = Integer.valueOf(FarmListError.OtherError.getErrorCode());

            for(SmallholderEntryListError error : SmallholderEntryListError.values()) {
                if(error.getErrorCode().equals(errorCode)) {
                    return Integer.valueOf(error.getErrorCode());
                }
            }

            return result;
        }

    }

    /**
     * Smallholder entry-request codes: 000, 500 bad parameter, 503 refused, 900 and 999.
     */
    public enum SmallholderEntryRequestError {
        NoError("000", false),
        IllegalParameter("500", false),
        DeniedBySystem("503", false),
        SystemError("900", false),
        OtherError("999", false);

        private final String errorCode;
        private final boolean isSessionTimeout;

        SmallholderEntryRequestError(final String errorCode, final boolean isSessionTimeout) {
            this.errorCode = errorCode;
            this.isSessionTimeout = isSessionTimeout;
        }

        public String getErrorCode() {
            return errorCode;
        }

        public boolean getSessionTimeout() {
            return this.isSessionTimeout;
        }

        /**
         * "503" returns DeniedBySystem, and "505" returns OtherError.
         */
        public static final SmallholderEntryRequestError toEnum(String errorCode) {
            SmallholderEntryRequestError result = SmallholderEntryRequestError.OtherError;

            for(SmallholderEntryRequestError error : SmallholderEntryRequestError.values()) {
                if(error.getErrorCode().equals(errorCode)) {
                    return error;
                }
            }

            return result;
        }

        /**
         * "900" gives 900, and "501" gives 999.
         */
        public static final int toInt(String errorCode) {
            int result = Integer.valueOf(SmallholderEntryRequestError.OtherError.getErrorCode());

            for(SmallholderEntryRequestError error : SmallholderEntryRequestError.values()) {
                if(error.getErrorCode().equals(errorCode)) {
                    return Integer.valueOf(error.getErrorCode());
                }
            }

            return result;
        }
    }

    /**
     * Codes: 500 bad parameter, 503 refused, 504 AlreadyRegisteredKtpId, 505 ExistsSameInfo, plus
     * 000, 900 and 999. UserPersonalInfoRegistError puts AlreadyRegisteredKtpId at 503 and refusal
     * at 502, so the two enums cannot share a parser.
     */
    public enum SmallholderPersonalInfoRegistError {
        NoError("000", false),
        IllegalParameter("500", false),
        DeniedBySystem("503", false),
        AlreadyRegisteredKtpId("504", false),
        ExistsSameInfo("505", false),
        SystemError("900", false),
        OtherError("999", false);

        private final String errorCode;
        private final boolean isSessionTimeout;

        SmallholderPersonalInfoRegistError(final String errorCode, final boolean isSessionTimeout) {
            this.errorCode = errorCode;
            this.isSessionTimeout = isSessionTimeout;
        }

        public String getErrorCode() {
            return errorCode;
        }

        public boolean getSessionTimeout() {
            return this.isSessionTimeout;
        }

        /**
         * "504" returns AlreadyRegisteredKtpId, and "505" returns ExistsSameInfo.
         */
        public static final SmallholderPersonalInfoRegistError toEnum(String errorCode) {
            SmallholderPersonalInfoRegistError result = SmallholderPersonalInfoRegistError.OtherError;

            for(SmallholderPersonalInfoRegistError error : SmallholderPersonalInfoRegistError.values()) {
                if(error.getErrorCode().equals(errorCode)) {
                    return error;
                }
            }

            return result;
        }

        /**
         * The fallback is parsed from UserPersonalInfoRegistError.OtherError, which is also "999",
         * so unmatched codes give 999.
         */
        public static final int toInt(String errorCode) {
            int result = Integer.valueOf(UserPersonalInfoRegistError.OtherError.getErrorCode());

            for(SmallholderPersonalInfoRegistError error : SmallholderPersonalInfoRegistError.values()) {
                if(error.getErrorCode().equals(errorCode)) {
                    return Integer.valueOf(error.getErrorCode());
                }
            }

            return result;
        }
    }

    /**
     * Same codes and names as UserListError, including SessionTimeout at 503 with its flag false.
     */
    public enum SmallholderListError {
        NoError("000", false),
        OtherError("999", false),
        NoData("500", false),
        ExceedMax("501", false),
        IllegalParameter("502", false),
        SessionTimeout("503", false),
        DeniedBySystem("504", false),
        SystemError("900", false);

        private final String errorCode;
        private final boolean isSessionTimeout;

        SmallholderListError(final String errorCode, final boolean isSessionTimeout) {
            this.errorCode = errorCode;
            this.isSessionTimeout = isSessionTimeout;
        }

        public String getErrorCode() {
            return errorCode;
        }

        public boolean getSessionTimeout() {
            return this.isSessionTimeout;
        }

        /**
         * "503" returns SessionTimeout. A caller detects that case by comparing against the
         * constant, since getSessionTimeout stays false.
         */
        public static final SmallholderListError toEnum(String errorCode) {
            SmallholderListError result = SmallholderListError.OtherError;

            for (SmallholderListError error : SmallholderListError.values()) {
                if (error.getErrorCode().equals(errorCode)) {
                    return error;
                }
            }

            return result;
        }

        /**
         * "501" gives 501, and null gives 999.
         */
        public static final int toInt(String errorCode) {
            int result = Integer.valueOf(SmallholderListError.OtherError.getErrorCode());

            for (SmallholderListError error : SmallholderListError.values()) {
                if (error.getErrorCode().equals(errorCode)) {
                    return Integer.valueOf(error.getErrorCode());
                }
            }

            return result;
        }
    }

    /**
     * Questionnaire-list codes: 500 bad parameter, 501 no data, 503 refused, plus 000, 900 and
     * 999.
     */
    public enum QuestionnaireListError {
        NoError("000", false),
        OtherError("999", false),
        IllegalParameter("500", false),
        NoData("501", false),
        DeniedBySystem("503", false),
        SystemError("900", false);

        private final String errorCode;
        private final boolean isSessionTimeout;

        QuestionnaireListError(final String errorCode, final boolean isSessionTimeout) {
            this.errorCode = errorCode;
            this.isSessionTimeout = isSessionTimeout;
        }

        public String getErrorCode() {
            return errorCode;
        }

        public boolean getSessionTimeout() {
            return this.isSessionTimeout;
        }

        /**
         * "501" returns NoData, and "502" returns OtherError.
         */
        public static final QuestionnaireListError toEnum(String errorCode) {
            QuestionnaireListError result = QuestionnaireListError.OtherError;

            for (QuestionnaireListError error : QuestionnaireListError.values()) {
                if (error.getErrorCode().equals(errorCode)) {
                    return error;
                }
            }

            return result;
        }

        /**
         * "503" gives 503, and "504" gives 999.
         */
        public static final int toInt(String errorCode) {
            int result = Integer.valueOf(QuestionnaireListError.OtherError.getErrorCode());

            for (QuestionnaireListError error : QuestionnaireListError.values()) {
                if (error.getErrorCode().equals(errorCode)) {
                    return Integer.valueOf(error.getErrorCode());
                }
            }

            return result;
        }
    }

    /**
     * Answer-entry codes: 000, 500 bad parameter, 503 refused, 900 and 999. There is no no-data
     * code, so "501" becomes OtherError.
     */
    public enum QuestionnaireAnswerEntryError {
        NoError("000", false),
        OtherError("999", false),
        IllegalParameter("500", false),
        DeniedBySystem("503", false),
        SystemError("900", false);

        private final String errorCode;
        private final boolean isSessionTimeout;

        QuestionnaireAnswerEntryError(final String errorCode, final boolean isSessionTimeout) {
            this.errorCode = errorCode;
            this.isSessionTimeout = isSessionTimeout;
        }

        public String getErrorCode() {
            return errorCode;
        }

        public boolean getSessionTimeout() {
            return this.isSessionTimeout;
        }

        /**
         * "500" returns IllegalParameter, and null returns OtherError.
         */
        public static final QuestionnaireAnswerEntryError toEnum(String errorCode) {
            QuestionnaireAnswerEntryError result = QuestionnaireAnswerEntryError.OtherError;

            for (QuestionnaireAnswerEntryError error : QuestionnaireAnswerEntryError.values()) {
                if (error.getErrorCode().equals(errorCode)) {
                    return error;
                }
            }

            return result;
        }

        /**
         * "900" gives 900, and "501" gives 999.
         */
        public static final int toInt(String errorCode) {
            int result = Integer.valueOf(QuestionnaireAnswerEntryError.OtherError.getErrorCode());

            for (QuestionnaireAnswerEntryError error : QuestionnaireAnswerEntryError.values()) {
                if (error.getErrorCode().equals(errorCode)) {
                    return Integer.valueOf(error.getErrorCode());
                }
            }

            return result;
        }
    }

    /**
     * Same five codes as QuestionnaireAnswerEntryError, resolved against its own message map.
     */
    public enum QuestionnaireAnswerError {
        NoError("000", false),
        OtherError("999", false),
        IllegalParameter("500", false),
        DeniedBySystem("503", false),
        SystemError("900", false);

        private final String errorCode;
        private final boolean isSessionTimeout;

        QuestionnaireAnswerError(final String errorCode, final boolean isSessionTimeout) {
            this.errorCode = errorCode;
            this.isSessionTimeout = isSessionTimeout;
        }

        public String getErrorCode() {
            return errorCode;
        }

        public boolean getSessionTimeout() {
            return this.isSessionTimeout;
        }

        /**
         * "503" returns DeniedBySystem; any other code outside the five returns OtherError.
         */
        public static final QuestionnaireAnswerError toEnum(String errorCode) {
            QuestionnaireAnswerError result = QuestionnaireAnswerError.OtherError;

            for (QuestionnaireAnswerError error : QuestionnaireAnswerError.values()) {
                if (error.getErrorCode().equals(errorCode)) {
                    return error;
                }
            }

            return result;
        }

        /**
         * "500" gives 500; unmatched input gives 999.
         */
        public static final int toInt(String errorCode) {
            int result = Integer.valueOf(QuestionnaireAnswerError.OtherError.getErrorCode());

            for (QuestionnaireAnswerError error : QuestionnaireAnswerError.values()) {
                if (error.getErrorCode().equals(errorCode)) {
                    return Integer.valueOf(error.getErrorCode());
                }
            }

            return result;
        }
    }

    /**
     * Address-list codes: 500 bad parameter, 501 no data, 503 refused, plus 000, 900 and 999, the
     * same numbers as QuestionnaireListError.
     */
    public enum AddressListError {
        NoError("000", false),
        OtherError("999", false),
        IllegalParameter("500", false),
        NoData("501", false),
        DeniedBySystem("503", false),
        SystemError("900", false);

        private final String errorCode;
        private final boolean isSessionTimeout;

        AddressListError(final String errorCode, final boolean isSessionTimeout) {
            this.errorCode = errorCode;
            this.isSessionTimeout = isSessionTimeout;
        }

        public String getErrorCode() {
            return errorCode;
        }

        public boolean getSessionTimeout() {
            return this.isSessionTimeout;
        }

        /**
         * "501" returns NoData, and "504" returns OtherError.
         */
        public static final AddressListError toEnum(String errorCode) {
            AddressListError result = AddressListError.OtherError;

            for (AddressListError error : AddressListError.values()) {
                if (error.getErrorCode().equals(errorCode)) {
                    return error;
                }
            }

            return result;
        }

        /**
         * "503" gives 503, and "502" gives 999.
         */
        public static final int toInt(String errorCode) {
            int result = Integer.valueOf(AddressListError.OtherError.getErrorCode());

            for (AddressListError error : AddressListError.values()) {
                if (error.getErrorCode().equals(errorCode)) {
                    return Integer.valueOf(error.getErrorCode());
                }
            }

            return result;
        }
    }

    /**
     * Codes for the disable-users call: 500 SelectUserAlreadyDisable, 501 bad parameter, 502
     * session timeout, 503 refused, plus 000, 900 and 999. Here SessionTimeout is 502, whereas
     * UserListError's is 503.
     */
    public enum UserListDisableError {
        NoError("000", false),
        SelectUserAlreadyDisable("500", false),
        IllegalParameter("501", false),
        /**
         * Like every constant here, this one carries a false flag, so the timeout is recognised by
         * the constant, not by getSessionTimeout.
         */
        SessionTimeout("502", false),
        DeniedBySystem("503", false),
        SystemError("900", false),
        OtherError("999", false);

        private final String errorCode;
        private final boolean isSessionTimeout;

        UserListDisableError(final String errorCode, final boolean isSessionTimeout) {
            this.errorCode = errorCode;
            this.isSessionTimeout = isSessionTimeout;
        }

        public String getErrorCode() {
            return errorCode;
        }

        public boolean getSessionTimeout() {
            return this.isSessionTimeout;
        }

        /**
         * "502" returns SessionTimeout, and "504" returns OtherError.
         */
        public static final UserListDisableError toEnum(String errorCode) {
            UserListDisableError result = UserListDisableError.OtherError;

            for (UserListDisableError error : UserListDisableError.values()) {
                if (error.getErrorCode().equals(errorCode)) {
                    return error;
                }
            }

            return result;
        }

        /**
         * "500" gives 500, and null gives 999.
         */
        public static final int toInt(String errorCode) {
            int result = Integer.valueOf(UserListDisableError.OtherError.getErrorCode());

            for (UserListDisableError error : UserListDisableError.values()) {
                if (error.getErrorCode().equals(errorCode)) {
                    return Integer.valueOf(error.getErrorCode());
                }
            }

            return result;
        }
    }

    /**
     * Codes: 500 NoUserId, 501 BirthDayDisagreement, 502 bad parameter, 504 refused, plus 000, 900
     * and 999. 503 is unused here.
     */
    public enum EditPasswordError{
        NoError("000", false),
        NoUserId("500", false),
        BirthDayDisagreement("501", false),
        IllegalParameter("502", false),
        DeniedBySystem("504", false),
        SystemError("900", false),
        OtherError("999", false);

        private final String errorCode;
        private final boolean isSessionTimeout;

        EditPasswordError(final String errorCode, final boolean isSessionTimeout) {
            this.errorCode = errorCode;
            this.isSessionTimeout = isSessionTimeout;
        }

        public String getErrorCode() {
            return errorCode;
        }

        public boolean getSessionTimeout() {
            return this.isSessionTimeout;
        }

        /**
         * "501" returns BirthDayDisagreement, and "503" returns OtherError.
         */
        public static final EditPasswordError toEnum(String errorCode) {
            EditPasswordError result = EditPasswordError.OtherError;

            for (EditPasswordError error : EditPasswordError.values()) {
                if (error.getErrorCode().equals(errorCode)) {
                    return error;
                }
            }

            return result;
        }

        /**
         * "504" gives 504, and "503" gives 999.
         */
        public static final int toInt(String errorCode) {
            int result = Integer.valueOf(EditPasswordError.OtherError.getErrorCode());

            for (EditPasswordError error : EditPasswordError.values()) {
                if (error.getErrorCode().equals(errorCode)) {
                    return Integer.valueOf(error.getErrorCode());
                }
            }

            return result;
        }
    }
    /**
     * Codes: 500 NoUserId, 501 BeforePasswordDisagreement, 502 AfterPasswordMatchPast, 503 bad
     * parameter, 505 refused, plus 000, 900 and 999. 504 is unused, and 502 here is
     * AfterPasswordMatchPast, whereas in EditPasswordError it is IllegalParameter.
     */
    public enum ChangePasswordError{
        NoError("000", false),
        NoUserId("500", false),
        BeforePasswordDisagreement("501", false),
        AfterPasswordMatchPast("502", false),
        IllegalParameter("503", false),
        DeniedBySystem("505", false),
        SystemError("900", false),
        OtherError("999", false);

        private final String errorCode;
        private final boolean isSessionTimeout;

        ChangePasswordError(final String errorCode, final boolean isSessionTimeout) {
            this.errorCode = errorCode;
            this.isSessionTimeout = isSessionTimeout;
        }

        public String getErrorCode() {
            return errorCode;
        }

        public boolean getSessionTimeout() {
            return this.isSessionTimeout;
        }

        /**
         * "502" returns AfterPasswordMatchPast, and "504" returns OtherError.
         */
        public static final ChangePasswordError toEnum(String errorCode) {
            ChangePasswordError result = ChangePasswordError.OtherError;

            for (ChangePasswordError error : ChangePasswordError.values()) {
                if (error.getErrorCode().equals(errorCode)) {
                    return error;
                }
            }

            return result;
        }

        /**
         * "505" gives 505, and "504" gives 999.
         */
        public static final int toInt(String errorCode) {
            int result = Integer.valueOf(ChangePasswordError.OtherError.getErrorCode());

            for (ChangePasswordError error : ChangePasswordError.values()) {
                if (error.getErrorCode().equals(errorCode)) {
                    return Integer.valueOf(error.getErrorCode());
                }
            }

            return result;
        }
    }
    /**
     * Electronic-contract codes: 000, 500 bad parameter, 502 refused, 900 and 999.
     */
    public enum ElectronicContractError{
        NoError("000",false),
        IllegalParameter("500",false),
        DeniedBySystem("502",false),
        SystemError("900",false),
        OtherError("999",false);

        private final String errorCode;
        private final boolean isSessionTimeout;

        ElectronicContractError(final String errorCode, final boolean isSessionTimeout){
            this.errorCode = errorCode;
            this.isSessionTimeout = isSessionTimeout;
        }

        public String getErrorCode() {
            return errorCode;
        }


        public boolean getSessionTimeout() {
            return this.isSessionTimeout;
        }

        /**
         * "502" returns DeniedBySystem, and "503" returns OtherError.
         */
        public static final ElectronicContractError toEnum(String errorCode){
            ElectronicContractError result = ElectronicContractError.OtherError;

            for (ElectronicContractError error : ElectronicContractError.values()){
                if(error.getErrorCode().equals(errorCode)){
                    return error;
                }
            }

            return result;
        }

        /**
         * "500" gives 500; any unmatched code gives 999.
         */
        public static final int toInt(String errorCode){
            int result = Integer.valueOf(ElectronicContractError.OtherError.getErrorCode());

            for (ElectronicContractError error : ElectronicContractError.values()){
                if(error.getErrorCode().equals(errorCode)){
                    return Integer.valueOf(error.getErrorCode());
                }
            }

            return result;
        }
    }

    /**
     * The largest set: 500 UndefUser, 501 UnmatchPassword, 502 bad parameter, 504 refused, 505
     * PasswordExpire, 506 PrePasswordLogin, 507 FirstLogin, plus 000, 900 and 999. 503 is unused.
     * Each constant has an entry in LoginErrorStringIdMap.
     */
    public enum LoginError{
        NoError("000",false),
        OtherError("999",false),
        UndefUser("500",false),
        UnmatchPassword("501",false),
        IllegalParameter("502",false),
        DeniedBySystem("504",false),
        PasswordExpire("505",false),
        PrePasswordLogin("506",false),
        FirstLogin("507",false),
        SystemError("900",false);


        private final String errorCode;
        private final boolean isSessionTimeout;

        LoginError(final String errorCode, final boolean isSessionTimeout){
            this.errorCode = errorCode;
            this.isSessionTimeout = isSessionTimeout;
        }

        public String getErrorCode() {
            return errorCode;
        }

        public boolean getSessionTimeout() {
            return this.isSessionTimeout;
        }

        /**
         * "507" returns FirstLogin on the ninth comparison, and "503" returns OtherError after all
         * ten constants are checked.
         */
        public static final LoginError toEnum(String errorCode){
            LoginError result = LoginError.OtherError;

            for (LoginError error : LoginError.values()){
                if(error.getErrorCode().equals(errorCode)){
                    return error;
                }
            }

            return result;
        }

        /**
         * "505" gives 505 and "000" gives 0, so numeric checks against this result must use the
         * parsed values, not the three-character strings.
         */
        public static final int toInt(String errorCode){
            int result = Integer.valueOf(LoginError.OtherError.getErrorCode());

            for (LoginError error : LoginError.values()){
                if(error.getErrorCode().equals(errorCode)){
                    return Integer.valueOf(error.getErrorCode());
                }
            }

            return result;
        }
    }


    /**
     * Personal-info update codes: 500 bad parameter, 502 refused, 503 AlreadyRegisteredNamePhone,
     * 504 AlreadyRegisteredKtpId, plus 000, 900 and 999.
     */
    public enum UserPersonalInfoUpdateError{
        NoError("000",false),
        IllegalParameter("500",false),
        DeniedBySystem("502",false),
        AlreadyRegisteredNamePhone("503",false),
        AlreadyRegisteredKtpId("504",false),
        SystemError("900",false),
        OtherError("999",false);

        private final String errorCode;
        private final boolean isSessionTimeout;

        UserPersonalInfoUpdateError(final String errorCode, final boolean isSessionTimeout){
            this.errorCode = errorCode;
            this.isSessionTimeout = isSessionTimeout;
        }

        public String getErrorCode() {
            return errorCode;
        }

        public boolean getSessionTimeout() {
            return this.isSessionTimeout;
        }

        /**
         * "503" returns AlreadyRegisteredNamePhone, and "501" returns OtherError.
         */
        public static final UserPersonalInfoUpdateError toEnum(String errorCode){
            UserPersonalInfoUpdateError result = UserPersonalInfoUpdateError.OtherError;

            for (UserPersonalInfoUpdateError error : UserPersonalInfoUpdateError.values()){
                if(error.getErrorCode().equals(errorCode)){
                    return error;
                }
            }

            return result;
        }

        /**
         * "504" gives 504, and "501" gives 999.
         */
        public static final int toInt(String errorCode){
            int result = Integer.valueOf(UserPersonalInfoUpdateError.OtherError.getErrorCode());

            for (UserPersonalInfoUpdateError error : UserPersonalInfoUpdateError.values()){
                if(error.getErrorCode().equals(errorCode)){
                    return Integer.valueOf(error.getErrorCode());
                }
            }

            return result;
        }
    }

    /**
     * Codes for the by-id lookup: 000, 500 bad parameter, 502 refused, 900 and 999.
     */
    public enum UserPersonalInfoByIdError{
        NoError("000",false),
        IllegalParameter("500",false),
        DeniedBySystem("502",false),
        SystemError("900",false),
        OtherError("999",false);

        private final String errorCode;
        private final boolean isSessionTimeout;

        UserPersonalInfoByIdError(final String errorCode, final boolean isSessionTimeout){
            this.errorCode = errorCode;
            this.isSessionTimeout = isSessionTimeout;
        }

        public String getErrorCode() {
            return errorCode;
        }

        public boolean getSessionTimeout() {
            return this.isSessionTimeout;
        }

        /**
         * "502" returns DeniedBySystem, and "503" returns OtherError.
         */
        public static final UserPersonalInfoByIdError toEnum(String errorCode){
            UserPersonalInfoByIdError result = UserPersonalInfoByIdError.OtherError;

            for (UserPersonalInfoByIdError error : UserPersonalInfoByIdError.values()){
                if(error.getErrorCode().equals(errorCode)){
                    return error;
                }
            }

            return result;
        }

        /**
         * "500" gives 500; unmatched input gives 999.
         */
        public static final int toInt(String errorCode){
            int result = Integer.valueOf(UserPersonalInfoByIdError.OtherError.getErrorCode());

            for (UserPersonalInfoByIdError error : UserPersonalInfoByIdError.values()){
                if(error.getErrorCode().equals(errorCode)){
                    return Integer.valueOf(error.getErrorCode());
                }
            }

            return result;
        }
    }

    /**
     * Personal-info registration codes: 500 bad parameter, 502 refused, 503
     * AlreadyRegisteredKtpId, plus 000, 900 and 999. Its OtherError also supplies the fallback
     * number in SmallholderPersonalInfoRegistError.toInt.
     */
    public enum UserPersonalInfoRegistError
    {
        NoError("000",false),
        IllegalParameter("500",false),
        DeniedBySystem("502",false),
        AlreadyRegisteredKtpId("503",false),
        SystemError("900",false),
        OtherError("999",false);

        private final String errorCode;
        private final boolean isSessionTimeout;

        UserPersonalInfoRegistError(final String errorCode, final boolean isSessionTimeout){
            this.errorCode = errorCode;
            this.isSessionTimeout = isSessionTimeout;
        }

        public String getErrorCode() {
            return errorCode;
        }

        public boolean getSessionTimeout() {
            return this.isSessionTimeout;
        }

        /**
         * "503" returns AlreadyRegisteredKtpId, and "504" returns OtherError.
         */
        public static final UserPersonalInfoRegistError toEnum(String errorCode){
            UserPersonalInfoRegistError result = UserPersonalInfoRegistError.OtherError;

            for (UserPersonalInfoRegistError error : UserPersonalInfoRegistError.values()){
                if(error.getErrorCode().equals(errorCode)){
                    return error;
                }
            }

            return result;
        }

        /**
         * "502" gives 502, and "504" gives 999.
         */
        public static final int toInt(String errorCode){
            int result = Integer.valueOf(UserPersonalInfoRegistError.OtherError.getErrorCode());

            for (UserPersonalInfoRegistError error : UserPersonalInfoRegistError.values()){
                if(error.getErrorCode().equals(errorCode)){
                    return Integer.valueOf(error.getErrorCode());
                }
            }

            return result;
        }
    }

    /**
     * Entry-request codes: 500 bad parameter, 502 refused, 503 AlreadyRequest, plus 000, 900 and
     * 999.
     */
    public enum UserEntryRequestError{
        NoError("000",false),
        IllegalParameter("500",false),
        DeniedBySystem("502",false),
        AlreadyRequest("503",false),
        SystemError("900",false),
        OtherError("999",false);

        private final String errorCode;
        private final boolean isSessionTimeout;

        UserEntryRequestError(final String errorCode, final boolean isSessionTimeout){
            this.errorCode = errorCode;
            this.isSessionTimeout = isSessionTimeout;
        }

        public String getErrorCode() {
            return errorCode;
        }

        public boolean getSessionTimeout() {
            return this.isSessionTimeout;
        }

        /**
         * "503" returns AlreadyRequest, and "501" returns OtherError.
         */
        public static final UserEntryRequestError toEnum(String errorCode){
            UserEntryRequestError result = UserEntryRequestError.OtherError;

            for (UserEntryRequestError error : UserEntryRequestError.values()){
                if(error.getErrorCode().equals(errorCode)){
                    return error;
                }
            }

            return result;
        }

        /**
         * "900" gives 900, and "501" gives 999.
         */
        public static final int toInt(String errorCode) {
            int result = Integer.valueOf(UserEntryRequestError.OtherError.getErrorCode());

            for (UserEntryRequestError error : UserEntryRequestError.values()) {
                if (error.getErrorCode().equals(errorCode)) {
                    return Integer.valueOf(error.getErrorCode());
                }
            }

            return result;
        }
    }

    /**
     * HTTP error codes: 910 connection error, 002 timeout, 003 malformed URL, 004 read error, 005
     * write error, and 999 other. There is no success constant and no toInt. Codes 002 to 005 are
     * kept as strings with their leading zeros.
     */
    public enum HttpError {

        OtherError("999", false),
        ConnectionError("910", false),
        /**
         * The code is the string "002", so a lookup with "2" matches nothing and falls to
         * OtherError.
         */
        Timeout("002", false),
        MalformedUrl("003", false),
        ReadError("004", false),
        WriteError("005", false);

        private final String errorCode;
        private final boolean isSessionTimeout;

        HttpError(final String errorCode, final boolean isSessionTimeout) {
            this.errorCode = errorCode;
            this.isSessionTimeout = isSessionTimeout;
        }

        public String getErrorCode() {
            return errorCode;
        }

        public boolean getSessionTimeout() {
            return this.isSessionTimeout;
        }

        /**
         * "910" returns ConnectionError. "000" is absent here and returns OtherError, so this
         * lookup never reports success.
         */
        public static final HttpError toEnum(String errorCode) {
            HttpError result = HttpError.OtherError;

            for (HttpError error : HttpError.values()) {
                if (error.getErrorCode().equals(errorCode)) {
                    return error;
                }
            }

            return result;
        }

    }
    /**
     * errorCodeとerrorMessageのマッピング
     */

    // UserEntryRequestエラーコード(errorCode<->exceptionMessageIdのマッピング)
    public static final HashMap<String, Integer> UserEntryRequestErrorStringIdMap = new HashMap<String, Integer>() {{
        // Filled by the instance initializer of an anonymous HashMap subclass, which runs once
        // when this static field is initialized. Keys come from getErrorCode, so a raw response
        // code is looked up directly: get("503") returns the multiple-id message and get("000")
        // returns NO_ERROR. HashMap.get returns null for any code not put here.
        put(UserEntryRequestError.NoError.getErrorCode(), NO_ERROR);
        put(UserEntryRequestError.IllegalParameter.getErrorCode(), R.string.error_user_entry_c_illegal_parameter);
        put(UserEntryRequestError.DeniedBySystem.getErrorCode(), R.string.error_user_entry_c_denied_by_system);
        // AlreadyRequest (503) is shown with the multiple-id message.
        put(UserEntryRequestError.AlreadyRequest.getErrorCode(), R.string.error_user_entry_c_multiple_id);
        put(UserEntryRequestError.SystemError.getErrorCode(), R.string.error_user_entry_c_system_error);
        put(UserEntryRequestError.OtherError.getErrorCode(), R.string.error_user_entry_c_other_error);
    }};

    // UserPersonalInfoRegistエラーコード(errorCode<->exceptionMessageIdのマッピング)
    public static final HashMap<String, Integer> UserPersonalInfoRegistErrorStringIdMap = new HashMap<String, Integer>() {{
        // Keyed by UserPersonalInfoRegistError codes: "503" resolves to the already-registered
        // message id, and codes the enum lacks, such as "504", have no entry.
        put(UserPersonalInfoRegistError.NoError.getErrorCode(), NO_ERROR);
        put(UserPersonalInfoRegistError.IllegalParameter.getErrorCode(), R.string.error_user_person_resist_illegal_parameter);
        put(UserPersonalInfoRegistError.DeniedBySystem.getErrorCode(), R.string.error_user_person_resist_denied_by_system);
        put(UserPersonalInfoRegistError.AlreadyRegisteredKtpId.getErrorCode(), R.string.error_user_person_resist_already_registered_Ktp_Id);
        put(UserPersonalInfoRegistError.SystemError.getErrorCode(), R.string.error_user_person_resist_system_error);
        put(UserPersonalInfoRegistError.OtherError.getErrorCode(), R.string.error_user_person_resist_other_error);
    }};

    // UserPersonalInfoUpdateエラーコード(errorCode<->exceptionMessageIdのマッピング)
    public static  final HashMap<String, Integer> UserPersonalInfoUpdateErrorStringIdMap = new HashMap<String, Integer>() {{
        // All seven UserPersonalInfoUpdateError codes have an entry, with "503" and "504" mapped
        // to separate already-registered messages.
        put(UserPersonalInfoUpdateError.NoError.getErrorCode(), NO_ERROR);
        put(UserPersonalInfoUpdateError.IllegalParameter.getErrorCode(), R.string.error_user_person_update_illegal_parameter);
        put(UserPersonalInfoUpdateError.DeniedBySystem.getErrorCode(), R.string.error_user_person_update_denied_by_system);
        put(UserPersonalInfoUpdateError.AlreadyRegisteredNamePhone.getErrorCode(), R.string.error_user_person_update_already_registered_name_phone);
        put(UserPersonalInfoUpdateError.AlreadyRegisteredKtpId.getErrorCode(), R.string.error_user_person_update_already_registered_Ktp_Id);
        put(UserPersonalInfoUpdateError.SystemError.getErrorCode(), R.string.error_user_person_update_system_error);
        put(UserPersonalInfoUpdateError.OtherError.getErrorCode(), R.string.error_user_person_update_other_error);
    }};

    // UserPersonalInfoByIdエラーコード(errorCode<->exceptionMessageIdのマッピング)
    public static final HashMap<String, Integer> UserPersonalInfoByIdErrorStringIdMap = new HashMap<String, Integer>() {{
        // Five entries, one per UserPersonalInfoByIdError constant; get("501") returns null.
        put(UserPersonalInfoByIdError.NoError.getErrorCode(), NO_ERROR);
        put(UserPersonalInfoByIdError.IllegalParameter.getErrorCode(), R.string.error_user_person_byid_illegal_parameter);
        put(UserPersonalInfoByIdError.DeniedBySystem.getErrorCode(), R.string.error_user_person_byid_denied_by_system);
        put(UserPersonalInfoByIdError.SystemError.getErrorCode(), R.string.error_user_person_byid_system_error);
        put(UserPersonalInfoByIdError.OtherError.getErrorCode(), R.string.error_user_person_byid_other_error);
    }};

    // Httpエラーコード(errorCode<->exceptionMessageIdのマッピング)
    public static final HashMap<String, Integer> HttpGumErrorStringIdMap = new HashMap<String, Integer>() {{
        // No NO_ERROR entry, since HttpError has no success code: get("910") returns the
        // connection-error id, and get("000") returns null.
        put(HttpError.OtherError.getErrorCode(), R.string.error_http_other_error);
        put(HttpError.ConnectionError.getErrorCode(), R.string.error_http_connection_error);
        // The key is "002" with its leading zeros, as getErrorCode returns it, so "2" would miss.
        put(HttpError.Timeout.getErrorCode(), R.string.error_http_timeout);
        put(HttpError.MalformedUrl.getErrorCode(), R.string.error_http_malformed_url);
        put(HttpError.ReadError.getErrorCode(), R.string.error_http_read_error);
        put(HttpError.WriteError.getErrorCode(), R.string.error_http_write_error);
    }};

    /**
     * One entry for each of the ten LoginError constants, so every code LoginError.toEnum
     * recognises has a value; "503" is not among them and returns null.
     */
    public static final HashMap<String, Integer> LoginErrorStringIdMap = new HashMap<String, Integer>() {{
        put(LoginError.NoError.getErrorCode(), NO_ERROR);
        put(LoginError.OtherError.getErrorCode(), R.string.error_login_other_error);
        put(LoginError.UndefUser.getErrorCode(), R.string.error_login_undef_user);
        put(LoginError.UnmatchPassword.getErrorCode(), R.string.error_login_unmatch_password);
        put(LoginError.IllegalParameter.getErrorCode(), R.string.error_login_illegal_parameter);
        put(LoginError.DeniedBySystem.getErrorCode(), R.string.error_login_denied_by_system);
        put(LoginError.PasswordExpire.getErrorCode(), R.string.error_login_password_expire);
        put(LoginError.PrePasswordLogin.getErrorCode(), R.string.error_login_prepassword_login);
        put(LoginError.FirstLogin.getErrorCode(), R.string.error_login_first_time);
        put(LoginError.SystemError.getErrorCode(), R.string.error_login_system_error);
    }};

    // 電子契約
    public static final HashMap<String, Integer> ElectronicContractErrorStringIdMap = new HashMap<String, Integer>() {{
        // ElectronicContractError's five codes map to permission-named message ids.
        put(ElectronicContractError.NoError.getErrorCode(), NO_ERROR);
        put(ElectronicContractError.IllegalParameter.getErrorCode(), R.string.error_permission_illegal_parameter);
        put(ElectronicContractError.DeniedBySystem.getErrorCode(), R.string.error_permission_denied_by_system);
        put(ElectronicContractError.SystemError.getErrorCode(), R.string.error_permission_system_error);
        put(ElectronicContractError.OtherError.getErrorCode(), R.string.error_permission_other_error);
    }};

    // パスワード変更
    public static final HashMap<String, Integer> ChangePasswordErrorStringIdMap = new HashMap<String, Integer>() {{
        // One entry for each of the eight ChangePasswordError constants; "504" has none.
        put(ChangePasswordError.NoError.getErrorCode(), NO_ERROR);
        put(ChangePasswordError.NoUserId.getErrorCode(), R.string.error_change_password_user_id_not_found);
        put(ChangePasswordError.BeforePasswordDisagreement.getErrorCode(),  R.string.error_change_password_password_unmatches);
        put(ChangePasswordError.AfterPasswordMatchPast.getErrorCode(), R.string.error_change_password_illegal_password);
        put(ChangePasswordError.IllegalParameter.getErrorCode(), R.string.error_change_password_illegal_parameter);
        put(ChangePasswordError.DeniedBySystem.getErrorCode(), R.string.error_change_password_denied_by_system);
        put(ChangePasswordError.SystemError.getErrorCode(), R.string.error_change_password_system_error);
        put(ChangePasswordError.OtherError.getErrorCode(), R.string.error_change_password_other_error);
    }};

    // パスワード変更
    public static final HashMap<String, Integer> EditPasswordErrorStringIdMap = new HashMap<String, Integer>() {{
        // One entry per EditPasswordError constant; "503" has none.
        put(EditPasswordError.NoError.getErrorCode(), NO_ERROR);
        put(EditPasswordError.NoUserId.getErrorCode(), R.string.error_edit_password_user_id_not_found);
        put(EditPasswordError.BirthDayDisagreement.getErrorCode(), R.string.error_edit_password_birthday_unmaches);
        put(EditPasswordError.IllegalParameter.getErrorCode(), R.string.error_edit_password_illegal_parameter);
        put(EditPasswordError.DeniedBySystem.getErrorCode(), R.string.error_edit_password_denied_by_system);
        put(EditPasswordError.SystemError.getErrorCode(), R.string.error_edit_password_system_error);
        put(EditPasswordError.OtherError.getErrorCode(), R.string.error_edit_password_other_error);
    }};
  
    // 無効化
    public static final HashMap<String, Integer> UserListDisableErrorStringIdMap = new HashMap<String, Integer>() {{
        // Includes the 502 SessionTimeout code with its own message, so a session timeout on this
        // call is reported through this map rather than through getSessionTimeout.
        put(UserListDisableError.NoError.getErrorCode(), NO_ERROR);
        put(UserListDisableError.SelectUserAlreadyDisable.getErrorCode(), R.string.error_user_list_disable_already);
        put(UserListDisableError.IllegalParameter.getErrorCode(), R.string.error_user_list_disable_illegal_parameter);
        put(UserListDisableError.SessionTimeout.getErrorCode(), R.string.error_user_list_disable_session_timeout);
        put(UserListDisableError.DeniedBySystem.getErrorCode(), R.string.error_user_list_disable_denied_by_system);
        put(UserListDisableError.SystemError.getErrorCode(), R.string.error_user_list_disable_system_error);
        put(UserListDisableError.OtherError.getErrorCode(), R.string.error_user_list_disable_other_error);
    }};

    // ユーザー登録
    public static final HashMap<String, Integer> UserEntryErrorStringIdMap = new HashMap<String, Integer>() {{
        // Six entries covering every UserEntryError constant, with "503" mapped to the multiple-id
        // message.
        put(UserEntryError.NoError.getErrorCode(), NO_ERROR);
        put(UserEntryError.OtherError.getErrorCode(), R.string.error_user_entry_d_other_error);
        put(UserEntryError.AlreadyEntry.getErrorCode(), R.string.error_user_entry_d_multiple_id);
        put(UserEntryError.IllegalParameter.getErrorCode(), R.string.error_user_entry_d_illegal_parameter);
        put(UserEntryError.DeniedBySystem.getErrorCode(), R.string.error_user_entry_d_denied_by_system);
        put(UserEntryError.SystemError.getErrorCode(), R.string.error_user_entry_d_system_error);
    }};

    //　ユーザーリスト表示
    public static final HashMap<String, Integer> UserListErrorStringIdMap = new HashMap<String, Integer>() {{
        // Seven entries. UserListError.SessionTimeout's "503" has no key, so get("503") returns
        // null.
        put(UserListError.NoError.getErrorCode(), NO_ERROR);
        put(UserListError.OtherError.getErrorCode(), R.string.error_user_list_other_error);
        put(UserListError.NoData.getErrorCode(), R.string.error_user_list_nodata);
        put(UserListError.ExceedMax.getErrorCode(), R.string.error_user_list_exceed_max_number);
        put(UserListError.IllegalParameter.getErrorCode(), R.string.error_user_list_illegal_parameter);
        put(UserListError.DeniedBySystem.getErrorCode(), R.string.error_user_list_denied_by_system);
        put(UserListError.SystemError.getErrorCode(), R.string.error_user_list_system_error);
    }};

    // 検品登録
    public static final HashMap<String, Integer> GumEntryErrorStringIdMap = new HashMap<String, Integer>() {{
        // Eight entries, one per GumEntryError constant; "500", which GumEntryError lacks, returns
        // null.
        put(GumEntryError.NoError.getErrorCode(), NO_ERROR);
        put(GumEntryError.OtherError.getErrorCode(), R.string.error_gum_entry_other_error);
        put(GumEntryError.NoUketoriData.getErrorCode(), R.string.error_gum_entry_no_uketori_info);
        put(GumEntryError.IllegalParameter.getErrorCode(), R.string.error_gum_entry_illegal_parameter);
        put(GumEntryError.FirstDataNotFound.getErrorCode(), R.string.error_gum_entry_first_data_not_found);
        put(GumEntryError.DeniedBySystem.getErrorCode(), R.string.error_gum_entry_denied_by_system);
        put(GumEntryError.AlreadyEntry.getErrorCode(), R.string.error_gum_already_entry);
        put(GumEntryError.SystemError.getErrorCode(), R.string.error_gum_entry_system_error);
    }};

    // 契約済チェックQR照合
    public static final HashMap<String, Integer> GumAgreementStringIdMap = new HashMap<String, Integer>() {{
        // Seven entries, one per GumAgreement constant; for example, "506" maps to the QR-expired
        // message id.
        put(GumAgreement.NoError.getErrorCode(), NO_ERROR);
        put(GumAgreement.OtherError.getErrorCode(), R.string.error_gum_agreement_other_error);
        put(GumAgreement.IllegalParameter.getErrorCode(), R.string.error_gum_agreement_illegal_parameter);
        put(GumAgreement.DeniedBySystem.getErrorCode(), R.string.error_gum_agreement_denied_by_system);
        put(GumAgreement.AlreadyAgreement.getErrorCode(), R.string.error_gum_agreement_already_agreement);
        put(GumAgreement.QRExpire.getErrorCode(), R.string.error_gum_agreement_qr_expire);
        put(GumAgreement.SystemError.getErrorCode(), R.string.error_gum_agreement_system_error);
    }};

    // 検品検査QR照合
    public static final HashMap<String, Integer> GumApprovalStringIdMap = new HashMap<String, Integer>() {{
        // Eight entries, one per GumApproval constant; for example, "503" maps to the
        // first-data-not-found message.
        put(GumApproval.NoError.getErrorCode(), NO_ERROR);
        put(GumApproval.OtherError.getErrorCode(), R.string.error_gum_approval_other_error);
        put(GumApproval.IllegalParameter.getErrorCode(), R.string.error_gum_approval_illegal_parameter);
        put(GumApproval.FirstDataNotFound.getErrorCode(), R.string.error_gum_approval_first_data_not_found);
        put(GumApproval.DeniedBySystem.getErrorCode(), R.string.error_gum_approval_denied_by_system);
        put(GumApproval.AlreadyEntry.getErrorCode(), R.string.error_gum_approval_already_entry);
        put(GumApproval.QRExpire.getErrorCode(), R.string.error_gum_approval_qr_expire);
        put(GumApproval.SystemError.getErrorCode(), R.string.error_gum_approval_system_error);
    }};

    /**
     * One entry per EntryStoredFactoryError constant; "501" maps to the no-data message.
     */
    public static final HashMap<String, Integer> EntryStoredFactoryErrorStringIdMap = new HashMap<String, Integer>() {{
        put(EntryStoredFactoryError.NoError.getErrorCode(), NO_ERROR);
        put(EntryStoredFactoryError.NoData.getErrorCode(), R.string.error_entry_stored_factory_nodata);
        put(EntryStoredFactoryError.illegal_parameter.getErrorCode(), R.string.error_entry_stored_factory_illegal_parameter);
        put(EntryStoredFactoryError.OtherError.getErrorCode(), R.string.error_entry_stored_factory_other_error);
        put(EntryStoredFactoryError.DeniedBySystem.getErrorCode(), R.string.error_entry_stored_factory_denied_by_system);
        put(EntryStoredFactoryError.SystemError.getErrorCode(), R.string.error_entry_stored_factory_system_error);
    }};

    // 履歴
    public static final HashMap<String, Integer> GumHistoryListStringIdMap = new HashMap<String, Integer>() {{
        // Seven entries. "503" returns null because GumHistoryList has no such code.
        put(GumHistoryList.NoError.getErrorCode(), NO_ERROR);
        put(GumHistoryList.OtherError.getErrorCode(), R.string.error_gum_history_list_other_error);
        put(GumHistoryList.NoData.getErrorCode(), R.string.error_gum_history_list_nodata);
        put(GumHistoryList.ExceedMax.getErrorCode(), R.string.error_gum_history_list_exceed_max_number);
        put(GumHistoryList.IllegalParameter.getErrorCode(), R.string.error_gum_history_list_illegal_parameter);
        put(GumHistoryList.DeniedBySystem.getErrorCode(), R.string.error_gum_history_list_denied_by_system);
        put(GumHistoryList.SystemError.getErrorCode(), R.string.error_gum_history_list_system_error);
    }};

    /**
     * Seven entries. "503" maps to the refusal message here, and "504" maps to nothing.
     */
    public static final HashMap<String, Integer> CSGumHistoryListStringIdMap = new HashMap<String, Integer>() {{
        put(CSGumHistoryList.NoError.getErrorCode(), NO_ERROR);
        put(CSGumHistoryList.OtherError.getErrorCode(), R.string.error_cs_gum_history_list_other_error);
        put(CSGumHistoryList.NoData.getErrorCode(), R.string.error_cs_gum_history_list_nodata);
        put(CSGumHistoryList.ExceedMax.getErrorCode(), R.string.error_cs_gum_history_list_exceed_max_number);
        put(CSGumHistoryList.IllegalParameter.getErrorCode(), R.string.error_cs_gum_history_list_illegal_parameter);
        put(CSGumHistoryList.DeniedBySystem.getErrorCode(), R.string.error_cs_gum_history_list_denied_by_system);
        put(CSGumHistoryList.SystemError.getErrorCode(), R.string.error_cs_gum_history_list_system_error);
    }};


    /**
     * Seven entries matching the IncentiveHistoryList codes, with refusal keyed at "504".
     */
    public static final HashMap<String, Integer> IncentiveHistoryListStringIdMap = new HashMap<String, Integer>() {{
        put(IncentiveHistoryList.NoError.getErrorCode(), NO_ERROR);
        put(IncentiveHistoryList.OtherError.getErrorCode(), R.string.error_incentive_history_list_other_error);
        put(IncentiveHistoryList.NoData.getErrorCode(), R.string.error_incentive_history_list_nodata);
        put(IncentiveHistoryList.ExceedMax.getErrorCode(), R.string.error_incentive_history_list_exceed_max_number);
        put(IncentiveHistoryList.IllegalParameter.getErrorCode(), R.string.error_incentive_history_list_illegal_parameter);
        put(IncentiveHistoryList.DeniedBySystem.getErrorCode(), R.string.error_incentive_history_list_denied_by_system);
        put(IncentiveHistoryList.SystemError.getErrorCode(), R.string.error_incentive_history_list_system_error);

    }};

    /**
     * Seven entries, with refusal keyed at "503" as in CSIncentiveHistoryList.
     */
    public static final HashMap<String, Integer> CSIncentiveHistoryListStringIdMap = new HashMap<String, Integer>() {{
        put(CSIncentiveHistoryList.NoError.getErrorCode(), NO_ERROR);
        put(CSIncentiveHistoryList.OtherError.getErrorCode(), R.string.error_cs_incentive_history_list_other_error);
        put(CSIncentiveHistoryList.NoData.getErrorCode(), R.string.error_cs_incentive_history_list_nodata);
        put(CSIncentiveHistoryList.ExceedMax.getErrorCode(), R.string.error_cs_incentive_history_list_exceed_max_number);
        put(CSIncentiveHistoryList.IllegalParameter.getErrorCode(), R.string.error_cs_incentive_history_list_illegal_parameter);
        put(CSIncentiveHistoryList.DeniedBySystem.getErrorCode(), R.string.error_cs_incentive_history_list_denied_by_system);
        put(CSIncentiveHistoryList.SystemError.getErrorCode(), R.string.error_cs_incentive_history_list_system_error);

    }};


    /**
     * Five entries; "502" returns null.
     */
    public static final HashMap<String, Integer> GetFactoryMasterErrorStringIdMap = new HashMap<String, Integer>() {{
        put(GetFactoryMasterError.NoError.getErrorCode(), NO_ERROR);
        put(GetFactoryMasterError.NoData.getErrorCode(), R.string.error_get_factory_master_nodata);
        put(GetFactoryMasterError.OtherError.getErrorCode(), R.string.error_get_factory_master_other_error);
        put(GetFactoryMasterError.DeniedBySystem.getErrorCode(), R.string.error_get_factory_master_denied_by_system);
        put(GetFactoryMasterError.SystemError.getErrorCode(), R.string.error_get_factory_master_system_error);

    }};


    /**
     * Seven entries, one per GetTradeStateMasteError constant.
     */
    public static final HashMap<String, Integer> GetTradeStateMasteErrorStringIdMap = new HashMap<String, Integer>() {{
        put(GetTradeStateMasteError.NoError.getErrorCode(), NO_ERROR);
        put(GetTradeStateMasteError.NoData.getErrorCode(), R.string.error_get_trade_state_master_nodata);
        put(GetTradeStateMasteError.exceed_max_number.getErrorCode(), R.string.error_get_trade_state_master_exceed_max_number);
        put(GetTradeStateMasteError.illegal_parameter.getErrorCode(), R.string.error_get_trade_state_master_illegal_parameter);
        put(GetTradeStateMasteError.OtherError.getErrorCode(), R.string.error_get_trade_state_master_other_error);
        put(GetTradeStateMasteError.DeniedBySystem.getErrorCode(), R.string.error_get_trade_state_master_denied_by_system);
        put(GetTradeStateMasteError.SystemError.getErrorCode(), R.string.error_get_trade_state_master_system_error);


    }};


    /**
     * Seven entries, keyed by the GetMessageInfoError codes 000, 500, 501, 502, 999, 504 and 900.
     */
    public static final HashMap<String, Integer> GetMessageInfoErrorStringIdMap = new HashMap<String, Integer>() {{
        put(GetMessageInfoError.NoError.getErrorCode(), NO_ERROR);
        put(GetMessageInfoError.NoData.getErrorCode(), R.string.error_get_message_nodata);
        put(GetMessageInfoError.exceed_max_number.getErrorCode(), R.string.error_get_message_exceed_max_number);
        put(GetMessageInfoError.illegal_parameter.getErrorCode(), R.string.error_get_message_illegal_parameter);
        put(GetMessageInfoError.OtherError.getErrorCode(), R.string.error_get_role_master_other_error);
        put(GetMessageInfoError.DeniedBySystem.getErrorCode(), R.string.error_get_message_denied_by_system);
        put(GetMessageInfoError.SystemError.getErrorCode(), R.string.error_get_message_system_error);


    }};

    /**
     * Six entries, with refusal keyed at "503" and the parameter error at "501".
     */
    public static final HashMap<String, Integer> GetRoleMasterErrorStringIdMap = new HashMap<String, Integer>() {{
        put(GetRoleMasterError.NoError.getErrorCode(), NO_ERROR);
        put(GetRoleMasterError.NoData.getErrorCode(), R.string.error_get_role_master_nodata);
        put(GetRoleMasterError.illegal_parameter.getErrorCode(), R.string.error_get_role_master_illegal_parameter);
        put(GetRoleMasterError.OtherError.getErrorCode(), R.string.error_get_role_master_other_error);
        put(GetRoleMasterError.DeniedBySystem.getErrorCode(), R.string.error_get_role_master_denied_by_system);
        put(GetRoleMasterError.SystemError.getErrorCode(), R.string.error_get_role_master_system_error);

    }};

    /**
     * Seven entries, keyed by the GetTruckDataListError codes.
     */
    public static final HashMap<String, Integer> GetTruckDataListErrorStringIdMap = new HashMap<String, Integer>(){{
        put(GetTruckDataListError.NoError.getErrorCode(), NO_ERROR);
        put(GetTruckDataListError.NoData.getErrorCode(),R.string.error_get_truck_data_list_nodata);
        put(GetTruckDataListError.exceed_max_number.getErrorCode(), R.string.error_get_truck_data_list_exceed_max_number);
        put(GetTruckDataListError.illegal_parameter.getErrorCode(), R.string.error_get_truck_data_list_illegal_parameter);
        put(GetTruckDataListError.OtherError.getErrorCode(), R.string.error_get_truck_data_list_other_error);
        put(GetTruckDataListError.DeniedBySystem.getErrorCode(), R.string.error_get_truck_data_list_denied_by_system);
        put(GetTruckDataListError.SystemError.getErrorCode(), R.string.error_get_truck_data_list_system_error);
    }};

    /**
     * Five entries; "501" returns null.
     */
    public static final HashMap<String, Integer> NoEntryStorePlanFactoryErrorIdMap = new HashMap<String, Integer>() {{
        put(NoEntryStorePlanFactoryError.NoError.getErrorCode(), NO_ERROR);
        put(NoEntryStorePlanFactoryError.illegalParameter.getErrorCode(), R.string.error_no_entry_store_plan_factory_illegal_parameter);
        put(NoEntryStorePlanFactoryError.DeniedBySystem.getErrorCode(), R.string.error_no_entry_store_plan_factory_denied_by_system);
        put(NoEntryStorePlanFactoryError.SystemError.getErrorCode(), R.string.error_no_entry_store_plan_factory_system_error);
        put(NoEntryStorePlanFactoryError.OtherError.getErrorCode(), R.string.error_no_entry_store_plan_factory_other_error);

    }};

    /**
     * Five entries, keyed by the bank codes 000, 500, 503, 900 and 999.
     */
    public static final HashMap<String, Integer> BankMasterErrorIdMap = new HashMap<String, Integer>(){{
        put(BankMasterError.NoError.getErrorCode(), NO_ERROR);
        put(BankMasterError.NoData.getErrorCode(), R.string.error_get_bank_data_list_nodata);
        put(BankMasterError.DeniedBySystem.getErrorCode(), R.string.error_get_bank_data_list_denied_by_system);
        put(BankMasterError.SystemError.getErrorCode(), R.string.error_get_bank_data_list_system_error);
        put(BankMasterError.OtherError.getErrorCode(), R.string.error_get_bank_data_list_other_error);
    }};
    /**
     * Keys are taken from BankMasterError constants. Those carry the same five strings as
     * OrganizationMasterError, so every code OrganizationMasterError.toEnum recognises finds an
     * organization message here.
     */
    public static final HashMap<String, Integer> OrganizationMasterErrorIdMap = new HashMap<String, Integer>(){{
        put(BankMasterError.NoError.getErrorCode(), NO_ERROR);
        put(BankMasterError.NoData.getErrorCode(), R.string.error_get_organization_data_list_nodata);
        put(BankMasterError.DeniedBySystem.getErrorCode(), R.string.error_get_organization_data_list_denied_by_system);
        put(BankMasterError.SystemError.getErrorCode(), R.string.error_get_organization_data_list_system_error);
        put(BankMasterError.OtherError.getErrorCode(), R.string.error_get_organization_data_list_other_error);
    }};

    /**
     * Six entries keyed by SystemConfigurationMasterError codes; here "500" maps to the
     * parameter-error message.
     */
    public static final HashMap<String, Integer> HttpSystemConfigurationErrorIdMap = new HashMap<String, Integer>(){{
        put(SystemConfigurationMasterError.NoError.getErrorCode(), NO_ERROR);
        put(SystemConfigurationMasterError.IllegalParameter.getErrorCode(), R.string.error_get_system_configuration_illegal_parameter);
        put(SystemConfigurationMasterError.NoData.getErrorCode(), R.string.error_get_system_configuration_nodata);
        put(SystemConfigurationMasterError.DeniedBySystem.getErrorCode(), R.string.error_get_system_configuration_denied_by_system);
        put(SystemConfigurationMasterError.SystemError.getErrorCode(), R.string.error_get_system_configuration_system_error);
        put(SystemConfigurationMasterError.OtherError.getErrorCode(), R.string.error_get_system_configuration_other_error);
    }};


    /**
     * Seven entries; "502" resolves to the exceed-max message, following FarmListError's
     * numbering.
     */
    public static final HashMap<String, Integer> FarmListErrorStringIdMap = new HashMap<String, Integer>() {{
        put(FarmListError.NoError.getErrorCode(),NO_ERROR);
        put(FarmListError.OtherError.getErrorCode(),R.string.error_farm_list_other_error);
        put(FarmListError.IllegalParameter.getErrorCode(), R.string.error_farm_list_illegal_parameter);
        put(FarmListError.NoData.getErrorCode(), R.string.error_farm_list_nodata);
        put(FarmListError.ExceedMax.getErrorCode(),R.string.error_farm_list_exceed_max_number);
        put(FarmListError.DeniedBySystem.getErrorCode(),R.string.error_farm_list_denied_by_system);
        put(FarmListError.SystemError.getErrorCode(),R.string.error_farm_list_system_error);
    }};

    /**
     * Five entries, one for each FarmEntryError code.
     */
    public static final HashMap<String, Integer> FarmEntryErrorStringIdMap = new HashMap<String, Integer>() {{
        put(FarmEntryError.NoError.getErrorCode(), NO_ERROR);
        put(FarmEntryError.OtherError.getErrorCode(), R.string.error_farm_list_entry_other_error);
        put(FarmEntryError.IllegalParameter.getErrorCode(), R.string.error_farm_list_entry_illegal_parameter);
        put(FarmEntryError.DeniedBySystem.getErrorCode(), R.string.error_farm_list_entry_denied_by_system);
        put(FarmEntryError.SystemError.getErrorCode(), R.string.error_farm_list_entry_system_error);
    }};

    /**
     * Five entries for FarmValidInvalidError's codes: the same keys as the farm-entry map, with
     * different message ids.
     */
    public static final HashMap<String, Integer> FarmValidInvalidErrorStringIdMap = new HashMap<String, Integer>() {{
        put(FarmValidInvalidError.NoError.getErrorCode(), NO_ERROR);
        put(FarmValidInvalidError.OtherError.getErrorCode(), R.string.error_farm_list_validinvalid_other_error);
        put(FarmValidInvalidError.IllegalParameter.getErrorCode(), R.string.error_farm_list_validinvalid_illegal_parameter);
        put(FarmValidInvalidError.DeniedBySystem.getErrorCode(), R.string.error_farm_list_validinvalid_denied_by_system);
        put(FarmValidInvalidError.SystemError.getErrorCode(), R.string.error_farm_list_validinvalid_system_error);
    }};


    /**
     * Seven entries: "501" maps to the no-data message and "502" to the exceed-max message.
     */
    public static final HashMap<String, Integer> SmallholderEntryListErrorStringIdMap = new HashMap<String, Integer>() {{
        put(SmallholderEntryListError.NoError.getErrorCode(), NO_ERROR);
        put(SmallholderEntryListError.IllegalParameter.getErrorCode(), R.string.error_smallholder_entry_list_illegal_parameter);
        put(SmallholderEntryListError.NoData.getErrorCode(), R.string.error_smallholder_entry_list_nodata);
        put(SmallholderEntryListError.ExceedMax.getErrorCode(), R.string.error_smallholder_entry_list_exceed_max_number);
        put(SmallholderEntryListError.DeniedBySystem.getErrorCode(), R.string.error_smallholder_entry_list_denied_by_system);
        put(SmallholderEntryListError.SystemError.getErrorCode(), R.string.error_smallholder_entry_list_system_error);
        put(SmallholderEntryListError.OtherError.getErrorCode(), R.string.error_smallholder_entry_list_other_error);

    }};

    /**
     * Five entries, one per SmallholderEntryRequestError constant; "501" returns null.
     */
    public static final HashMap<String, Integer> SmallholderEntryRequestErrorStringIdMap = new HashMap<String, Integer>() {{
        put(SmallholderEntryRequestError.NoError.getErrorCode(), NO_ERROR);
        put(SmallholderEntryRequestError.IllegalParameter.getErrorCode(), R.string.error_smallholder_entry_illegal_parameter);
        put(SmallholderEntryRequestError.DeniedBySystem.getErrorCode(), R.string.error_smallholder_entry_denied_by_system);
        put(SmallholderEntryRequestError.SystemError.getErrorCode(), R.string.error_smallholder_entry_system_error);
        put(SmallholderEntryRequestError.OtherError.getErrorCode(), R.string.error_smallholder_entry_other_error);

    }};

    /**
     * Seven entries, with "504" and "505" mapped to separate messages.
     */
    public static final HashMap<String, Integer> SmallholderPersonalInfoRegistErrorStringIdMap = new HashMap<String, Integer>() {{
        put(SmallholderPersonalInfoRegistError.NoError.getErrorCode(), NO_ERROR);
        put(SmallholderPersonalInfoRegistError.IllegalParameter.getErrorCode(), R.string.error_smallholder_personal_info_illegal_parameter);
        put(SmallholderPersonalInfoRegistError.DeniedBySystem.getErrorCode(), R.string.error_smallholder_personal_info_denied_by_system);
        put(SmallholderPersonalInfoRegistError.AlreadyRegisteredKtpId.getErrorCode(), R.string.error_smallholder_personal_info_already_registered_Ktp_Id);
        put(SmallholderPersonalInfoRegistError.ExistsSameInfo.getErrorCode(), R.string.error_smallholder_personal_info_exists_same_info);
        put(SmallholderPersonalInfoRegistError.SystemError.getErrorCode(), R.string.error_smallholder_personal_info_system_error);
        put(SmallholderPersonalInfoRegistError.OtherError.getErrorCode(), R.string.error_smallholder_personal_info_other_error);

    }};

    /**
     * The values are the user-list message ids. "503" (SessionTimeout) has no entry and returns
     * null.
     */
    public static final HashMap<String, Integer> SmallholderListErrorStringIdMap = new HashMap<String, Integer>() {{
        put(SmallholderListError.NoError.getErrorCode(), NO_ERROR);
        put(SmallholderListError.OtherError.getErrorCode(), R.string.error_user_list_other_error);
        put(SmallholderListError.NoData.getErrorCode(), R.string.error_user_list_nodata);
        put(SmallholderListError.ExceedMax.getErrorCode(), R.string.error_user_list_exceed_max_number);
        put(SmallholderListError.IllegalParameter.getErrorCode(), R.string.error_user_list_illegal_parameter);
        put(SmallholderListError.DeniedBySystem.getErrorCode(), R.string.error_user_list_denied_by_system);
        put(SmallholderListError.SystemError.getErrorCode(), R.string.error_user_list_system_error);
    }};

    /**
     * Six entries; "502" returns null.
     */
    public static final HashMap<String, Integer> QuestionnaireListErrorStringIdMap = new HashMap<String, Integer>() {{
        put(QuestionnaireListError.NoError.getErrorCode(), NO_ERROR);
        put(QuestionnaireListError.OtherError.getErrorCode(), R.string.error_question_list_other_error);
        put(QuestionnaireListError.IllegalParameter.getErrorCode(), R.string.error_question_list_illegal_parameter);
        put(QuestionnaireListError.NoData.getErrorCode(), R.string.error_question_list_nodata);
        put(QuestionnaireListError.DeniedBySystem.getErrorCode(), R.string.error_question_list_denied_by_system);
        put(QuestionnaireListError.SystemError.getErrorCode(), R.string.error_question_list_system_error);
    }};

    /**
     * Five entries; "501" returns null.
     */
    public static final HashMap<String, Integer> QuestionnaireAnswerEntryErrorStringIdMap = new HashMap<String, Integer>() {{
        put(QuestionnaireAnswerEntryError.NoError.getErrorCode(), NO_ERROR);
        put(QuestionnaireAnswerEntryError.OtherError.getErrorCode(), R.string.error_question_entry_other_error);
        put(QuestionnaireAnswerEntryError.IllegalParameter.getErrorCode(), R.string.error_question_entry_illegal_parameter);
        put(QuestionnaireAnswerEntryError.DeniedBySystem.getErrorCode(), R.string.error_question_entry_denied_by_system);
        put(QuestionnaireAnswerEntryError.SystemError.getErrorCode(), R.string.error_question_entry_system_error);
    }};

    /**
     * Five entries, the same keys as the answer-entry map, with their own message ids.
     */
    public static final HashMap<String, Integer> QuestionnaireAnswerErrorStringIdMap = new HashMap<String, Integer>() {{
        put(QuestionnaireAnswerError.NoError.getErrorCode(), NO_ERROR);
        put(QuestionnaireAnswerError.OtherError.getErrorCode(), R.string.error_question_answer_other_error);
        put(QuestionnaireAnswerError.IllegalParameter.getErrorCode(), R.string.error_question_answer_illegal_parameter);
        put(QuestionnaireAnswerError.DeniedBySystem.getErrorCode(), R.string.error_question_answer_denied_by_system);
        put(QuestionnaireAnswerError.SystemError.getErrorCode(), R.string.error_question_answer_system_error);
    }};

    /**
     * Six entries, one per AddressListError constant.
     */
    public static final HashMap<String, Integer> AddressListErrorStringIdMap = new HashMap<String, Integer>() {{
        put(AddressListError.NoError.getErrorCode(), NO_ERROR);
        put(AddressListError.OtherError.getErrorCode(), R.string.error_address_list_other_error);
        put(AddressListError.IllegalParameter.getErrorCode(), R.string.error_address_list_illegal_parameter);
        put(AddressListError.NoData.getErrorCode(), R.string.error_address_list_nodata);
        put(AddressListError.DeniedBySystem.getErrorCode(), R.string.error_address_list_denied_by_system);
        put(AddressListError.SystemError.getErrorCode(), R.string.error_address_list_system_error);
    }};
}
