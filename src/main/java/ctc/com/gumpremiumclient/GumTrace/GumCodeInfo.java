/*
 * Holds a gum code together with a numeric sub code, which can be set, incremented by one, or read
 * back as an int or as decimal text.
 */
package ctc.com.gumpremiumclient.GumTrace;

public class GumCodeInfo {
    private String gumCode;
    /**
     * The String constructor parses with Integer.valueOf, so "12" gives 12, while non-numeric or
     * null text throws NumberFormatException.
     */
    private int gumSubCode;

    //INT版コンストラクタ
    public GumCodeInfo(String gumCode, int gumSubCode) {
        //ガムコード
        this.gumCode = gumCode;
        //サブコード
        this.gumSubCode = gumSubCode;
    }
    //String版コンストラクタ
    public GumCodeInfo(String gumCode, String gumSubCode) {
        //ガムコード
        this.gumCode = gumCode;
        //サブコード
        this.gumSubCode = Integer.valueOf(gumSubCode);
    }

    //ガムコード
    public String getGumCode(){
        return this.gumCode;
    }

    //サブコード(INT)
    public void setGumSubCode(int gumSubCode){
        this.gumSubCode = gumSubCode;
    }
    //サブコード(INT)
    public void updateGumSubCode(){
        // Increments in place, so 4 becomes 5.
        this.gumSubCode += 1;
    }
    //サブコード(INT)
    public int getGumSubCode(){
        return this.gumSubCode;
    }


    //サブコード(STRING)
    public String getGumSubCodeStr(){
        String ret = null;

        try {
          // String.valueOf(int) gives plain decimal text, so 7 becomes "7".
          ret =  String.valueOf(this.gumSubCode);
        }catch (Exception e){

        }

        return ret;
    }
}
