package ctc.com.gumpremiumclient;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.tracy_nr.android";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 14;
  public static final String VERSION_NAME = "2.11";

  public static final String SERVER_URI0 = "https://mobileapi.app.example:2975";

  // a run or test points the app at another server with -Dgum.server.uri=...
  public static final String SERVER_URI = System.getProperty("gum.server.uri", "https://mobileapi.app.example:2975");
  public static final String EP_EXT = "";

  public static final int MAX_QRCODE_LENGTH = 700;

  public static final boolean DEBUGLOG = false ;
  public static final String ERROR_LOG_FOLDER = "errlog";

  public static final int SERVER_CONNECTION_TIMEOUT = 10*1000;
  public static final int SERVER_READ_TIMEOUT = SERVER_CONNECTION_TIMEOUT;
  public static final int SERVER_RETRY_COUNT = 2;

  public static final String SERVER_DOWNLOAD_URI = System.getProperty("gum.download.uri", "http://welcome.app.example");
  public static final String SERVER_BANK_URI = "https://www.jenius.com/";
  public static final String SERVER_BANK_URI_SECOND = "https://www.dbank.co.id/#/digital-onboarding/registrationsteps/";

}
