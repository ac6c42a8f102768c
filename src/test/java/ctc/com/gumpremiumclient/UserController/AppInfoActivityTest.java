/*
 * Signs in as smallholder01, opens the app information screen from the menu button and checks
 * three of its texts: the app name, the version label followed by " 2.11", and the licence
 * address.
 */
package ctc.com.gumpremiumclient.UserController;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import ctc.com.gumpremiumclient.R;

public class AppInfoActivityTest extends AccountTest {

    @Test
    public void appInfoShowsNameVersionAndLicence() {
        AppInfoActivity info = fromMenu("smallholder01", "Farm1234", R.string.word_app_info, AppInfoActivity.class);
        assertEquals(info.getString(R.string.app_name), text(info, R.id.application_name));
        assertEquals(info.getString(R.string.appversion) + " 2.11", text(info, R.id.software_version));
        assertEquals("http://www.apache.org/licenses/LICENSE-2.0", text(info, R.id.apache_url));
    }
}
