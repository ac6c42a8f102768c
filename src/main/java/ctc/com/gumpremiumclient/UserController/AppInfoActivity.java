/*
 * Shows an about screen with the application name, the version label followed by the version name,
 * and a license URL. It sends the back key to a return confirmation dialog instead of the default
 * handling.
 */
package ctc.com.gumpremiumclient.UserController;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import ctc.com.gumpremiumclient.BaseActivity;
import ctc.com.gumpremiumclient.Constant;
import ctc.com.gumpremiumclient.MenuActivity;
import ctc.com.gumpremiumclient.R;

public class AppInfoActivity extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        functionId = Constant.FunctionID.APP_INFO;
		
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_info);
        
        // 画面初期化
        initActivity(getString(R.string.word_app_info), false, MenuActivity.class );
        
        TextView appName = (TextView)findViewById(R.id.application_name);
        appName.setText( getString( R.string.app_name ) );
        
        TextView versionname = (TextView)findViewById(R.id.software_version);
        // Joins the version label, a space and the name returned by getAppVersionName.
        versionname.setText( getString( R.string.appversion ) + " " + getAppVersionName());

        TextView apacheUrl = (TextView)findViewById(R.id.apache_url);
        apacheUrl.setText( "http://www.apache.org/licenses/LICENSE-2.0" );
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    // ********************************************************************
    // * オーバーライド処理
    // ********************************************************************
 
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // 戻る確認ダイアログを表示
                makeReturnConfirmDialog();
                // Returning false without calling super.onKeyDown skips the default back handling.
                // The confirmation dialog then decides what happens.
                return false;
        }
        // Every key other than back gets the default handling.
        return super.onKeyDown(keyCode, event);
    }
}
