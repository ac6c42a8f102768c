/*
 * Entry-screen buffer for one purchase record. It adds entry date, firstTime, amount, truck
 * number, coordinates and storePlanFactory on top of TradeCommon. Both constructors set every
 * field declared here.
 */
package ctc.com.gumpremiumclient.DB;

/**
 * 買取実績情報入力画面用バッファデータ
 */
public class TradeData extends TradeCommon{
    public String entryDate;
    public String firstTime;
    public String gumAmount;
    public String truckNumber;
    public String locationLat;
    public String locationLong;

    /**
     * 混合方式
     */
    public String storePlanFactory;

    /**
     * For new input, _id and linkId stay 0, and the inherited type, createDate and updateUserId
     * stay null.
     */
    public TradeData(String in_loginId, String in_entryDate, String in_firstTime, String in_gum_code, String in_gum_code_sub,
                     String in_gumAmount, String in_truckNumber, String in_locationLat, String in_locationLong, String in_storePlanFactory
    ){
        loginId = in_loginId;
        entryDate = in_entryDate;
        firstTime = in_firstTime;
        gum_code = in_gum_code;
        gum_code_sub = in_gum_code_sub;
        gumAmount = in_gumAmount;
        truckNumber = in_truckNumber;

        locationLat = in_locationLat;
        locationLong = in_locationLong;
        storePlanFactory = in_storePlanFactory;
    }

    /**
     * Restores a stored record with its _id and linkId; every other argument maps to the field of
     * the same name.
     */
    public TradeData(int _id, int linkId, String loginId, String entryDate, String firstTime, String gum_code, String gum_code_sub,
                     String gumAmount, String truckNumber, String locationLat, String locationLong, String storePlanFactory){
        this._id = _id;
        this.linkId = linkId;
        this.loginId = loginId;
        this.entryDate = entryDate;
        this.firstTime = firstTime;
        this.gum_code = gum_code;
        this.gum_code_sub = gum_code_sub;
        this.gumAmount = gumAmount;
        this.truckNumber = truckNumber;
        this.locationLat = locationLat;
        this.locationLong = locationLong;
        this.storePlanFactory = storePlanFactory;
    }
}
