/*
 * Base for TradeData and ConfirmData: row id, link id, login id, type and rubber-tree code.
 */
package ctc.com.gumpremiumclient.DB;

public class TradeCommon {
    public int _id;
    public int linkId;
    public String loginId;
    // 買取タイプ
    public String type;

    public String gum_code;     //ゴム木コード
    public String gum_code_sub;     //ゴム木コード(枝番)

    public String createDate;       //作成日
    public String updateUserId;     //最終更新者

}
