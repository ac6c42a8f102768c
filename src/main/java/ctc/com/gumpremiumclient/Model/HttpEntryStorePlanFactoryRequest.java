/*
 * Names the parameters of the entry store plan factory request: entry date, login id, truck number
 * and store plan factory.
 */
package ctc.com.gumpremiumclient.Model;

public class HttpEntryStorePlanFactoryRequest extends HttpGumRequest {

    /**
     * リクエストパラメータ Key。
     */
    public enum ParamKey {

        /**
         * All four keys are sent in camelCase, exactly as getKey returns them.
         */
        EntryDate("entryDate"),
        LoginId("loginId"),
        TruckNumber("truckNumber"),
        StorePlanFactory("storePlanFactory");

        private final String key;

        ParamKey(final String key){
            this.key = key;
        }

        /**
         * @return Key
         */
        public String getKey() {
            return key;
        }
    }
}
