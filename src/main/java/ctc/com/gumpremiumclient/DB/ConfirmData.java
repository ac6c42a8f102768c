/*
 * Carries one purchase record between the confirmation and entry screens. It adds approval,
 * people, amount, truck and coordinate fields to TradeCommon. Every value is a string except the
 * inherited int ids.
 */
package ctc.com.gumpremiumclient.DB;

/**
 * 買取実績情報確認画面<->実績情報入力画面用バッファデータ
 */
public class ConfirmData extends TradeCommon{
    public String approvalDate;
    public String entryUserId;
    public String receiveOrganization;
    public String deliveryUserId;
    public String gumAmount;
    public String truckNumber;
    public String locationLat;
    public String locationLong;

    /**
     * For a record not yet stored, _id and linkId stay 0. The inherited type, createDate and
     * updateUserId stay null, because only the listed fields are assigned.
     */
    public ConfirmData(String in_loginId, String in_approvalDate, String in_entryUserId, String in_receiveOrganization, String in_deliveryUserId,
                       String in_gum_code, String in_gum_code_sub, String in_gumAmount, String in_truckNumber
            , String in_locationLat, String in_locationLong){
        loginId = in_loginId;
        approvalDate = in_approvalDate;
        entryUserId = in_entryUserId;
        receiveOrganization = in_receiveOrganization;
        deliveryUserId = in_deliveryUserId;
        gum_code = in_gum_code;
        gum_code_sub = in_gum_code_sub;
        gumAmount = in_gumAmount;
        truckNumber = in_truckNumber;

        locationLat = in_locationLat;
        locationLong = in_locationLong;
    }
    /**
     * Rebuilds a stored record including _id and linkId. The arguments follow field order, with
     * the two gum codes between deliveryUserId and gumAmount.
     */
    public ConfirmData(int _id, int linkId, String loginId, String approvalDate, String entryUserId,
                       String receiveOrganization, String deliveryUserId, String gum_code, String gum_code_sub, String gumAmount,
                       String truckNumber, String locationLat, String locationLong){
        this._id = _id;
        this.linkId = linkId;
        this.loginId = loginId;
        this.approvalDate = approvalDate;
        this.entryUserId = entryUserId;
        this.receiveOrganization = receiveOrganization;
        this.deliveryUserId = deliveryUserId;
        this.gum_code = gum_code;
        this.gum_code_sub = gum_code_sub;
        this.gumAmount = gumAmount;
        this.truckNumber = truckNumber;
        this.locationLat = locationLat;
        this.locationLong = locationLong;
    }
}
