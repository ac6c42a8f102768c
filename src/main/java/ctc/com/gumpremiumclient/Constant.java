/*
 * Collects app-wide constants: enums that pair each named value with an integer id, timeout and
 * limit values, QR marker strings, and helpers that locate the latest APK in the public Downloads
 * folder. Each enum keeps its id in a final field set by its constructor and exposes it through
 * getId(), so callers pass the ints around rather than ordinals. The path helpers chain, with
 * getApkFilePath() joining getDownloadFolderPath() and getLatestApkFileName(). Nothing here holds
 * mutable state.
 */
package ctc.com.gumpremiumclient;

import android.os.Environment;

public class Constant {
    /**
     * Ids here match declaration order, from none at 0 to SMALLHOLDER at 4, with none as the
     * no-organization value.
     */
    public static enum Organization {
        none(0),
        COLLECTOR(1),
        DEALER(2),
        FACTORY(3),
        SMALLHOLDER(4);

        private final int id;

        Organization(final int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    /**
     * Ids match declaration order, and none(0) stands for no dealer role.
     */
    public static enum RoleDealer {
        none(0),
        MANAGER(1),
        DEPUTY_MANAGER(2),
        ASSISTANT(3);

        private final int id;

        RoleDealer(final int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }



    /**
     * Ids do not follow declaration order (18 and 19 come before 8), so map to and from ints with
     * getId(), never ordinal().
     */
    public static enum  FunctionID{
        LOGIN(0),
        MENU(1),
        USER_ENTRY_REQUEST(2),      // ユーザー承認リクエスト
        USER_LIST(3),               // ユーザー一覧
        CHANGE_PASSWORD(4),         // パスワード変更
        ISSUE_PASSWORD(5),          // パスワード発行
        DISP_CONTRACT(6),           // 参加表明
        USER_ENTRY(7),              // ユーザ登録
        USER_PERSONAL_INFO_REGIST(18),   // ユーザ個人登録
        USER_PERSONAL_INFO_UPDATE(19),   // ユーザ個人更新
        GUM_DATA_ENTRY(8),
        GUM_OUTPUT_QR(9),           // 搬出QR発行
        GUM_INPUT_QR(10),           // 搬入QR読込
        GUM_CONFIRM(11),
        GUM_LIST(12),               // GUM状況一覧
        GUM_STORE_PLAN_FACTORY(13),        // GUM入荷予定表一覧
        GUM_OUTPUT_CONFIRM_QR(14),  // GUM搬出確認QR読込
        GUM_INPUT_CONFIRM_QR(15),   // GUM搬入確認QR発行
        INSENTIVE_LIST(16),
        APP_INFO(17),               // アプリ情報表示

        SMALLHOLDER_ENTRY_REQUEST(20),              // 農家登録申請
        SMALLHOLDER_ENTRY_EDIT(21),                 // 農家登録申請承認/却下

        SMALLHOLDER_INFO_REGIST(22),              // 農家登録
        SMALLHOLDER_INFO_UPDATE(23),              // 農家変更
        FARM_LIST(24),                            // 農地一覧表示
        FARM_EDIT(25),                            // 農地集計

        SMALLHOLDER_ACCESS_LIST(26),                // 農家閲覧権限

        GUM_CS_DATA_ENTRY(27),          // [Collector]GUM登録
        GUM_CS_OUTPUT_QR(28),           // [Collector]GUM出荷QR発行
        GUM_CS_INPUT_CONFIRM_QR(29),    // [Collector]GUM搬入確認QR読込
        GUM_CS_APPROVE(30),             // [Collector]GUM承認

        GUM_DS_INPUT_QR(31),  // ディーラー
        GUM_CS_OUTPUT_CONFIRM_QR(32),
        GUM_DC_OUTPUT_CONFIRM_QR(33),
        GUM_DC_APPROVE(34),
        GUM_CS_LIST(35),
        INSENTIVE_CS_LIST(36),
        QUESTIONNAIRE(37)

        ;

        private final int id;
        FunctionID(final int id) {
            this.id = id;
        }
        public int getId() {
            return id;
        }

        /**
         * Ignores the constant it is called on and returns the enum name of the argument, so any
         * constant's getName(GUM_LIST) gives "GUM_LIST", because the enum does not override
         * toString.
         */
        public String getName(FunctionID id){
            return id.toString();
        }
    }

    /**
     * Ids 0 to 3 follow declaration order, so here ids and ordinals coincide, unlike FunctionID.
     */
    public static enum  StatusGPS{
        NONE(0),
        DIS(1),              // GPS接続不可
        ENA(2),              // GPS接続可(GPSというサービスに接続できるかどうか-測位できるわけではない(途中で切れてしまう)
        DATA(3);              // GPSのデータがくる状態

        private final int id;
        StatusGPS(final int id) {
            this.id = id;
        }
        public int getId() {
            return id;
        }
    }

    // 自動ログアウトコマンド
    public static enum  ControlCommand{
        AUTO_LOGOUT(0),         // 自動ログアウト
        ALARM_EXEC(1),          // アラーム
        /**
         * NONE's id of 99 lies outside the 0 to 1 range of the two real commands, so it cannot
         * collide with them.
         */
        NONE(99),               // 指定なし
        ;

        private final int id;

        ControlCommand(final int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        /**
         * Like FunctionID.getName, this takes a FunctionID rather than a ControlCommand and
         * returns that argument's name.
         */
        public String getName(FunctionID id){
            return id.toString();
        }
    }

    // 画面遷移でのデータのやりとりIDコード
    public static enum  ControlCodes{
        /**
         * Ids mix decimal and hex literals in one number space and do not follow declaration
         * order. All seventeen are distinct: for example, SMALLHOLDER_ENTRY_LIST 0x000c is 12 and
         * QUESTIONNAIRE 0x001C is 28, and no decimal entry uses either value.
         */
        GUM_TRACE_INPUT_QR(20),                 // [Dealer]GUM搬入QR読込
        GUM_TRACE_DC_DATA_REGIST(23),           // [Dealer]Gum管理部門登録

        GUM_TRACE_DATA_LIST(8),                 // [Dealer]管理部門リスト
        GUM_TRACE_CS_DATA_REGIST(18),           // [Collector]GUM登録結果
        GUM_TRACE_CS_DATA_LIST(26),             // [Collector]GUMデータ一覧リスト
        FARM_LIST(15),                          // 農地一覧
        INCENTIVE_TRACE_CS_HISTORY_LIST(27),    // [Collector]GUM入荷履歴

        GUM_STORE_PLAN_FACTORY(9),              // [Factory]入荷予定表一覧

        INCENTIVE_TRADE_HISTORY_LIST(10),       // 取引履歴



        USER_ENTRY_REQUEST(0x0001),             // ユーザー登録リクエスト
        USER_ENTRY(0x0002),                     // ユーザー登録
        SMALLHOLDER_ENTRY_LIST(0x000c),         // 農家登録申請リスト
        USER_LIST(0x0007),                      // ユーザー一覧
        USER_PERSONAL_INFO_UPDATE(0x000B),      // ユーザー個人情報編集
        SMALLHOLDER_PERSONAL_INFO(0x000E),      // 農家個人情報
        CHANGE_PASSWORD(0x0005),                // パスワード変更
        QUESTIONNAIRE(0x001C)                   // 質問票
        ;

        private final int id;

        ControlCodes(final int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    /**
     * TIMEOUT_QR_CODE and the COSH variant are separate limits (180 and 120). Only the second
     * names its unit, so check each reader before comparing them.
     */
    public static final long TIMEOUT_QR_CODE = 180;             // QRコードの有効期間
    public static final long TIMEOUT_QR_CODE_COSH_MINUTES = 120;             // QRコードの有効期間

    public static final long TIMEOUT_OFFLINE_DATA = 72;         // offlineデータの有効期限
    public static final long TIMEOUT_LOGIN_INFO = 60;           // ログイン後有効な時間
    /**
     * 15*1000 evaluates to the int 15000, while the timeouts above are long.
     */
    public static final int TIMEOUT_GPS_SETTING = 15*1000;      // GPS接続

    /**
     * Evaluates to 300, stored as an int.
     */
    public static final int AUTO_LOGOUT_FIME = 60*5;

    /**
     * The three markers differ only in length (11, 13 and 15 characters), and each longer one
     * begins with the shorter ones. A startsWith test against QR_MAGIC_NUMBER_TOP therefore also
     * matches the collector and smallholder markers, so telling them apart needs the longest tried
     * first.
     */
    public static final String QR_MAGIC_NUMBER_TOP = "-=-=-=-=-=-";
    public static final String QR_MAGIC_NUMBER_Collector = "-=-=-=-=-=-=-";
    public static final String QR_MAGIC_NUMBER_Smallholder = "-=-=-=-=-=-=-=-";

    /**
     * Fixed file name that getApkFilePath appends to the Downloads path.
     */
    public static String getLatestApkFileName() {
        return "Tracy.apk";
    }

    /**
     * Absolute path of the shared public Downloads directory, taken from Environment rather than
     * an app-private folder.
     */
    public static String getDownloadFolderPath() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                .getAbsolutePath();
    }

    /**
     * Joins the two parts with a single slash, giving for example "<Downloads path>/Tracy.apk".
     */
    public static String getApkFilePath() {
        return getDownloadFolderPath() + "/" + getLatestApkFileName();
    }
}
