/*
 * Holds the logged-in session for the whole application and is reached by casting the application
 * context, as TrackNoSelectDlg does. It keeps these in memory: login flags, user id and name,
 * organization and dealer role, token, permission flags, notices and the online flag. setUserId
 * derives the organization and role from the id's prefix. Only the farm count goes to preferences,
 * keyed by the user id, so setUserId must run before getFarmHaveCount or setFarmHaveCount. Every
 * other value is lost when the process ends.
 */
package ctc.com.gumpremiumclient;

import android.app.Application;

import ctc.com.gumpremiumclient.Util.Preference2Util;

import java.util.List;

public class SharedData extends Application {
    /**
     * Prefix joined with the user id to form the preference key; for example, user u1 gives
     * FARM_HAVE_COUNT_u1.
     */
    private static String PREFKEY_FARM_HAVE_COUNT = "FARM_HAVE_COUNT_";
    private boolean loginState = false;         //ログイン時にtrueを設定。ログアウト時にfalseを設定。
    private String loginResult = null;          //ログイン確認結果
    private Constant.Organization organizationCode = Constant.Organization.none;               //組織機関コード
    private String organizationName = null;     //組織機関名
    private Constant.RoleDealer roleDealer = Constant.RoleDealer.none;       // ディーラーロール
    private String userId = null;              //ログアウト時、ログイン情報リセットのため抹消する。
    private String userName = null;
    private String userRole = null;             //ロール名
    private String userUniqCode = null;         //ユーザー固有コード
    private String defaultFactory = null;       //デフォルトの工場ID
    private String authorizedToken = null;      //ログイン認証時の認証トークン
    /**
     * 権限制御情報。権限があるなら「true」、無いなら「false」が入っている。
     */
    private boolean[] controlCode = {false, false, false, false, false, false, false, false, false, false,
                                     false, false, false, false, false, false, false, false, false, false,
                                     false, false, false, false, false, false, false, false, false, false,
                                     false};
    private String leastVersion = null;    //最小バージョンコード
    private List<String[]> messageInfoList = null;    //お知らせ情報
    /**
     * No method of this class changes it, so getStorePlanFactoryState returns true.
     */
    private boolean storePlanFactoryState = true; //現在のログイン人に「混合方式」を使うかどうか
    private boolean online = true;

    public boolean isOnline() {
        return online;
    }

    public void setOnline() {
        this.online = true;
    }
    public void setOffline() {
        this.online = false;
    }

    /**
     * Only ever changes from false to true, and it starts false again in each new process.
     */
    private boolean hasTriedCipherMigration = false;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    /**
     * Logging out clears only userId and userName. Organization, role, token and permission flags
     * keep their values.
     */
    public void setLoginState(boolean loginState) {
        this.loginState = loginState;

        if(!loginState){
            userId = null;
            userName = null;
        }
    }

    public boolean isLoginState() {
        return loginState;
    }

    public void setLoginResult(String result){
        loginResult = result;
    }

    public String getLoginResult(){
        return loginResult;
    }

    public void setOrganizationCode(Constant.Organization org){
        organizationCode = org;
    }

    public Constant.Organization getOrganizationCode(){
        return organizationCode;
    }

    public void setOrganizationName(String name){
        organizationName = name;
    }

    public String getOrganizationName(){
        return organizationName;
    }

    public void setRoleDealer(Constant.RoleDealer roleDealer){
        this.roleDealer = roleDealer;
    }

    public Constant.RoleDealer getRoleDealer(){
        return this.roleDealer;
    }

    /**
     * The dealerM and dealerD checks come before plain dealer, because both of those prefixes also
     * start with dealer. For example, dealerM01 gives MANAGER in DealerORG01 and dealer7 gives
     * ASSISTANT in DealerORG03. Any other id becomes COLLECTOR, with the organization name and
     * role left as they were. A null id throws NullPointerException.
     */
    public void setUserId(String userId){
        this.userId = userId;
        // ユーザーIDの接頭辞から組織機関を判断
        if(userId.startsWith("dealerM")){
            setOrganizationCode(Constant.Organization.DEALER);
            setOrganizationName("DealerORG01");
            setRoleDealer(Constant.RoleDealer.MANAGER);
        } else if(userId.startsWith("dealerD")){
            setOrganizationCode(Constant.Organization.DEALER);
            setOrganizationName("DealerORG02");
            setRoleDealer(Constant.RoleDealer.DEPUTY_MANAGER);
        } else if(userId.startsWith("dealer")){
            setOrganizationCode(Constant.Organization.DEALER);
            setOrganizationName("DealerORG03");
            setRoleDealer(Constant.RoleDealer.ASSISTANT);
        } else {
            //それ以外はコレクター扱いにする
            setOrganizationCode(Constant.Organization.COLLECTOR);
        }
    }

    public String getUserId_2(){
        return this.userId;
    }
    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return this.userName;
    }

    /**
     * Adds the name in parentheses only when it is non-empty. For example, id u1 with name abc
     * gives u1(abc), while a null or empty name gives just u1.
     */
    public String getUserIdName() {
        if(userName != null && userName.length() >= 1) {
            return userId + "(" + userName + ")";
        } else {
            return userId;
        }
    }
    public void setUserRole(String userRole){this.userRole = userRole;}

    public String getUserRole(){return this.userRole;}

    public void setUserUniqCode(String uniqCode){this.userUniqCode = uniqCode;}

    public String getUserUniqCode(){return this.userUniqCode;}

    public void setDefaultFactory(String factoryId){
        this.defaultFactory = factoryId;
    }

    public String getDefaultFactory(){
        return this.defaultFactory;
    }

    public void setAuthorizedToken(String authorizedToken){
        this.authorizedToken = authorizedToken;
    }

    public String getAuthorizedToken(){
        return this.authorizedToken;
    }

    /**
     * The index must be 0 to 30, the 31 slots of the array; any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setControlCode(int index, boolean enable){
        controlCode[index] = enable;
    }

    public boolean getControlCode(int index){
        return controlCode[index];
    }

    /**
     * Returns the array itself, not a copy, so writes through it change the stored flags.
     */
    public boolean[] getControlCodes(){
        return controlCode;
    }

    public int getControlCodeLength(){
        return controlCode.length;
    }

    public void setLeastVersion(String leastVersion){this.leastVersion = leastVersion;}

    public String getleastVersion(){return leastVersion;}

    public boolean getStorePlanFactoryState(){return storePlanFactoryState;}

    public void clearMessageInfoList(){messageInfoList = null;}
    public void setMessageInfoList(List<String[]> messageInfoList){this.messageInfoList = messageInfoList;}
    public List<String[]> getMessageInfoList(){return messageInfoList;}
    /**
     * A null from the preferences reads as 0, and a stored non-numeric string makes
     * Integer.valueOf throw NumberFormatException. The key includes the current userId, so each
     * user has a separate count.
     */
    public int getFarmHaveCount() {
        String tmp = Preference2Util.getString(this, PREFKEY_FARM_HAVE_COUNT + getUserId_2());
        return tmp != null ? Integer.valueOf(tmp) : 0;
    }

    /**
     * Stores the count as a string, which getFarmHaveCount parses back.
     */
    public void setFarmHaveCount(int farmHaveCount) {
        Preference2Util.putString(this, PREFKEY_FARM_HAVE_COUNT + getUserId_2(), String.valueOf(farmHaveCount));
    }

    public void setHasTriedCipherMigration() {
        this.hasTriedCipherMigration = true;
    }

    public boolean getHasTriedCipherMigration() {
        return hasTriedCipherMigration;
    }
}
